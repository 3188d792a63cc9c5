/*
 * Hosts a teacher fragment and a student fragment and switches between them inside R.id.frame.
 * Users whose user type is 3 start on the teacher fragment and get the radio group to switch;
 * everyone else gets only the student fragment, with the group hidden. Each switch runs one
 * transaction that hides both existing fragments, then shows the chosen one or adds it on first
 * use. Intent extras for page type, grant times and chosen book ids are stored in fields and
 * exposed through getters.
 */
package com.pelnevo.farmer.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.fragment.user.MessageStudentFragment;
import com.pelnevo.farmer.fragment.user.MessageTeacherFragment;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.UserUtils;

import java.util.ArrayList;

public class MessageChooseActivity extends BaseActivity implements View.OnClickListener{

    private RadioButton teacher;
    private RadioButton student;
    private FragmentManager fragmentManager;
    private MessageStudentFragment studentFragment;
    private MessageTeacherFragment teacherFragment;
    private String pageType, grantStartTime, grantEndTime;
    private ArrayList<String> bookIds;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accredit_person);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        fragmentManager = getSupportFragmentManager();
        // Looking fragments up by tag finds instances the FragmentManager restored after the
        // activity was recreated, so they are hidden and reused rather than added a second time.
        // On a fresh start both lookups return null.
        studentFragment = (MessageStudentFragment) fragmentManager.findFragmentByTag("student");
        teacherFragment = (MessageTeacherFragment) fragmentManager.findFragmentByTag("teacher");
        TextView nameTv = (TextView) findViewById(R.id.nameTv);
        ImageView backIv = (ImageView) findViewById(R.id.backIv);
        ImageView searchIv = (ImageView) findViewById(R.id.searchIv);
        RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
        teacher = (RadioButton) findViewById(R.id.teacherBtn);
        student = (RadioButton) findViewById(R.id.studentBtn);

        // getStringExtra returns null for any extra the caller did not supply.
        pageType = getIntent().getStringExtra("type");
        grantStartTime = getIntent().getStringExtra("start");
        grantEndTime = getIntent().getStringExtra("end");
        bookIds = getIntent().getStringArrayListExtra("chooseBookList");

        // Only the exact type "accredit" gets the authorization-reading title; null or any other
        // value uses the string resource.
        if ("accredit".equals(pageType)) {
            nameTv.setText("授权阅读");
        } else {
            nameTv.setText(R.string.stand_inside_letter);
        }

        searchIv.setVisibility(View.GONE);
        backIv.setOnClickListener(this);
        teacher.setOnClickListener(this);
        student.setOnClickListener(this);

        if (UserUtils.getInstance().getUser().getUserType() == 3) {
            teacherIn();
        } else {
            rg.setVisibility(View.GONE);
            studentIn();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.teacherBtn:
                teacher.setChecked(true);
                teacherIn();
                break;
            case R.id.studentBtn:
                student.setChecked(true);
                studentIn();
                break;
        }
    }

    /**
     * Shows the student fragment. The first time, it creates the fragment and adds it with tag
     * "student" so a later lookup by that tag finds it.
     */
    public void studentIn() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        if (studentFragment == null) {
            studentFragment = new MessageStudentFragment();
            fragmentTransaction.add(R.id.frame, studentFragment, "student");
        } else {
            fragmentTransaction.show(studentFragment);
        }
        // commitAllowingStateLoss lets the commit proceed after state has been saved instead of
        // throwing. The change may then be lost if the activity is restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void teacherIn() {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        hideFragments(fragmentTransaction);
        if (teacherFragment == null) {
            teacherFragment = new MessageTeacherFragment();
            fragmentTransaction.add(R.id.frame, teacherFragment, "teacher");
        } else {
            fragmentTransaction.show(teacherFragment);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Hides every fragment that exists, in the caller's transaction. After the commit, only the
     * fragment added or shown in that same transaction is visible.
     */
    private void hideFragments(FragmentTransaction ft) {
        if (teacherFragment != null)
            ft.hide(teacherFragment);
        if (studentFragment != null)
            ft.hide(studentFragment);
    }

    public String getPageType() {
        return pageType;
    }

    public String getGrantStartTime() {
        return grantStartTime;
    }

    public String getGrantEndTime() {
        return grantEndTime;
    }

    public ArrayList<String> getBookIds() {
        return bookIds;
    }
}
