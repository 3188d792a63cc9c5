/*
 * Lets the user create a new teacher or edit an existing one on one shared form, chosen by the
 * "entry" intent extra ("create" or "revise"). onCreate binds the views and wires the back, save
 * and sex-spinner listeners. In revise mode initData then fills the form from intent extras. Save
 * reads every field and passes it to toSave, which validates in a fixed order and stops at the
 * first failure with a toast. Valid input goes to createTeacher or reviseTeacher, which build a
 * parameter map, send it through HttpManager and close the screen when a response arrives. The
 * chosen sex is kept in sexWeb, which the spinner listener, initData and the save path all share.
 */
package com.pelnevo.farmer.activity.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.user.CreateTeacherApi;
import com.pelnevo.farmer.api.user.UpdateTeacherApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.Utils;

import java.util.HashMap;

/**
 * 创建教师
 */
public class CreateTeacherActivity extends BaseActivity implements View.OnClickListener {
    private TextView pageName,save;
    private ImageView backIv;
    private EditText nameEt,ageEt,accountEt,passwordEt,sureEt, remarkEt;
    private Spinner sex;
    //接收入口类型
    private String reviseType;
    //教师id
    private String teacherId;
    //性别，接口要求： male = 0，female = 1，默认值0
    private int sexWeb = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_teacher);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        // Read before initData, which branches on it. initView and initListener must also run
        // first, so the fields and the spinner listener exist when initData sets text and the
        // spinner selection.
        reviseType = getIntent().getStringExtra("entry");
        initView();
        initListener();
        initData();
    }

    private void initView() {
        pageName = findViewById(R.id.pageNameTv);
        backIv = findViewById(R.id.backIv);
        save = findViewById(R.id.save);
        nameEt = findViewById(R.id.nameEt);
        sex = findViewById(R.id.sex);
        ageEt = findViewById(R.id.ageEt);
        accountEt = findViewById(R.id.accountEt);
        passwordEt = findViewById(R.id.passwordEt);
        sureEt = findViewById(R.id.sureEt);
        remarkEt = findViewById(R.id.remarkEt);
    }

    private void initListener() {
        backIv.setOnClickListener(this);
        save.setOnClickListener(this);
        sex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen label to the API code by comparing the R.array.sex entry with
                // both the Chinese and the English labels, so either language works. A label that
                // matches neither leaves sexWeb at its previous value.
                String[] sexArr = getResources().getStringArray(R.array.sex);
                if (sexArr[position].equals("男") || sexArr[position].equals("Man")) {
                    sexWeb = 0;
                } else if (sexArr[position].equals("女") || sexArr[position].equals("Woman")) {
                    sexWeb = 1;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
    }

    /**
     * 初始化数据，修改老师传入数据
     */
    public void initData() {
        // In revise mode each missing extra becomes an empty string, except age. The account field
        // is then disabled and greyed, so the account cannot be edited here.
        if (reviseType.equals("revise")) {
            pageName.setText(R.string.revise_teacher);
            String sexStr = getIntent().getStringExtra("teacherSex") == null ? "" : getIntent().getStringExtra("teacherSex");
            String phone = getIntent().getStringExtra("teacherPhone") == null ? "" : getIntent().getStringExtra("teacherPhone");
            String remark = getIntent().getStringExtra("teacherRemark") == null ? "" : getIntent().getStringExtra("teacherRemark");
            String email = getIntent().getStringExtra("teacherEmail") == null ? "" : getIntent().getStringExtra("teacherEmail");
            String age = getIntent().getStringExtra("teacherAge");
            String teacherName = getIntent().getStringExtra("teacherName") == null ? "" : getIntent().getStringExtra("teacherName");
            // String concatenation always yields a String here, and reviseTeacher later sends it
            // back as teacherId.
            teacherId = "" + getIntent().getStringExtra("teacherId");

            accountEt.setEnabled(false);
            nameEt.setText(teacherName);
            // The stored sex must be the text "0" or "1". Any other value leaves both the spinner
            // and sexWeb at their defaults.
            if (sexStr.equals("0")) {
                sex.setSelection(0);
                sexWeb = 0;
            } else if (sexStr.equals("1")) {
                sex.setSelection(1);
                sexWeb = 1;
            }
            ageEt.setText(age);
            // Phone takes precedence: the account field shows the phone if there is one, otherwise
            // the email, otherwise it stays blank.
            if (!TextUtils.isEmpty(phone)) {
                accountEt.setText(phone);
            } else if (!TextUtils.isEmpty(email)) {
                accountEt.setText(email);
            }
            remarkEt.setText(remark);
            accountEt.setTextColor(Color.parseColor("#C7CACC"));
        } else if (reviseType.equals("create")) {
            pageName.setText(R.string.create_teacher);
        } else {
            // Any entry value other than "create" or "revise" closes the screen at once.
            ToastUtils.show("Can Not Find Type For Create Or Revise");
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv:
                finish();
                break;
            case R.id.save:
                // sexWeb is passed instead of the spinner text, so the numeric code set by the
                // listener or by initData is what gets saved.
                toSave(nameEt.getText().toString(), sexWeb, ageEt.getText().toString(),
                        accountEt.getText().toString(), passwordEt.getText().toString(),
                        sureEt.getText().toString(), remarkEt.getText().toString());
                break;
        }
    }

    /**
     * 数据合法验证
     */
    private void toSave(String teacherName, int sex, String age, String account, String password, String surePassword, String remark) {
        //判断教师姓名
        if (TextUtils.isEmpty(teacherName)) {
            // Checks run in this order: name, age, the password pair, remark, and then the account
            // rules that apply only to create. The first failure shows a toast and returns, so
            // nothing is sent.
            ToastUtils.show("教师姓名不能为空");
            return;
        } else {
            // The name may have at most 24 characters and must also pass Utils.isText.
            if (teacherName.length() > 24) {
                ToastUtils.show("教师姓名字符长度为24");
                return;
            }
            if (! Utils.isText(teacherName)) {
                ToastUtils.show("教师姓名不能输入特殊符号");
                return;
            }
        }
        //判断年龄
        if (TextUtils.isEmpty(age)) {
            ToastUtils.show("请输入教师年龄");
            return;
        } else {
            // Only the number of characters is checked: "120" passes and "1000" is rejected.
            if (age.length() > 3) {
                ToastUtils.show("年龄不能大于三位数");
                return;
            }
        }
        //判断密码
        if (!TextUtils.isEmpty(password)) {
            // Each password field goes through Utils.checkPassword only when it is filled. Empty
            // fields pass here and are compared below.
            if (! Utils.checkPassword(password)) {
                ToastUtils.show(R.string.password_enter);
                return;
            }
        }
        if (!TextUtils.isEmpty(surePassword)) {
            if (! Utils.checkPassword(surePassword)) {
                ToastUtils.show(R.string.password_enter);
                return;
            }
        }
        //判断密码和确认密码是否一致
        if (! password.equals(surePassword)) {
            // Example: password "abc123" with an empty confirmation skips the format check above
            // but fails here. When both fields are empty they match, so a revise can go through
            // with an empty password; only create requires one, further down.
            ToastUtils.show(R.string.two_password);
            return;
        }
        //判断备注
        if (remark.length() > 200) {
            // The remark may have at most 200 characters, and an empty remark is allowed.
            ToastUtils.show("备注字符长度为200");
            return;
        }

        // The account and password rules apply only to create, because in revise mode the account
        // field is disabled.
        if (reviseType.equals("create")) {
            String type = "";
            //判断邮箱或者手机号
            if (TextUtils.isEmpty(account)) {
                ToastUtils.show(R.string.empty_account);
                return;
            }
            //纯数字按手机号校验，否则按邮箱校验
            if (Utils.isNum(account)) {
                if (Utils.checkPhone(account)) {
                    type = "1"; //手机号类型
                } else {
                    ToastUtils.show(R.string.wronge_phone);
                    return;
                }
            } else {
                if (Utils.checkEmail(account)) {
                    type = "2"; //邮箱类型
                } else {
                    ToastUtils.show(R.string.empty_wrong);
                    return;
                }
            }
            // A password is mandatory only when creating.
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show(R.string.empty_pass);
                return;
            }
            createTeacher(type, teacherName, sex, age, account, password, surePassword, remark);
        } else {
            // Revise skips the account checks and sends the password even when it is empty.
            reviseTeacher(teacherName, sex, age, account, password, surePassword, remark);
        }
    }

    /**
     * 创建教师
     */
    public void createTeacher(String type, String name, int sex, String age, String account, String password, String surePassword, String remark) {
        HashMap<String, Object> map = new HashMap<>();
        // The account fills exactly one of phone or email, and the other is sent as an empty
        // string.
        if (type.equals("1")) {
            map.put("phone", account);
            map.put("email", "");
        } else {
            map.put("phone", "");
            map.put("email", account);
        }
        map.put("name", name);
        // The area code is fixed at "0086". surePassword is not sent, since it was already
        // compared with password.
        map.put("areacode", "0086");
        map.put("password", password);
        map.put("sex", "" + sex);
        map.put("age", age);
        map.put("remark", remark);
        // When a response arrives the result is logged and the screen closes; this listener
        // overrides only onNext.
        CreateTeacherApi api = new CreateTeacherApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("创建教师", s);
                finish();
            }

        }, this, map);

        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * 修改教师
     */
    public void reviseTeacher(String name, int sex, String age, String account, String password, String surePassword, String remark) {
        HashMap<String, Object> map = new HashMap<>();
        // Revise always sends type "2" and passes the account as userName rather than as phone or
        // email, together with the teacherId taken from the intent.
        map.put("teacherId","" + teacherId);
        map.put("type", "2");
        map.put("name", name);
        map.put("sex", "" + sex);
        map.put("age", age);
        map.put("remark", remark);
        map.put("userName", account);
        map.put("password", password);
        UpdateTeacherApi api = new UpdateTeacherApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("修改教师", s);
                finish();
            }

        }, this, map);
        HttpManager.getInstance().doHttpDeal(api);
    }
}
