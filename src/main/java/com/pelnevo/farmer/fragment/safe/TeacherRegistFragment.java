/*
 * Registers a school or institution account in steps, driven by an email verification code. The
 * code button validates the email, sends the code and starts a 60-second countdown. codeAccount
 * records the address only after the send request succeeds. The country field opens a city picker
 * whose result fills mCityName and mCityCode. The spinner maps the chosen school type to a code
 * from 1 to 4. Every field change calls showRegisterBtn to toggle the register button. Pressing it
 * runs local checks in checkCode and then chains four requests, each started from the previous
 * one's onNext: code check, phone duplicate check, email duplicate check, then registration. The
 * chain ends by opening RegistSuccessActivity.
 */
package com.pelnevo.farmer.fragment.safe;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.safe.CheckCountryActivity;
import com.pelnevo.farmer.activity.safe.RegistSuccessActivity;
import com.pelnevo.farmer.api.safe.CheckCodeApi;
import com.pelnevo.farmer.api.safe.CheckUserRepeatApi;
import com.pelnevo.farmer.api.safe.RegisterApi;
import com.pelnevo.farmer.api.safe.SendEmailCodeApi;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.Utils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;

/**
 * 机构注册界面
 */
public class TeacherRegistFragment extends Fragment implements View.OnClickListener {

    private Button regist, clickBtn;
    private Spinner spinner;
    /**
     * The country EditText also acts as a click target; its text is set from the picker result in
     * onActivityResult.
     */
    private EditText school, country, name, account, email, code;
    // 城市
    private String mCityName;
    // 学校类型
    private String schoolType;
    // 城市编号
    private String mCityCode;
    // 已发送验证码的邮箱
    private String codeAccount;

    /**
     * The timer runs 60 seconds and ticks each second; the code button stays disabled until
     * onFinish restores its label.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The remaining milliseconds are rounded to whole seconds minus one. For example, the
            // first tick near 60000 ms gives round(60.0) - 1 = 59, shown as "59秒".
            int time = (int) (Math.round(((double) millisUntilFinished) / 1000) - 1);
            clickBtn.setText(time + "秒");
            clickBtn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            clickBtn.setText(R.string.emailsend);
            clickBtn.setEnabled(true);
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regist_teacher, null);
        account = (EditText) view.findViewById(R.id.accountEt);
        school = (EditText) view.findViewById(R.id.schoolEt);
        country = (EditText) view.findViewById(R.id.countryEt);
        name = (EditText) view.findViewById(R.id.nameEt);
        email = (EditText) view.findViewById(R.id.emailEt);
        regist = (Button) view.findViewById(R.id.registBtn);
        spinner = (Spinner) view.findViewById(R.id.spinner);
        clickBtn = (Button) view.findViewById(R.id.clickBtn);
        code = (EditText) view.findViewById(R.id.codeEt);
        initListener();
        return view;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled so that its ticks stop touching clickBtn after the fragment is
        // destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    /**
     * 初始化点击监听
     */
    private void initListener() {
        regist.setOnClickListener(this);
        clickBtn.setOnClickListener(this);
        country.setOnClickListener(this);
        //学校类型下拉列表
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label is looked up in R.array.schoolType by position. Chinese and English
                // labels are both matched, so the code is the same in either locale; for example,
                // "University" or "大学" gives "3".
                String[] string = getResources().getStringArray(R.array.schoolType);
                if (string[position].equals("小学") || string[position].equals("Primary school")) {
                    schoolType = "1";
                } else if (string[position].equals("中学") || string[position].equals("Middle school")) {
                    schoolType = "2";
                } else if (string[position].equals("大学") || string[position].equals("University")) {
                    schoolType = "3";
                } else if (string[position].equals("教育机构") || string[position].equals("Educational institution")) {
                    schoolType = "4";
                } else {
                    // Any other label, such as a placeholder entry, clears the type, which keeps
                    // the register button disabled.
                    schoolType = null;
                }
                // 显示注册按钮状态
                showRegisterBtn(school.getText().toString(), schoolType, country.getText().toString(), name.getText().toString(),
                        account.getText().toString(), email.getText().toString(), code.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // 学校 监听
        school.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 显示注册按钮状态
                showRegisterBtn(school.getText().toString(), schoolType, country.getText().toString(), name.getText().toString(),
                        account.getText().toString(), email.getText().toString(), code.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // 国家监听
        country.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 显示注册按钮状态
                showRegisterBtn(school.getText().toString(), schoolType, country.getText().toString(), name.getText().toString(),
                        account.getText().toString(), email.getText().toString(), code.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //姓名监听
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 显示注册按钮状态
                showRegisterBtn(school.getText().toString(), schoolType, country.getText().toString(), name.getText().toString(),
                        account.getText().toString(), email.getText().toString(), code.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //电话监听
        account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 显示注册按钮状态
                showRegisterBtn(school.getText().toString(), schoolType, country.getText().toString(), name.getText().toString(),
                        account.getText().toString(), email.getText().toString(), code.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //邮箱监听
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 显示注册按钮状态
                showRegisterBtn(school.getText().toString(), schoolType, country.getText().toString(), name.getText().toString(),
                        account.getText().toString(), email.getText().toString(), code.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //验证码监听
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 显示注册按钮状态
                showRegisterBtn(school.getText().toString(), schoolType, country.getText().toString(), name.getText().toString(),
                        account.getText().toString(), email.getText().toString(), code.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.countryEt:
                Intent intent = new Intent(getActivity(), CheckCountryActivity.class);
                intent.putExtra("where", "CITY");
                // Request code 0 is the only one onActivityResult handles, where it reads
                // city_name and city_code.
                startActivityForResult(intent, 0);
                break;
            case R.id.clickBtn:
                // The email is read from the field at click time; codeAccount is updated later,
                // only once the send request succeeds.
                getCode(email.getText().toString());
                break;
            case R.id.registBtn:
                // codeAccount is passed, not the current email field, so the verified address is
                // the one the code went to.
                checkCode(codeAccount, school.getText().toString(), schoolType, country.getText().toString(), name.getText().toString(), account.getText().toString(),
                        email.getText().toString(), code.getText().toString());
                break;
        }
    }

    /**
     * 获取邮箱验证码
     */
    private void getCode(String email) {
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(R.string.email_address_cannot_be_null);
            return;
        }
        if (!Utils.checkEmail(email)) {
            ToastUtils.show(R.string.wrong_email_format_re_enter_please);
            return;
        }
        sendEmailCode(email);

        // The countdown starts as soon as the request is queued, without waiting for its response,
        // so the button locks for 60 seconds even if sending fails.
        timer.start();

    }

    /**
     * 发送邮箱验证码
     */
    private void sendEmailCode(final String email) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);

        SendEmailCodeApi sendEmailCodeApi = new SendEmailCodeApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("发送邮箱验证码", s);
                // The address is captured only on success, which unblocks checkCode.
                codeAccount = email;
            }
        }, (RxAppCompatActivity) getActivity(), params);
        HttpManager.getInstance().doHttpDeal(sendEmailCodeApi);
    }

    /**
     * 监测邮箱验证码是否正确
     */
    private void checkCode(String account, String schoolName, String schoolType,
                           String cityName, String name, String phone,
                           String email, String verifyCode) {
        // Checks run in a fixed order and stop at the first failure with a toast. The school name
        // may have at most 20 characters and the applicant name at most 12; for example, a
        // 21-character school name stops here before any request is sent.
        if (account == null) {
            ToastUtils.show("请先获取验证码");
            return;
        }
        if (TextUtils.isEmpty(schoolName)) {
            ToastUtils.show("请输入学校或机构名称");
            return;
        }
        if (schoolName.length() > 20) {
            ToastUtils.show("学校或机构名称不能超过20个字符");
            return;
        }
        if (schoolType == null) {
            ToastUtils.show("请选择学校类型");
            return;
        }
        // Typed text alone is not enough: mCityName is set only by the picker result, so a city
        // must have been chosen there.
        if (TextUtils.isEmpty(cityName) || mCityName == null) {
            ToastUtils.show("请选择所在城市");
            return;
        }
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(R.string.name_of_applicant_cannot_be_null);
            return;
        }
        if (name.length() > 12) {
            ToastUtils.show("申请人姓名不能超过12个字符");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(R.string.phone_number_cannot_be_null);
            return;
        }
        if (!Utils.checkPhone(phone)) {
            ToastUtils.show(R.string.wronge_phone);
            return;
        }
        if (TextUtils.isEmpty(email)) {
            ToastUtils.show(R.string.email_address_cannot_be_null);
            return;
        }
        if (!Utils.checkEmail(email)) {
            ToastUtils.show(R.string.wrong_email_format_re_enter_please);
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.show(R.string.please_enter_the_verification_code);
            return;
        }
        // Only after every local check passes does the network chain start.
        validateCodeWeb(account, schoolName, schoolType, cityName, name, phone, email, verifyCode);
    }

    /**
     * 学校用户认证邮箱，验证邮箱验证码是否正确
     */
    public void validateCodeWeb(final String account, final String schoolName, final String schoolType,
                                final String cityName, final String name, final String phone,
                                final String email, String verifyCode) {
        HashMap<String, Object> params = new HashMap<>();
        // The code is checked against account (the address it was sent to), with type "2".
        params.put("account", account);
        params.put("verifi", verifyCode);
        params.put("type", "2");

        CheckCodeApi checkCodeApi = new CheckCodeApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("邮箱校验验证码", s);
                // account is forwarded into the email slot of the next steps, so the text in the
                // email field never reaches the server after this point.
                surePhoneWeb(schoolName, schoolType, cityName, name, phone, account);
            }
        }, (RxAppCompatActivity) getActivity(), params);
        HttpManager.getInstance().doHttpDeal(checkCodeApi);
    }

    /**
     * 学校用户注册，确认手机号是否注册过
     */
    public void surePhoneWeb(final String schoolName, final String schoolType,
                             final String cityName, final String name, final String phone, final String email) {
        HashMap<String, Object> params = new HashMap<>();
        // The phone number is checked as userType 1; the next step runs only from this onNext.
        params.put("userName", phone);
        params.put("userType", "1");

        CheckUserRepeatApi checkUserRepeatApi = new CheckUserRepeatApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("确认手机号是否注册过", s);
                sureEmailWeb(schoolName, schoolType, cityName, name, phone, email);
            }
        }, (RxAppCompatActivity) getActivity(), params);
        HttpManager.getInstance().doHttpDeal(checkUserRepeatApi);
    }

    /**
     * 学校用户注册，确认邮箱是否注册过
     */
    public void sureEmailWeb(final String schoolName, final String schoolType,
                             final String cityName, final String name, final String phone, final String email) {
        HashMap<String, Object> params = new HashMap<>();
        // The same duplicate check is repeated for the email as userType 2 before registration is
        // attempted.
        params.put("userName", email);
        params.put("userType", "2");

        CheckUserRepeatApi checkUserRepeatApi = new CheckUserRepeatApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("确认邮箱是否注册过", s);
                registWeb(schoolName, schoolType, cityName, name, phone, email);
            }
        }, (RxAppCompatActivity) getActivity(), params);
        HttpManager.getInstance().doHttpDeal(checkUserRepeatApi);
    }

    /**
     * 学校用户注册
     */
    private void registWeb(String schoolName, String schoolType, String cityName,
                           String name, String phone, String email) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "1");
        // The account is registered as userType 3 with an empty password and fixed defaults for
        // birthday, area code and learnChNum.
        params.put("userType", "3");
        params.put("phone", phone);
        params.put("email", email);
        params.put("password", "");
        params.put("birthday", "1990-01-01");
        params.put("areacode", "0086");
        // mCityCode may be null if the picker returned no code, in which case an empty string is
        // sent.
        params.put("country", mCityCode == null ? "" : mCityCode);
        params.put("countryName", cityName);
        params.put("school", schoolName);
        params.put("name", name);
        params.put("schoolType", schoolType);
        params.put("learnChNum", "0");
        params.put("device", "android");
        params.put("system", "0");
        params.put("version", "1.0.2.1");

        RegisterApi registerApi = new RegisterApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("机构用户注册", s);
                Intent intent = new Intent(getActivity(), RegistSuccessActivity.class);
                // The extra where=teacher is passed so RegistSuccessActivity receives which
                // registration flow finished.
                intent.putExtra("where", "teacher");
                startActivity(intent);
            }
        }, (RxAppCompatActivity) getActivity(), params);
        HttpManager.getInstance().doHttpDeal(registerApi);
    }

    /**
     * 设置注册按钮是否可以点击
     */
    private void showRegisterBtn(String school, String schoolType,
                                 String country, String name, String account, String email, String code) {
        // All seven values must be present for the button to enable; the email is checked here,
        // but checkCode still registers codeAccount.
        if (!TextUtils.isEmpty(school) && schoolType != null && !TextUtils.isEmpty(country)
                && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(account)
                && !TextUtils.isEmpty(email) && !TextUtils.isEmpty(code)) {
            regist.setEnabled(true);
        } else {
            regist.setEnabled(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker normally returns no data, and the method returns early in that case,
        // leaving the previous city unchanged.
        if (data == null) {
            return;
        } else {
            switch (requestCode) {
                case 0:
                    mCityName = data.getStringExtra("city_name");
                    mCityCode = data.getStringExtra("city_code");
                    // The field text changes only when a name came back, yet mCityCode is
                    // overwritten either way, even with null.
                    if (mCityName != null)
                        country.setText(mCityName);
                    break;
                default:
                    break;
            }
        }
    }
}
