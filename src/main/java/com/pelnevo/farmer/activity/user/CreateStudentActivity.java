/*
 * Shows a form for adding a student to a class or editing one, and sends it through
 * ModifyClassStudentApi with type "1" for create or "2" for edit. The "revise" extra sets the
 * mode, and each mode reads its own SerMap extra of class name to class id into a separate pair of
 * parallel lists that the popup adapter shows. onCreate fills those lists and, in edit mode, the
 * student values; then initView, initListener and initData run in that order, since each uses the
 * views or data of the step before. Save runs toSave, whose checks stop at the first failure.
 * Create mode also needs an account and a password, and edit mode shows the account without
 * letting it change.
 */
package com.pelnevo.farmer.activity.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.user.ModifyClassStudentApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.SerMap;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateStudentActivity extends BaseActivity {

    private ImageView backIv;
    private TextView save, pageName;
    private TextView line, classTv;
    private RelativeLayout classRl;
    private String revise, classId;
    private EditText country, numberEt, nameEt, ageEt, remarkEt, password, surePassword;
    private Spinner sex;
    /**
     * Sex code as sent: 0 for male, 1 for female, set by the spinner listener; it starts at 0 and
     * keeps its last value if a selected item matches neither label.
     */
    private int sexWeb = 0;
    private PopupWindow popupWindow;
    /**
     * Parallel lists, one pair per mode, where the same index gives a class's name and id in the
     * order the passed map yields its entries.
     */
    private List<Integer> classId_create = new ArrayList<>();
    private List<Integer> classId_revise = new ArrayList<>();
    private List<String> className_create = new ArrayList<>();
    private List<String> className_revise = new ArrayList<>();

    /**
     * Edit-mode values; each text field becomes "" when its extra is absent, so initData can call
     * equals and isEmpty on it. classNameRevise and classIDRevise are stored as given.
     */
    private String studentId, myName, myAge, mySex, myPhone, myEmail, myRemark, classNameRevise, classIDRevise;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_student);

        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        //①取出启动Activity的页面，是创建还是修改
        Intent intent = getIntent();
        revise = intent.getStringExtra("revise");

        // equals is called on the literal, so a missing extra falls through both branches and
        // initData later closes the screen.
        if ("revise".equals(revise)) {
            //取出传递过来的map的值，方便添加在TextView的局部中
            SerMap serializableMap = (SerMap) getIntent().getExtras().get("NAMEANDID_REVISE");
            for (Map.Entry entry : serializableMap.getMap().entrySet()) {
                //可选的班级
                ((List) className_revise).add(entry.getKey());
                ((List) classId_revise).add(entry.getValue());
            }
            //②取出传递的文本值
            myName = intent.getStringExtra("myName") == null ? "" : intent.getStringExtra("myName");
            myAge = intent.getStringExtra("myAge") == null ? "" : intent.getStringExtra("myAge");
            mySex = intent.getStringExtra("mySex") == null ? "" : intent.getStringExtra("mySex");
            myPhone = intent.getStringExtra("myPhone") == null ? "" : intent.getStringExtra("myPhone");
            myEmail = intent.getStringExtra("myEmail") == null ? "" : intent.getStringExtra("myEmail");
            myRemark = intent.getStringExtra("myRemark") == null ? "" : intent.getStringExtra("myRemark");
            studentId = intent.getStringExtra("myId") == null ? "" : intent.getStringExtra("myId");

            //③取出启动页传递过来的班级Id和班级名
            classNameRevise = intent.getStringExtra("className");
            classIDRevise = intent.getStringExtra("classID");
        } else if ("create".equals(revise)) {
            //取出传递过来的map的值，方便添加在TextView的局部中
            SerMap serializableMap = (SerMap) getIntent().getExtras().get("NAMEANDID_CREATE");
            for (Map.Entry entry : serializableMap.getMap().entrySet()) {
                //创建时的班级
                ((List) className_create).add(entry.getKey());
                ((List) classId_create).add(entry.getValue());
            }
        }

        //初始化
        initView();
        //注册监听事件
        initListener();
        //展示所有数据
        initData();
    }

    private void initView() {
        pageName = findViewById(R.id.pageNameTv);
        backIv = findViewById(R.id.backIv);
        save = findViewById(R.id.save);
        classRl = findViewById(R.id.rlClass);
        classTv = findViewById(R.id.classTv);
        nameEt = findViewById(R.id.nameEt);
        line = findViewById(R.id.line);
        country = findViewById(R.id.country);
        sex = findViewById(R.id.sex);
        ageEt = findViewById(R.id.ageEt);
        numberEt = findViewById(R.id.numberEt);
        password = findViewById(R.id.password);
        surePassword = findViewById(R.id.surePassword);
        remarkEt = findViewById(R.id.remarkEt);

        //设置popupWindow的显示
        View view = getLayoutInflater().inflate(R.layout.class_popupwindow, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        DownAdapter downAdapter = new DownAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(downAdapter);

        int wins = getWindowManager().getDefaultDisplay().getHeight();
        int wins2 = getWindowManager().getDefaultDisplay().getWidth();
        // Popup is 30% of screen width by 40% of height, e.g. 324 by 768 pixels on a 1080x1920
        // display.
        popupWindow = new PopupWindow(view, 3 * wins2 / 10, wins * 4 / 10, true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }


    private void initListener() {
        //点击返回键
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //点击显示分组下拉菜单
        classRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(line, 0, 0, 5);
            }
        });

        //点击spinner使得sexWeb变化
        sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both Chinese and English labels are accepted, so "男" or "Man" gives 0 and "女" or
                // "Woman" gives 1 whichever language resource is loaded.
                String[] items = getResources().getStringArray(R.array.sex); //获取性别数组
                if (items[position].equals("男") || items[position].equals("Man")) {
                    sexWeb = 0;
                } else if (items[position].equals("女") || items[position].equals("Woman")) {
                    sexWeb = 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //点击保存，将数据提交到网络请求
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cn is the label text, used only to check that a class was chosen; the id that is
                // sent is the classId field set by the popup.
                String cn = classTv.getText().toString();
                String name = nameEt.getText().toString();
                String age = ageEt.getText().toString();
                String number = numberEt.getText().toString();
                String pass = password.getText().toString();
                String spass = surePassword.getText().toString();
                String rk = remarkEt.getText().toString();
                toSave(cn, name, sexWeb, age, number, pass, spass, rk);
            }
        });
    }


    private void toSave(String cn, String name, int sexWeb, String age, String number, String pass, String spass, String rk) {

        //判断班级名
        if (TextUtils.isEmpty(cn)) {
            ToastUtils.show(R.string.no_class);
            return;
        } else if ("请选择班级".equals(cn)) {
            ToastUtils.show(R.string.choose_class);
            return;
        }

        //判断名字
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.empty_name);
            return;
        }

        if (!Utils.isText(name)){
            ToastUtils.show("名字不能输入特殊符号");
            return;
        }

        if (name.length() > 12){
            ToastUtils.show("名字字符长度为12");
            return;
        }

        //判断年龄
        if (TextUtils.isEmpty(age)) {
            ToastUtils.show("请输入学生年龄");
            return;
        }

        // Only length is checked, so "120" passes and "1000" fails; the digits themselves are not
        // checked here.
        if (age.length() > 3) {
            ToastUtils.show(R.string.age_empty);
            return;
        }

        //判断密码
        if (!TextUtils.isEmpty(pass)) {
            if (!Utils.checkPassword(pass)){
                ToastUtils.show(R.string.password_enter);
                return;
            }
        }

        //确认密码
        if (!TextUtils.isEmpty(spass)) {
            if (!Utils.checkPassword(spass)) {
                ToastUtils.show(R.string.password_enter);
                return;
            }
        }

        // Both fields must be equal, so one filled and one empty fails, while both empty passes on
        // to the mode checks.
        if (!pass.equals(spass)) {
            ToastUtils.show(R.string.two_password);
            return;
        }

        //判断描述长度
        if (rk.length() > 100){
            ToastUtils.show("备注字符长度为100");
            return;
        }

        // Only create requires an account and a password; edit sends the account text as shown in
        // the disabled field.
        if (revise.equals("create")) {
            //判断是电话号码还是邮箱
            String type;
            if (TextUtils.isEmpty(number)) {
                ToastUtils.show(R.string.empty_account);
                return;
            } else {
                // An all-digit account must pass checkPhone and becomes type "1"; anything else
                // must pass checkEmail and becomes "2". createStudent uses this type to fill
                // either phone or email.
                if (Utils.isNum(number)) {
                    if (!Utils.checkPhone(number)) {
                        ToastUtils.show(R.string.wronge_phone);
                        return;
                    }
                    type = "1";
                } else {
                    if (!Utils.checkEmail(number)) {
                        ToastUtils.show(R.string.empty_wrong);
                        return;
                    }
                    type = "2";
                }
            }

            //判断密码
            if (TextUtils.isEmpty(pass)) {
                ToastUtils.show(R.string.empty_pass);
                return;
            }

            createStudent(type, cn, name, sexWeb, age, number, pass, spass, rk);
        } else {
            reviseStudent(cn, name, sexWeb, age, number, pass, spass, rk);
        }
    }


    private void initData() {
        if ("revise".equals(revise)) {
            pageName.setText(R.string.revise_student);
            classTv.setText(classNameRevise);
            nameEt.setText(myName);
            ageEt.setText(myAge);
            // "1" selects the second spinner item and anything else the first; the spinner
            // listener then sets sexWeb from the selected label.
            if (mySex.equals("1")) {
                sex.setSelection(1);
            } else {
                sex.setSelection(0);
            }

            // When both are present the phone number is shown, not the email.
            if (!TextUtils.isEmpty(myPhone)) {
                numberEt.setText(myPhone);
            } else if (!TextUtils.isEmpty(myEmail)) {
                numberEt.setText(myEmail);
            }

            //设置只读
            numberEt.setEnabled(false);
            numberEt.setTextColor(Color.parseColor("#C7CACC"));
            remarkEt.setText(myRemark);
            country.setTextColor(Color.parseColor("#C7CACC"));
        } else if ("create".equals(revise)) {
            pageName.setText(R.string.create_student);
        } else {
            ToastUtils.show("Can Not Find Type!");
            finish();
        }
    }

    //适配器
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
            if (revise.equals("revise")) {
                holder.teacherName.setText(className_revise.get(position));
                //点击item
                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //将名字赋值给TextView
                        classTv.setText(className_revise.get(position));
                        //获取id
                        classId = classId_revise.get(position) + "";
                        popupWindow.dismiss();
                    }
                });
            } else {
                holder.teacherName.setText(className_create.get(position));
                //点击item
                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //将名字赋值给TextView
                        classTv.setText(className_create.get(position));
                        //获取id
                        classId = classId_create.get(position) + "";
                        popupWindow.dismiss();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count follows the id list of the current mode; both lists are created as fields,
            // so the null checks only guard against later reassignment.
            if (revise.equals("revise")) {
                return classId_revise == null ? 0 : classId_revise.size();
            } else {
                return classId_create == null ? 0 : classId_create.size();
            }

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

    //添加学生
    public void createStudent(String type, String cn, String name, int sexWeb, String age, String number, String pass, String spass, String rk) {
        // Builds the create request: the account fills phone or email by type, the area code is
        // fixed at "0086", and classId comes from the popup pick.
        HashMap map = new HashMap<>();
        if (type.equals("1")) {
            map.put("phone", number);
            map.put("email", "");
        } else {
            map.put("phone", "");
            map.put("email", number);
        }
        map.put("areacode", "0086");
        map.put("password", pass);
        map.put("sex", sexWeb + "");
        map.put("name", name);
        map.put("age", age);
        map.put("classId", "" + classId);
        map.put("type", "1");
        map.put("remark", rk);

        ModifyClassStudentApi modifyClassStudentApi = new ModifyClassStudentApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String o) {
                // The raw reply is logged and the screen closes; the calling screen gets no
                // result.
                LogUtils.printHttpLog("创建学生", o);
                finish();
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(modifyClassStudentApi);
    }


    //修改学生
    public void reviseStudent(String cn, String name, int sexWeb, String age, String number, String pass, String spass, String rk) {
        HashMap map = new HashMap<>();
        // Unlike create, the phone/email split is decided only by Utils.isNum on the shown
        // account, with no format check.
        if (Utils.isNum(number)) {
            map.put("phone", number);
            map.put("email", "");
        } else {
            map.put("phone", "");
            map.put("email", number);
        }
        map.put("areacode", "0086");
        map.put("password", pass);
        map.put("sex", sexWeb + "");
        map.put("name", name);
        map.put("age", age);
        // Uses the popup pick if one was made and otherwise the class id passed in, so an edit
        // that leaves the class unchanged still sends the original class.
        map.put("classId", classId == null ? classIDRevise : classId);
        map.put("type", "2");
        map.put("remark", rk);
        // studentId tells the server which student the type "2" update applies to.
        map.put("studentId", studentId);

        ModifyClassStudentApi modifyClassStudentApi = new ModifyClassStudentApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String o) {
                LogUtils.printHttpLog("修改学生", o);
                finish();
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(modifyClassStudentApi);
    }
}
