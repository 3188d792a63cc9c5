/*
 * Hosts the registration screen as a two-page tabbed pager, first a person form and then a teacher
 * form, with a back icon that simply finishes. Views are looked up in initView before initData
 * wires them, so the order of those two calls in onCreate matters. Touch dispatch hides the soft
 * keyboard whenever a finger goes down outside the EditText that currently holds focus.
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
import com.pelnevo.farmer.adapter.safe.UserRegistPagerAdapter;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.fragment.safe.PersonRegistFragment;
import com.pelnevo.farmer.fragment.safe.TeacherRegistFragment;
import com.pelnevo.farmer.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class UserRigisteActivity extends BaseActivity {

    private TabLayout tab;
    private ViewPager vp;
    private ImageView backIv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_regist);
        StatusBarUtil.setStatusBarColor(this, getResources().
                getColor(R.color.homeyes));//修改状态栏颜色

        initView();
        initData();
    }

    private void initView(){
        tab = (TabLayout)findViewById(R.id.regist_tab);
        vp = (ViewPager)findViewById(R.id.regist_vp);
        backIv = (ImageView)findViewById(R.id.backIv);
    }


    private void initData(){
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        List<Fragment> mFragments = new ArrayList<>();
        mFragments.add(new PersonRegistFragment());
        mFragments.add(new TeacherRegistFragment());
        UserRegistPagerAdapter adapter = new UserRegistPagerAdapter(getSupportFragmentManager(),this);
        // The adapter receives the fragment list through setList before it is attached to the
        // pager.
        adapter.setList(mFragments);
        vp.setAdapter(adapter);
        tab.setupWithViewPager(vp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Runs on ACTION_DOWN only, so moving or lifting a finger never hides the keyboard; super
        // still dispatches every event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                // isShouldHideKeyboard returns true only for a non-null focused view, so v is not
                // null here.
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            // Compares the touch point with the field rectangle built from its window position and
            // size; for a field at left 40, top 600, 500 wide and 80 high, a touch at y 700 is
            // below bottom 680 and so hides the keyboard.
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard up if the user had forced it open.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
