/*
 * Shows the reading progress of the students in one class, using the class id and name passed in
 * the intent. onCreate sets the title to the class name, hides the search icon and starts
 * classDetail. classDetail's callback then shows either the student list or a placeholder layout.
 */
package com.pelnevo.farmer.activity.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.adapter.user.ClassStudentAdapter;
import com.pelnevo.farmer.api.user.ReadingProgressApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.ClassBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 查看班级阅读进度
 */
public class DetailMyClassActivity extends BaseActivity {
    private RecyclerView recycler;
    private RelativeLayout replaceRl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_myclass);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        // classId is only forwarded to the request, while className becomes the title.
        String classId = getIntent().getStringExtra("classId");
        String className = getIntent().getStringExtra("className");
        TextView classNameTv = findViewById(R.id.nameTv);
        ImageView backIv = findViewById(R.id.backIv);
        ImageView searchIv = findViewById(R.id.searchIv);
        replaceRl = findViewById(R.id.replaceRl);
        recycler = findViewById(R.id.recyclerView);

        classNameTv.setText(className);
        //隐藏查询按钮
        searchIv.setVisibility(View.GONE);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //请求数据
        classDetail(classId);
    }

    public void classDetail(final String classId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("classId", classId);
        map.put("studentId", "");
        ReadingProgressApi api = new ReadingProgressApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String data) {
                LogUtils.printHttpLog("查看班级阅读进度", data);
                // The response is parsed as a list of ClassBean and handed to ClassStudentAdapter.
                List classStudentList =
                        new Gson().fromJson(data, new TypeToken<List<ClassBean>>() {}.getType());
                // A null or empty list shows replaceRl and hides the list; otherwise it is the
                // other way round. Either way, exactly one of the two is visible after each
                // response.
                if (classStudentList != null && classStudentList.size() != 0) {
                    replaceRl.setVisibility(View.GONE);
                    recycler.setVisibility(View.VISIBLE);
                    ClassStudentAdapter classAdapter = new ClassStudentAdapter(DetailMyClassActivity.this, classStudentList);
                    // Each response sets a new vertical layout manager and a new adapter.
                    recycler.setLayoutManager(new LinearLayoutManager(DetailMyClassActivity.this));
                    recycler.setAdapter(classAdapter);
                } else {
                    replaceRl.setVisibility(View.VISIBLE);
                    recycler.setVisibility(View.GONE);
                }
            }
        }, DetailMyClassActivity.this, map);

        HttpManager.getInstance().doHttpDeal(api);
    }
}
