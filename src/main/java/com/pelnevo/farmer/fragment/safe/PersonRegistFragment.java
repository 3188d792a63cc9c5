/*
 * Runs personal-account registration by phone number or email with a verification code. A code
 * request first checks the account against the user-repeat endpoint, then sends an SMS or email
 * code, and a 60-second CountDownTimer locks the code button meanwhile. Registering validates the
 * password fields locally and then chains three requests, each issued only from the previous one's
 * onNext: a uniqueness check, a code check and account creation, which ends at
 * RegistSuccessActivity. The codeAccount field links the two flows, since it is set only after a
 * code is sent and it is what registration submits as the account.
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
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.safe.RegistSuccessActivity;
import com.pelnevo.farmer.api.safe.CheckCodeApi;
import com.pelnevo.farmer.api.safe.CheckUserRepeatApi;
import com.pelnevo.farmer.api.safe.LoginApi;
import com.pelnevo.farmer.api.safe.RegisterApi;
import com.pelnevo.farmer.api.safe.SendEmailCodeApi;
import com.pelnevo.farmer.api.safe.SendPhoneCodeApi;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;

public class PersonRegistFragment extends Fragment implements View.OnClickListener {
    private EditText phone;
    private EditText password;
    private EditText sure;
    private EditText code;
    private Button clickBtn;
    private Button regist;
    /**
     * Stays null until a send-code request succeeds, and checkCode refuses to proceed while it is
     * null.
     */
    private String codeAccount; //验证码接收人（手机或邮箱）

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_regist_person, container, false);
        phone = view.findViewById(R.id.accountEt);
        password = view.findViewById(R.id.passwordEt);
        sure = view.findViewById(R.id.sureEt);
        code = view.findViewById(R.id.codeEt);
        clickBtn = view.findViewById(R.id.clickBtn);
        regist = view.findViewById(R.id.registBtn);
        // Listeners are attached only after every view is found, since each watcher reads all four
        // EditTexts.
        initListener();
        return view;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops pending ticks that would touch clickBtn. Nulling the field makes the
        // timer.start calls in later network callbacks skip.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void initListener() {
        clickBtn.setOnClickListener(this);
        regist.setOnClickListener(this);
        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every watcher passes phone, password, confirmation and code in that same order,
                // so an edit to any one field re-evaluates the whole form.
                showRegisterBtn(phone.getText().toString(), password.getText().toString(), sure.getText().toString(), code.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showRegisterBtn(phone.getText().toString(), password.getText().toString(), sure.getText().toString(), code.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sure.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showRegisterBtn(phone.getText().toString(), password.getText().toString(), sure.getText().toString(), code.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showRegisterBtn(phone.getText().toString(), password.getText().toString(), sure.getText().toString(), code.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.clickBtn) {
            getCode(phone.getText().toString());
        } else if (v.getId() == R.id.registBtn) {
            // Registration submits codeAccount rather than the current phone field text, so edits
            // made after the code was sent do not change the registered account.
            checkCode(codeAccount, code.getText().toString(), password.getText().toString(), sure.getText().toString());
        }
    }

    /**
     * Digit-only input must pass checkPhone, and anything else must pass checkEmail; for example,
     * "12ab" is judged as an email and rejected with the email toast. isNum is evaluated a second
     * time to pick the phone or email path.
     */
    private void getCode(String inputStr) {
        if (Utils.isNum(inputStr)) {
            if (!Utils.checkPhone(inputStr)) {
                ToastUtils.show(R.string.wronge_phone);
                return;
            }
        } else if (!Utils.checkEmail(inputStr)) {
            ToastUtils.show(R.string.wrong_email_format_re_enter_please);
            return;
        }
        if (Utils.isNum(inputStr)) {
            surePhoneWeb(inputStr);
        } else {
            sureEmailWeb(inputStr);
        }
    }

    /**
     * userType 1 marks a phone lookup, matching the digit-only branch used later in sureWeb.
     */
    public void surePhoneWeb(final String phone) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", phone);
        map.put("userType", "1");
        CheckUserRepeatApi registApi = new CheckUserRepeatApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("确认手机号是否注册过", result);
                sendPhoneCode(phone);
                // The countdown starts as soon as the send request is issued, without waiting for
                // it to succeed. The null check covers a fragment that has already been destroyed.
                if (timer != null) {
                    timer.start();
                }
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(registApi);
    }

    /**
     * Mirrors surePhoneWeb, but uses userType 2 and the email code endpoint.
     */
    public void sureEmailWeb(final String email) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userName", email);
        map.put("userType", "2");
        CheckUserRepeatApi registApi = new CheckUserRepeatApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("确认邮箱是否注册过", result);
                sendEmailCode(email);
                if (timer != null) {
                    timer.start();
                }
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(registApi);
    }

    private void sendPhoneCode(final String phone) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        // The area code is always 0086, whatever number was entered.
        map.put("areacode", "0086");
        SendPhoneCodeApi codeApi = new SendPhoneCodeApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("发送手机验证码", result);
                // codeAccount is recorded only on success, which is what later lets checkCode go
                // past its first test.
                codeAccount = phone;
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(codeApi);
    }

    private void sendEmailCode(final String email) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("email", email);
        SendEmailCodeApi codeApi = new SendEmailCodeApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("发送邮箱验证码", result);
                // Same rule as the phone path, so a later code request overwrites codeAccount with
                // whichever account was sent a code last.
                codeAccount = email;
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(codeApi);
    }

    /**
     * Built by a field initializer, so it exists from construction. It spans 60000 ms with a tick
     * every 1000 ms and keeps clickBtn disabled on each tick.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds to whole seconds and then subtracts one. For example, a first tick at 59990
            // ms gives round(59.99)=60 and shows 59, and a tick near 1000 ms shows 0 before
            // onFinish restores the button.
            int secondsLeft = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
            clickBtn.setText(secondsLeft + "秒");
            clickBtn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            clickBtn.setText(R.string.click_to_get);
            clickBtn.setEnabled(true);
        }
    };

    /**
     * Checks run in a fixed order and stop at the first failure: a code must have been sent, then
     * the password must be present and valid, the confirmation present and valid, the two equal,
     * and a code entered. Only then does the network chain start.
     */
    private void checkCode(final String account, final String code, final String password, String sure) {
        if (account == null) {
            ToastUtils.show("请先获取验证码");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show("请输入登录密码");
            return;
        }
        if (!Utils.checkPassword(password)) {
            ToastUtils.show(R.string.password_enter);
            return;
        }
        if (TextUtils.isEmpty(sure)) {
            ToastUtils.show("请输入确认密码");
            return;
        }
        if (!Utils.checkPassword(sure)) {
            ToastUtils.show(R.string.password_enter);
            return;
        }
        if (!password.equals(sure)) {
            ToastUtils.show(R.string.two_password);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(R.string.please_enter_the_verification_code);
            return;
        }
        sureWeb(account, password, code);
    }

    /**
     * userType follows isNum on the account, giving 1 for a digit-only phone account and 2 for an
     * email, which matches the split in getCode.
     */
    public void sureWeb(final String account, final String password, final String code) {
        HashMap<String, Object> map = new HashMap<>();
        if (Utils.isNum(account)) {
            map.put("userType", "1");
        } else {
            map.put("userType", "2");
        }
        map.put("userName", account);
        CheckUserRepeatApi userRepeatApi = new CheckUserRepeatApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("验证用户名唯一性", result);
                // Code validation is issued only after the uniqueness check returns through
                // onNext.
                validateCodeWeb(account, password, code);
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(userRepeatApi);
    }

    public void validateCodeWeb(final String account, final String password, String code) {
        HashMap<String, Object> mCodeMap = new HashMap<>();
        mCodeMap.put("account", account);
        mCodeMap.put("verifi", code);
        // type follows the same digit-only rule as userType in sureWeb.
        if (Utils.isNum(account)) {
            mCodeMap.put("type", "1");
        } else {
            mCodeMap.put("type", "2");
        }
        CheckCodeApi codeApi = new CheckCodeApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("短信(邮箱)校验验证码", result);
                // Account creation is reached only after the server accepts the code.
                registWeb(account, password);
            }
        }, (RxAppCompatActivity) getActivity(), mCodeMap);
        HttpManager.getInstance().doHttpDeal(codeApi);
    }

    /**
     * Fills exactly one of phone and email from the account, leaves the other as an empty string,
     * and sets type 1 or 2 to match. Birthday, area code, the country fields and the client fields
     * are fixed values.
     */
    public void registWeb(final String account, final String inputPassword) {
        HashMap<String, Object> mRegistMap = new HashMap<>();
        if (Utils.isNum(account)) {
            mRegistMap.put("phone", account);
            mRegistMap.put("email", "");
            mRegistMap.put("type", "1");
        } else {
            mRegistMap.put("phone", "");
            mRegistMap.put("email", account);
            mRegistMap.put("type", "2");
        }
        mRegistMap.put("password", inputPassword);
        mRegistMap.put("userType", "1");
        mRegistMap.put("birthday", "1990-01-01");
        mRegistMap.put("areacode", "0086");
        mRegistMap.put("country", "");
        mRegistMap.put("countryName", "");
        mRegistMap.put("device", "android");
        mRegistMap.put("system", "0");
        mRegistMap.put("version", "1.0.2.1");
        RegisterApi registApi = new RegisterApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("个人用户注册", result);
                // On success the user is sent to RegistSuccessActivity; this path stores no token
                // or user.
                Intent intent = new Intent(getActivity(), RegistSuccessActivity.class);
                startActivity(intent);
            }
        }, (RxAppCompatActivity) getActivity(), mRegistMap);
        HttpManager.getInstance().doHttpDeal(registApi);
    }

    /**
     * Logs in with the given credentials, stores the returned token under sp_token and the user on
     * UserUtils, then opens RegistSuccessActivity. It reads the same array-first-object response
     * as the login screen, and it sends userType 1 or 2 by isNum only.
     */
    private void login(final String account, final String inputPassword) {
        HashMap<String, Object> map = new HashMap<>();
        if (Utils.isNum(account)) {
            map.put("userType", "1");
        } else {
            map.put("userType", "2");
        }
        map.put("user", account);
        map.put("password", inputPassword);
        map.put("type", "2");
        map.put("accountType", "0");
        map.put("city", Constant.GPS_CITY);
        map.put("device", "android");
        map.put("system", "0");
        map.put("version", "1.0.2.1");
        LoginApi registApi = new LoginApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("个人或机构用户登录", result);
                JsonArray array = new Gson().fromJson(result, JsonArray.class);
                JsonObject mJsonObject = array.get(0).getAsJsonObject();
                String token = mJsonObject.get("token").getAsString();
                UserBean userBean = new Gson().fromJson(mJsonObject.get("user"), UserBean.class);
                SPUtils.putString(getActivity(), "sp_token", token);
                UserUtils.getInstance().setUser(userBean);
                Intent intent = new Intent(getActivity(), RegistSuccessActivity.class);
                startActivity(intent);
            }
        }, (RxAppCompatActivity) getActivity(), map);
        HttpManager.getInstance().doHttpDeal(registApi);
    }

    /**
     * Receives phone, password, confirmation and code in that order from the watchers. It enables
     * the register button only when all four are non-empty.
     */
    private void showRegisterBtn(String inputCode, String inputPhone, String verCode, String pwd) {
        if (TextUtils.isEmpty(inputCode) || TextUtils.isEmpty(inputPhone) || TextUtils.isEmpty(verCode) || TextUtils.isEmpty(pwd)) {
            regist.setEnabled(false);
        } else {
            regist.setEnabled(true);
        }
    }
}
