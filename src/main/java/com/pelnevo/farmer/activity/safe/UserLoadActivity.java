/*
 * Hosts the login screen: a tab bar bound to a pager holding two login fragments, in the order
 * they are added to the adapter list. Every touch passes through dispatchTouchEvent, which on a
 * finger-down checks whether the focused view is an EditText and the touch falls outside its
 * on-screen bounds. If so, it asks the input method manager to hide the soft keyboard before
 * normal dispatch continues.
 */
package com.pelnevo.farmer.activity.safe;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.safe.UserLoginPagerAdapter;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.fragment.safe.PersonLoginFragment;
import com.pelnevo.farmer.fragment.safe.TeacherLoginFragment;
import com.pelnevo.farmer.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class UserLoadActivity extends BaseActivity {

    private TabLayout loginTab;
    private ViewPager loginVp;
    private ImageView backIv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_load);
        StatusBarUtil.setStatusBarColor(this, getResources().
                getColor(R.color.homeyes));//修改状态栏颜色
        loginTab = (TabLayout)findViewById(R.id.login_tab);
        loginVp = (ViewPager)findViewById(R.id.login_vp);
        backIv = (ImageView)findViewById(R.id.backIv);
        initData();
    }

    private void initData(){
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The list order sets the page order in the pager, person login first and teacher login
        // second.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new PersonLoginFragment());
        fragments.add(new TeacherLoginFragment());
        UserLoginPagerAdapter adapter = new UserLoginPagerAdapter(getSupportFragmentManager(),this);
        adapter.setList(fragments);
        loginVp.setAdapter(adapter);
        // Called after the adapter is set so the tabs are built from the adapter's pages.
        loginTab.setupWithViewPager(loginVp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Only the start of a gesture is checked; the event is always handed to super afterwards,
        // so the touched view still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // A null focus or a focus that is not an EditText never hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // True when the touch lies outside the field's box; the inequalities are strict, so a
            // touch exactly on an edge counts as outside. Example: a field at (100, 200) sized 300
            // by 50 spans x 100 to 400 and y 200 to 250, so a touch at (50, 220) returns true.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // A view not attached to a window has no token, in which case nothing is hidden.
        if (token != null) {
            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
