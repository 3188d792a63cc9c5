/*
 * Shows students in tabs: one all-students tab followed by one tab per class. onCreate reads a
 * class-name-to-id map from the CLASS extra and splits it into parallel name and id lists.
 * initData then builds one fragment per class, puts an all-students fragment at index 0, and hands
 * the titles and fragments to MyPagerAdapter, which the TabLayout reads through the ViewPager. The
 * create button passes the same map on to CreateStudentActivity.
 */
package com.pelnevo.farmer.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.fragment.user.AllStudentFragment;
import com.pelnevo.farmer.fragment.user.StudentClassFragment;
import com.pelnevo.farmer.utils.SerMap;
import com.pelnevo.farmer.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 学生管理
 */
public class StudentManageActivity extends BaseActivity {
    private ImageView backIv, createIv;
    private TextView pageName;
    private ViewPager vp;
    private TabLayout tab;
    /**
     * Parallel lists: index i of classNameList names the class whose id is at index i of
     * classIdList, both in the map's iteration order.
     */
    private List<String> classNameList;
    private List<Integer> classIdList;
    /**
     * Maps class name to class id. HashMap keeps no insertion order, so the class tabs follow its
     * iteration order.
     */
    private HashMap<String, Integer> classList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_manage);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        initView();
        Bundle extras = getIntent().getExtras();
        // The CLASS extra must be present. Missing extras or a missing map throw here before any
        // view is filled.
        SerMap serMap = (SerMap) extras.get("CLASS");
        classList = serMap.getMap();
        classNameList = new ArrayList<>();
        classIdList = new ArrayList<>();
        Set<Map.Entry<String, Integer>> entries = classList.entrySet();
        // One pass over entrySet fills both lists, so each name stays aligned with its id.
        for (Map.Entry<String, Integer> entry : entries) {
            classNameList.add(entry.getKey());
            classIdList.add(entry.getValue());
        }
        initData();
    }

    private void initView() {
        pageName = (TextView) findViewById(R.id.nameTv);
        createIv = (ImageView) findViewById(R.id.createIv);
        vp = (ViewPager) findViewById(R.id.viewpager);
        tab = (TabLayout) findViewById(R.id.tabLayout);
        backIv = (ImageView) findViewById(R.id.backIv);
    }


    private void initData() {
        pageName.setText("学生管理");
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        createIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StudentManageActivity.this, CreateStudentActivity.class);
                intent.putExtra("revise", "create");
                SerMap serMap = new SerMap();
                serMap.setMap(classList);
                Bundle bundle = new Bundle();
                bundle.putSerializable("NAMEANDID_CREATE", serMap);
                intent.putExtras(bundle);
                StudentManageActivity.this.startActivity(intent);

            }
        });

        List<Fragment> list = new ArrayList<>();
        // Each class fragment gets its own id plus the full name-to-id map.
        for (int i = 0; i < classNameList.size(); i++) {
            StudentClassFragment studentClassFragment = new StudentClassFragment();
            studentClassFragment.setClassId(classIdList.get(i));
            studentClassFragment.setClassNameAndId(classList);
            list.add(studentClassFragment);
        }
        AllStudentFragment allStudentFragment = new AllStudentFragment();
        allStudentFragment.setClassNameAndId(classList);
        // Inserting at index 0 in both lists keeps them aligned. With classes A and B, the
        // fragments become [all, A, B] and the titles [全部, A, B]. Inserting into only one list
        // would shift every title onto the wrong tab.
        list.add(0, allStudentFragment);
        classNameList.add(0, "全部");
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), classNameList);
        pagerAdapter.setList(list);
        vp.setAdapter(pagerAdapter);
        tab.setupWithViewPager(vp);
    }

    /**
     * Serves fragments and titles by position from two lists that must have the same length and
     * order. setList must be called before the ViewPager asks for items, because getCount returns
     * 0 until then.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private List<String> className;
        private List<Fragment> list;

        public MyPagerAdapter(FragmentManager fm, List<String> className) {
            super(fm);
            this.className = className;
        }

        public void setList(List<Fragment> list) {
            this.list = list;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return className.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list != null ? list.size() : 0;
        }
    }


}
