/*
 * Deletes the signed-in user's account in two stages driven by one button. First a verification
 * code is sent to the account's stored phone and checked against the server; after that the same
 * button asks for confirmation and calls the deletion endpoint. changeBtnState records the stage:
 * while it is true the button runs the code check and its enabled state follows whether both
 * fields have text. Once the check succeeds the flag turns false, and later clicks open the
 * confirmation dialog instead. On deletion success the local user is cleared and the home screen
 * starts in a fresh task. Touching outside a focused EditText hides the soft keyboard.
 */
package com.pelnevo.farmer.activity.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.activity.HomeActivity;
import com.pelnevo.farmer.api.safe.CheckCodeApi;
import com.pelnevo.farmer.api.safe.SendPhoneCodeApi;
import com.pelnevo.farmer.api.setting.ClearUserApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;

import java.util.HashMap;

public class ClearUserOrdinaryActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneEt;
    private EditText mCodeEt;

    private TextView mCodeTv;
    private Button sureBtn;
    /**
     * Stays true until the code check succeeds. While it is true the button verifies the code and
     * showNextBtn may toggle it; once it is false the button confirms deletion.
     */
    private boolean changeBtnState = true;

    /**
     * Phone number that the last code was sent to, set only after a send succeeds. It stays null
     * before that, and checkCode refuses to run on null.
     */
    private String codeAccount;

    /**
     * Runs 60 seconds with 1-second ticks, showing the remaining seconds on the code label and
     * keeping the label disabled. onFinish restores the prompt text and re-enables the label.
     */
    private CountDownTimer timer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds the remaining time to whole seconds and subtracts one. For example, a tick
            // with 60,000 ms left shows "59秒", and one with 30,400 ms left shows "29秒".
            int t = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
            String temp = t + "秒";
            mCodeTv.setText(temp);
            mCodeTv.setEnabled(false);
        }

        @Override
        public void onFinish() {
            mCodeTv.setText(R.string.click_to_get);
            mCodeTv.setEnabled(true);
        }
    };
    private ImageView backIv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_user_ordinary);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so its ticks stop updating the label once the activity is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    private void initView() {
        mPhoneEt = findViewById(R.id.et_phone);
        mCodeEt = findViewById(R.id.et_code);
        mCodeTv = findViewById(R.id.tv_code);
        sureBtn = findViewById(R.id.btn);
        backIv = findViewById(R.id.backIv);
    }

    private void initListener() {

        changeBtnState = true;
        backIv.setOnClickListener(this);
        mCodeTv.setOnClickListener(this);
        sureBtn.setOnClickListener(this);

        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers recheck the button from the current text of both fields, not only
                // the one that changed.
                showNextBtn(mPhoneEt.getText().toString(), mCodeEt.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showNextBtn(mPhoneEt.getText().toString(), mCodeEt.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initData() {
        // The stored user's phone is shown locked, so getCode always sends the code to that
        // number.
        mPhoneEt.setEnabled(false);
        mPhoneEt.setText(UserUtils.getInstance().getUser().getPhone());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                this.finish();
                break;
            case R.id.tv_code:
                getCode(mPhoneEt.getText().toString());
                break;
            case R.id.btn:
                // In the first stage the code is checked against codeAccount, the number it was
                // sent to. After a successful check the button instead asks for confirmation
                // before deleting.
                if (changeBtnState) {
                    checkCode(codeAccount, mCodeEt.getText().toString());
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ClearUserOrdinaryActivity.this);
                    builder.setTitle(R.string.gentle_hint);
                    builder.setMessage("您好，账户信息一经注销所有关联数据不可恢复，请谨慎操作。是否确定注销账户信息？");
                    // A null listener means cancel only dismisses the dialog, so no deletion
                    // happens.
                    builder.setNegativeButton(R.string.cancel, null);
                    builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearUser();
                        }
                    });
                    builder.create().show();
                }

                break;
        }
    }


    /**
     * Sends the deletion request with an empty parameter map and a visible progress indicator.
     * getOut runs only from the success callback.
     */
    private void clearUser() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        ClearUserApi clearUserApi = new ClearUserApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.printHttpLog("注销用户接口", s);
                getOut();
            }
        }, this, map);
        clearUserApi.setShowProgress(true);
        clearUserApi.setCancel(false);

        HttpManager.getInstance().doHttpDeal(clearUserApi);
    }

    /**
     * Clears the locally stored user first. The CLEAR_TASK and NEW_TASK flags then remove every
     * activity in the current task, this one included, so back cannot return to this screen.
     */
    public void getOut() {
        UserUtils.getInstance().clearUser();
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * An empty number and a number rejected by Utils.checkPhone each show their own toast and
     * return without any request.
     */
    private void getCode(String phone) {
        if (TextUtils.isEmpty(phone)) {
            //提示输入手机号
            ToastUtils.show(R.string.phone_number_cannot_be_null);
            return;
        } else if (!Utils.checkPhone(phone)) {
            ToastUtils.show(R.string.wronge_phone);
            return;
        }

        sendPhoneCode(phone);

    }

    /**
     * 发送手机验证码
     */
    private void sendPhoneCode(final String phone) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("phone", phone);
        // The area code is the fixed string "0086" for every send.
        param.put("areacode", "0086");

        //开始请求
        SendPhoneCodeApi sendPhoneCodeApi = new SendPhoneCodeApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                LogUtils.printHttpLog("发送手机验证码", o);
                // The number is remembered and the countdown started only on success, so after a
                // failed send the label stays clickable and codeAccount is unchanged.
                codeAccount = phone;
                timer.start();
            }
        }, this, param);
        HttpManager.getInstance().doHttpDeal(sendPhoneCodeApi);
    }

    /**
     * 校验验证码
     */
    private void checkCode(final String account, String code) {

        if (account == null) {
            ToastUtils.show("请先获取验证码");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            //请输入验证码
            ToastUtils.show(R.string.please_enter_the_verification_code);
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("verifi", code);
        param.put("account", account);
        // The server type is "1" when Utils.isNum accepts the account and "2" otherwise.
        if (Utils.isNum(account)) {
            param.put("type", "1");
        } else {
            param.put("type", "2");
        }
        //开始请求
        CheckCodeApi checkCodeApi = new CheckCodeApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                LogUtils.printHttpLog("短信(邮箱)校验验证码", o);
                goNextPage(account);
            }
        }, this, param);
        HttpManager.getInstance().doHttpDeal(checkCodeApi);
    }

    /**
     * Moving to the confirmation stage means showNextBtn ignores later edits, so the button stays
     * enabled with its new text.
     */
    private void goNextPage(String account) {
        //验证码校验成功，按钮改为确认注销
        changeBtnState = false;
        sureBtn.setText("确认注销");
        sureBtn.setEnabled(true);

    }

    /**
     * Only acts in the verification stage. For example, a filled phone with an empty code disables
     * the button, and both fields filled enables it.
     */
    private void showNextBtn(String phone, String code) {
        if (changeBtnState) {
            if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(code)) {
                sureBtn.setEnabled(false);
            } else {
                sureBtn.setEnabled(true);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch-down, hides the keyboard when the focused view is an EditText and the
        // touch lands outside it. The event is always passed on to the normal dispatch afterwards.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isShouldHideKeyboard returns false for a null focus, so v is non-null whenever
            // getWindowToken is called here.
            if (isShouldHideKeyboard(v, event)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(event);
    }

    // 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Builds the field's bounds in window coordinates. For example, a field at (20, 300)
            // sized 400×80 spans x 20 to 420 and y 300 to 380; a touch exactly on an edge counts
            // as outside.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略它
        return false;
    }

    // 获取InputMethodManager，隐藏软键盘
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
