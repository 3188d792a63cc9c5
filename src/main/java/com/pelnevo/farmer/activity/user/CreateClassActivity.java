/*
 * Shows a form for creating or editing a class, fills it from intent extras, and sends it to the
 * server through ModifyClassApi, closing the screen when a reply arrives. The "entry" extra sets
 * the mode: "revise" pre-fills the fields, and in the request "create" sends type "1" with an
 * empty class id while any other value sends type "2" with the passed class id. A popup list built
 * from the teacherNameList and teacherIdList extras lets the user pick a teacher. Picking one sets
 * both the label and thisTeacherId, which the request then reads. Save runs toSave's checks in
 * order and stops at the first failure with a toast.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.user.ModifyClassApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateClassActivity extends BaseActivity implements View.OnClickListener {

    private TextView classTv;
    private EditText classNameEt, classNumEt, synopsisEt;
    private TextView line;
    /**
     * pageType is the mode from the "entry" extra; classId is sent only when the mode is not
     * "create"; thisTeacherId starts from the "teacherId" extra and is replaced when a teacher is
     * picked in the popup.
     */
    private String pageType, classId, thisTeacherId;
    private PopupWindow popupWindow;
    /**
     * Parallel lists where the same index gives a teacher's name and id; either may be null if its
     * extra is absent, and getItemCount then reports no rows.
     */
    private ArrayList<String> teacherNameList, teacherIdList;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_class);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        //接收传递的参数
        pageType = getIntent().getStringExtra("entry");
        // Both the pre-fill and the type branch in createOrReviseClass depend on the mode, so
        // without it the screen closes at once; the return keeps the rest of onCreate from
        // running.
        if (pageType == null) {
            ToastUtils.show("Can Not Find Type!");
            finish();
            return;
        }
        String teacherName = getIntent().getStringExtra("teacherName");
        String myClass = getIntent().getStringExtra("class");
        String num = getIntent().getStringExtra("num");
        String miaoshu = getIntent().getStringExtra("miaoshu");
        classId = getIntent().getStringExtra("classId");
        thisTeacherId = getIntent().getStringExtra("teacherId");

        //接收老师名字和id
        teacherNameList = getIntent().getStringArrayListExtra("teacherNameList");
        teacherIdList = getIntent().getStringArrayListExtra("teacherIdList");

        TextView save = findViewById(R.id.save);
        RelativeLayout teacherRl = findViewById(R.id.teacherRl);
        ImageView backIv = findViewById(R.id.backIv);
        line = findViewById(R.id.line);
        classTv = findViewById(R.id.classTv);
        classNameEt = findViewById(R.id.classNameEt);
        classNumEt = findViewById(R.id.classNumEt);
        synopsisEt = findViewById(R.id.synopsisEt);

        save.setOnClickListener(this);
        teacherRl.setOnClickListener(this);
        backIv.setOnClickListener(this);

        // Only "revise" pre-fills, so in other modes the teacher label keeps its layout text,
        // which toSave compares against the prompt string.
        if (pageType.equals("revise")) {
            classTv.setText(teacherName);
            classNameEt.setText(myClass);
            classNumEt.setText(num);
            synopsisEt.setText(miaoshu);
        }

        //设置popupWindow的显示
        View view = getLayoutInflater().inflate(R.layout.class_popupwindow, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // The adapter reads the activity's teacher lists and writes its label and thisTeacherId
        // directly, which is why it is an inner class.
        DownAdapter downAdapter = new DownAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(downAdapter);

        int wins = getWindowManager().getDefaultDisplay().getHeight();
        int wins2 = getWindowManager().getDefaultDisplay().getWidth();
        // Sizes the popup to 30% of screen width and 40% of height; a 1080x1920 display gives
        // 3*1080/10 = 324 by 1920*4/10 = 768 pixels, with the multiplication done first so integer
        // division does not drop to zero.
        popupWindow = new PopupWindow(view, 3 * wins2 / 10, wins * 4 / 10, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // An empty background drawable, together with setOutsideTouchable, lets a tap outside the
        // popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;

            case R.id.teacherRl:
                popupWindow.showAsDropDown(line, 0, 0, 5);
                break;

            case R.id.save:
                // The label text is only used for the "not yet chosen" check; the id that goes
                // into the request is thisTeacherId.
                String tcName = classTv.getText().toString();
                String className = classNameEt.getText().toString();
                String num = classNumEt.getText().toString();
                String miaoshu = synopsisEt.getText().toString();
                toSave(tcName, className, num, miaoshu);
                break;
        }
    }


    private void toSave(String tcName, String className, String num, String miaoshu) {

        //判断老师
        if ("请选择老师".equals(tcName)) {
            ToastUtils.show(R.string.choose_teacher);
            return;
        }
        //判断班级名
        if (TextUtils.isEmpty(className)) {
            ToastUtils.show(R.string.class_name_empty);
            return;
        }

        // Counts UTF-16 chars, so 20 Chinese characters or 20 Latin letters both pass and a 21st
        // fails.
        if (className.length() > 20) {
            ToastUtils.show("班级名称字符长度为20");
            return;
        }

        if (!Utils.isText(className)) {
            ToastUtils.show("班级名不能输入特殊符号");
            return;
        }
        //判断班级人数
        if (TextUtils.isEmpty(num)) {
            ToastUtils.show(R.string.class_num_empty);
            return;
        }
        //判断班级简介
        if (TextUtils.isEmpty(miaoshu)) {
            ToastUtils.show(R.string.class_intr_empty);
            return;
        }

        //判断描述长度
        if (miaoshu.length() > 100) {
            ToastUtils.show("班级概述字符长度为100");
            return;
        }

        createOrReviseClass(tcName, className, num, miaoshu);
    }


    private void createOrReviseClass(String tcName, String className, String num, String miaoshu) {
        // Builds the request body; "type" tells the server whether to create ("1") or update ("2")
        // the class given by "classId".
        HashMap<String, Object> map = new HashMap<>();
        if (pageType.equals("create")) {
            map.put("type", "1");
            map.put("classId", "");
        } else {
            map.put("type", "2");
            map.put("classId", classId);
        }
        map.put("teacherId", thisTeacherId);
        map.put("className", className);
        map.put("studentNum", num);
        map.put("contentValidity", miaoshu);

        ModifyClassApi modifyClassApi = new ModifyClassApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                LogUtils.printHttpLog("创建或修改", o);
                finish();
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(modifyClassApi);
    }


    //popwindow的适配器
    public class DownAdapter extends RecyclerView.Adapter<DownAdapter.MyViewHolder> {

        private Context context;

        public DownAdapter(Context context) {
            this.context = context;
        }

        @NonNull
        @Override
        public DownAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_popup_class, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DownAdapter.MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

            // The same position indexes both lists, so teacherIdList must be at least as long as
            // teacherNameList or a click on a row throws.
            holder.teacherName.setText(teacherNameList.get(position));
            //点击item
            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将名字赋值给TextView
                    classTv.setText(teacherNameList.get(position));
                    //获取id
                    thisTeacherId = teacherIdList.get(position);
                    // Dismissed after both the label and the id are set, so the two always
                    // describe the same teacher.
                    popupWindow.dismiss();
                }
            });
        }

        @Override
        public int getItemCount() {
            return teacherNameList == null ? 0 : teacherNameList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView teacherName;
            private RelativeLayout ll_item;

            public MyViewHolder(View view) {
                super(view);
                teacherName = view.findViewById(R.id.teacherTv);
                ll_item = view.findViewById(R.id.ll_item);
            }
        }
    }
}
