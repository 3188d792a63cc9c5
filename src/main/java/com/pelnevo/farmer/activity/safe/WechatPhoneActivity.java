/*
 * Binds a phone number or email to a WeChat identity and registers the account through three
 * server calls. The caller passes the WeChat unionid, nickname, avatar URL and sex as extras;
 * without a unionid the activity finishes at once. Tapping the code button validates the typed
 * account, sends a phone or email code and starts a sixty-second lockout, and a successful send
 * records that account in codeAccount. Tapping register with the agreement box ticked checks the
 * entered code against codeAccount, and on success WechatLogin submits the registration, stores
 * the returned token and user, and restarts the app at the home screen.
 */
package com.pelnevo.farmer.activity.safe;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.api.safe.CheckCodeApi;
import com.pelnevo.farmer.api.safe.RegisterWeChatApi;
import com.pelnevo.farmer.api.safe.SendEmailCodeApi;
import com.pelnevo.farmer.api.safe.SendPhoneCodeApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;

import java.util.HashMap;

public class WechatPhoneActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Copied from the launching intent in initData and sent in WechatLogin, with nulls replaced by
     * empty strings for name and avatar.
     */
    private String unionId,weChat_Name,weChat_HeadUrl;
    /**
     * Defaults to 1 when the extra is missing; WechatLogin sends it minus one.
     */
    private int weChat_Sex;
    private Button clickBtn,registBtn;
    private RelativeLayout mCheckBtn;
    private EditText account,code;
    private CheckBox check;
    /**
     * Sixty-second lockout for the code button; getCode starts it right after issuing the request,
     * whether or not the send later succeeds.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // The first tick near 60000 ms rounds to 60 and shows "59秒"; the button stays disabled
            // until onFinish restores its label.
            int time = (int)(Math.round(millisUntilFinished/1000D)-1);
            clickBtn.setText(time + "秒");
            clickBtn.setEnabled(false);
        }

        @Override
        public void onFinish() {
            clickBtn.setText(R.string.click_to_get);
            clickBtn.setEnabled(true);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_phone);
        StatusBarUtil.setStatusBarColor(this, getResources().
                getColor(R.color.homeyes));//修改状态栏颜色
        initView();
        initData();
    }


    @Override
    public void onDestroy() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void initView(){
        ImageView backIv = findViewById(R.id.backIv);
        ImageView searchIv = findViewById(R.id.searchIv);
        TextView nameTv = findViewById(R.id.nameTv);
        nameTv.setText("绑定手机号");
        searchIv.setVisibility(View.GONE);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        check = findViewById(R.id.check);
        mCheckBtn = findViewById(R.id.rl_check);
        registBtn = findViewById(R.id.registBtn);
        clickBtn = findViewById(R.id.clickBtn);
        account = findViewById(R.id.accountEt);
        code = findViewById(R.id.codeEt);
    }

    private void initData(){
        unionId = getIntent().getStringExtra("unionid");
        weChat_Name = getIntent().getStringExtra("nickname");
        weChat_HeadUrl = getIntent().getStringExtra("headimgurl");
        weChat_Sex = getIntent().getIntExtra("sex",1);
        // Without a unionid none of the listeners are attached, so the buttons do nothing before
        // finish takes effect.
        if(TextUtils.isEmpty(unionId)){
            ToastUtils.show("unionId not exist!");
            finish();
        }else{
            clickBtn.setOnClickListener(this);
            registBtn.setOnClickListener(this);
            mCheckBtn.setOnClickListener(this);

            account.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Both watchers recompute from both fields, so the register button is enabled
                    // only while account and code are both non-empty.
                    showRegisterBtn(account.getText().toString(),code.getText().toString());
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

                    showRegisterBtn(account.getText().toString(),code.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }
    /**
     * Account the last successful code request went to; stays null until a send succeeds.
     * Registration verifies against this value, not the current text, so editing the account field
     * after sending does not change what is checked.
     */
    private String codeAccount;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clickBtn:
                getCode(account.getText().toString());
                break;
            case R.id.rl_check:
                // The row acts as a larger tap target that flips the agreement checkbox.
                if(check.isChecked()){
                    check.setChecked(false);
                }else{
                    check.setChecked(true);
                }
                break;
            case R.id.registBtn:
                if(check.isChecked()){
                    // Passes codeAccount, so tapping register before any code was sent is stopped
                    // by the null check in checkCode.
                    checkCode(codeAccount,code.getText().toString());
                }else{
                    ToastUtils.show(R.string.agree);
                }
                break;
        }
    }

    private void getCode(String account) {
        // All-digit input is treated as a phone number and anything else as an email; each must
        // pass its own format check before any code is sent.
        if (Utils.isNum(account)) {
            if (!Utils.checkPhone(account)) {
                ToastUtils.show(R.string.wronge_phone);
                return;
            }
        } else {
            boolean isEmail = Utils.checkEmail(account);
            if (!isEmail) {
                ToastUtils.show(R.string.wrong_email_format_re_enter_please);
                return;
            }
        }

        // Repeats the digit test to route to the matching sender; either way the lockout timer
        // starts.
        if (Utils.isNum(account)) {
            sendPhoneCode(account);
            timer.start();
        } else {
            sendEmailCode(account);
            timer.start();
        }
    }

    public void sendPhoneCode(final String phone){
        HashMap<String,Object> serviceParams = new HashMap<>();
        serviceParams.put("phone",phone);
        // The area code is a constant and is not taken from user input.
        serviceParams.put("areacode","0086");
        SendPhoneCodeApi sendPhoneCodeApi = new SendPhoneCodeApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String str) {
                LogUtils.printHttpLog("发送手机验证码",str);
                // Recorded only on success, which is what later lets checkCode proceed.
                codeAccount = phone;
            }
        }, this, serviceParams);
        HttpManager.getInstance().doHttpDeal(sendPhoneCodeApi);
    }

    private void sendEmailCode(final String email){
        HashMap<String,Object> serviceParams = new HashMap<>();
        serviceParams.put("email",email);
        SendEmailCodeApi sendEmailCodeApi = new SendEmailCodeApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String str) {
                LogUtils.printHttpLog("发送邮箱验证码",str);
                codeAccount = email;
            }
        }, this, serviceParams);
        HttpManager.getInstance().doHttpDeal(sendEmailCodeApi);
    }

    private void checkCode(final String account,String verifyCode) {
        if (account == null) {
            ToastUtils.show("请先获取验证码");
            return;
        }
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.show(R.string.please_enter_the_verification_code);
            return;
        }
        validateCodeWeb(account,verifyCode);
    }

    public void validateCodeWeb(final String account, String verifyCode){
        HashMap<String,Object> serviceParams = new HashMap<>();
        serviceParams.put("account",account);
        serviceParams.put("verifi",verifyCode);
        // type is "1" for an all-digit account and "2" otherwise, matching the routing in getCode;
        // WechatLogin applies the same rule.
        if(Utils.isNum(account)){
            serviceParams.put("type","1");
        }else {
            serviceParams.put("type","2");
        }
        CheckCodeApi checkCodeApi = new CheckCodeApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String string) {
                LogUtils.printHttpLog("短信(邮箱)校验验证码",string);
                // Registration starts only after the server accepts the code.
                WechatLogin(account);
            }
        }, this, serviceParams);
        HttpManager.getInstance().doHttpDeal(checkCodeApi);
    }


    public void WechatLogin(final String account){
        HashMap serviceParams =new HashMap<>();
        serviceParams.put("password","");
        serviceParams.put("unionid",unionId);
        serviceParams.put("headimgurl",weChat_HeadUrl == null?"":weChat_HeadUrl);
        serviceParams.put("nickname",weChat_Name == null?"":weChat_Name);
        // The WeChat sex value is shifted down by one before sending, so the default of 1 becomes
        // "0".
        serviceParams.put("sex",""+(weChat_Sex - 1));
        serviceParams.put("areacode","0086");
        if(Utils.isNum(account)){
            serviceParams.put("phone",account);
            serviceParams.put("email","");
            serviceParams.put("type","1");
        }else {
            serviceParams.put("phone","");
            serviceParams.put("email",account);
            serviceParams.put("type","2");
        }
        //其他参数默认值
        serviceParams.put("country","");
        serviceParams.put("countryName","");
        serviceParams.put("birthday","1990-01-01");
        serviceParams.put("device","android");
        serviceParams.put("system","0");
        serviceParams.put("version","1.0.2.1");

        RegisterWeChatApi regeditApi = new RegisterWeChatApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String string) {
                LogUtils.printHttpLog("用户微信注册",string);
                // The response is read as a JSON array whose first element holds a token string
                // and a user object; an empty array or a missing key makes these lookups throw
                // inside the callback.
                JsonObject jo = new Gson().fromJson(string, JsonArray.class).get(0).getAsJsonObject();
                String token = jo.get("token").getAsString();
                UserBean user = new Gson().fromJson(jo.get("user"),UserBean.class);
                // The token is saved through SPUtils under "sp_token" and the parsed user goes to
                // the UserUtils singleton before the home screen opens.
                SPUtils.putString(WechatPhoneActivity.this, "sp_token", token);
                UserUtils.getInstance().setUser(user);
                Intent intent = new Intent(WechatPhoneActivity.this,HomeActivity.class);
                // NEW_TASK with CLEAR_TASK removes this activity and everything below it, so back
                // from the home screen does not return to registration.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        },this,serviceParams);
        HttpManager.getInstance().doHttpDeal(regeditApi);
    }

    private void showRegisterBtn(String account,String code){
        if(TextUtils.isEmpty(account)||TextUtils.isEmpty(code)){
            registBtn.setEnabled(false);
        }else{
            registBtn.setEnabled(true);
        }
    }
}
