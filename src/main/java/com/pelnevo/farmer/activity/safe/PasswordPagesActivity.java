/*
 * Runs one verification screen whose layout and next step depend on the integer "type" extra:
 * changing the password, changing or binding an email or phone, or recovering a forgotten
 * password. initData chooses which account fields show and whether they can be edited, and sets
 * index (0 for phone, 1 for email). The tab buttons, the text watchers and getCode all read index.
 * Tapping the code label checks the chosen account and asks the server to send a code. Only when
 * that send succeeds is the account stored in codeAccount and the 60-second countdown started. The
 * confirm button sends codeAccount with the typed code, and a passing check leads to goNextPage,
 * which either opens a step screen or first binds the new account.
 */
package com.pelnevo.farmer.activity.safe;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.safe.CheckCodeApi;
import com.pelnevo.farmer.api.safe.ModifyPhoneOrEmailApi;
import com.pelnevo.farmer.api.safe.SendEmailCodeApi;
import com.pelnevo.farmer.api.safe.SendPhoneCodeApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.event.UserRefreshEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class PasswordPagesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These are the values expected in the "type" extra. initData handles 0 to 3, so any other
     * value, including 4, shows a toast and closes the screen.
     */
    public static final int PAGE_PASSWORD = 0;
    public static final int PAGE_EMAIL = 1;
    public static final int PAGE_PHONE = 2;
    public static final int PAGE_FORGET = 3;
    public static final int PAGE_PAY = 4;

    private EditText mPhoneEt;
    private EditText mEmailEt;
    private EditText mCodeEt;
    private TextView mCodeTv;
    private ImageView backIv;
    private Button oneBtn;
    private Button twoBtn;
    private TextView mPhoneCode;
    private View mPhoneCodeLine;
    private View mPhoneLine;
    private View mEmailLine;
    private View mTabEmailLine;
    private View mTabPhoneLine;
    private LinearLayout group;
    private TextView mTitleTv;
    private Button sureBtn;
    private ImageView mPhoneIv;

    /**
     * Overwritten in onCreate from the "type" extra. It becomes -1 when the extra is absent, and
     * initData treats that as unknown.
     */
    private int pageCode = PAGE_PASSWORD;
    /**
     * Holds the account the last code was sent to, and stays null until a send succeeds; checkCode
     * refuses to run while it is null. Verification uses this value rather than the current field
     * text, so editing a field after sending does not change which account is checked.
     */
    private String codeAccount;
    /**
     * Selected account kind: 0 means phone, 1 means email. It starts at 0 and is changed by
     * initData and the two tab buttons.
     */
    private int index;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_pages);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.homeyes));
        pageCode = getIntent().getIntExtra("type", -1);
        // initView must run first because initListener and initData use the view fields it fills.
        // Listeners are attached before initData calls setText, so those calls already re-evaluate
        // the confirm button.
        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // timer is created as a field initializer, so it is non-null here unless already cleared.
        // Cancelling stops pending ticks from writing to mCodeTv after the screen is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void initView() {
        mPhoneIv = (ImageView) findViewById(R.id.iv_phone);
        mPhoneCode = (TextView) findViewById(R.id.tv_phone_code);
        mPhoneEt = (EditText) findViewById(R.id.et_phone);
        mEmailEt = (EditText) findViewById(R.id.et_email);
        mPhoneCodeLine = findViewById(R.id.v_phone_code_line);
        mEmailLine = findViewById(R.id.v_email_line);
        mPhoneLine = findViewById(R.id.v_phone_line);
        mTabPhoneLine = findViewById(R.id.v_tab_phone);
        mTabEmailLine = findViewById(R.id.v_tab_email);

        mCodeEt = (EditText) findViewById(R.id.et_code);
        mCodeTv = (TextView) findViewById(R.id.tv_code);
        oneBtn = (Button) findViewById(R.id.oneBtn);
        twoBtn = (Button) findViewById(R.id.twoBtn);
        sureBtn = (Button) findViewById(R.id.btn);
        group = (LinearLayout) findViewById(R.id.group);
        mTitleTv = (TextView) findViewById(R.id.name);
        backIv = (ImageView) findViewById(R.id.backIv);
    }

    private void initListener() {
        backIv.setOnClickListener(this);
        oneBtn.setOnClickListener(this);
        twoBtn.setOnClickListener(this);
        sureBtn.setOnClickListener(this);
        mCodeTv.setOnClickListener(this);
        // The phone watcher always tests the phone field, whichever tab is active; the email
        // watcher below does the same for the email field.
        mPhoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showNextBtn(mPhoneEt.getText().toString(), mCodeEt.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mEmailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showNextBtn(mEmailEt.getText().toString(), mCodeEt.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mCodeEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code field belongs to neither account field, so it follows index to pair the
                // code with the visible account.
                if (index == 0) {
                    showNextBtn(mPhoneEt.getText().toString(), mCodeEt.getText().toString());
                } else if (index == 1) {
                    showNextBtn(mEmailEt.getText().toString(), mCodeEt.getText().toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initData() {
        // With both phone and email known, the tab group is shown and both fields are filled but
        // locked, so the code can only go to an existing account. With only a phone, the phone
        // layout stays and index stays 0. Otherwise the email row replaces the phone rows and
        // index becomes 1.
        if (pageCode == PAGE_PASSWORD) {
            mTitleTv.setText(R.string.pass);
            mPhoneEt.setEnabled(false);
            mEmailEt.setEnabled(false);
            String phone = UserUtils.getInstance().getUser().getPhone();
            String email = UserUtils.getInstance().getUser().getEmail();
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email)) {
                group.setVisibility(View.VISIBLE);
                mPhoneEt.setText(phone);
                mEmailEt.setText(email);
            } else if (!TextUtils.isEmpty(phone)) {
                mPhoneEt.setText(phone);
            } else {
                mPhoneIv.setImageResource(R.mipmap.registemail);
                mPhoneCode.setVisibility(View.GONE);
                mPhoneCodeLine.setVisibility(View.GONE);
                mPhoneEt.setVisibility(View.GONE);
                mPhoneLine.setVisibility(View.GONE);
                mEmailEt.setVisibility(View.VISIBLE);
                mEmailLine.setVisibility(View.VISIBLE);
                mEmailEt.setText(email);
                index = 1;
            }
        } else if (pageCode == PAGE_EMAIL) {
            // For email, an empty stored email switches to the email layout with an editable field
            // for a new address, which goNextPage later binds. A stored email on its own is shown
            // locked. When both are known, the screen behaves like the password page but shows the
            // email title.
            String phone = UserUtils.getInstance().getUser().getPhone();
            String email = UserUtils.getInstance().getUser().getEmail();
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email)) {
                mTitleTv.setText(R.string.emai);
                mPhoneEt.setEnabled(false);
                mEmailEt.setEnabled(false);
                group.setVisibility(View.VISIBLE);
                mPhoneEt.setText(phone);
                mEmailEt.setText(email);
            } else {
                if (TextUtils.isEmpty(email)) {
                    mTitleTv.setText(R.string.bindemai);
                    mPhoneIv.setImageResource(R.mipmap.registemail);
                    mPhoneCode.setVisibility(View.GONE);
                    mPhoneCodeLine.setVisibility(View.GONE);
                    mPhoneEt.setVisibility(View.GONE);
                    mPhoneLine.setVisibility(View.GONE);
                    mEmailEt.setVisibility(View.VISIBLE);
                    mEmailLine.setVisibility(View.VISIBLE);
                    mEmailEt.setHint(R.string.email_new);
                    index = 1;
                } else {
                    mTitleTv.setText(R.string.emai);
                    mEmailEt.setEnabled(false);
                    mPhoneIv.setImageResource(R.mipmap.registemail);
                    mPhoneCode.setVisibility(View.GONE);
                    mPhoneCodeLine.setVisibility(View.GONE);
                    mPhoneEt.setVisibility(View.GONE);
                    mPhoneLine.setVisibility(View.GONE);
                    mEmailEt.setVisibility(View.VISIBLE);
                    mEmailLine.setVisibility(View.VISIBLE);
                    mEmailEt.setText(email);
                    index = 1;
                }
            }
        } else if (pageCode == PAGE_PHONE) {
            // For phone, the default phone layout is kept. An empty stored phone leaves the field
            // editable for a new number to bind; otherwise the stored phone is shown locked.
            String phone = UserUtils.getInstance().getUser().getPhone();
            String email = UserUtils.getInstance().getUser().getEmail();
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(email)) {
                mTitleTv.setText(R.string.phon);
                mPhoneEt.setEnabled(false);
                mEmailEt.setEnabled(false);
                group.setVisibility(View.VISIBLE);
                mPhoneEt.setText(phone);
                mEmailEt.setText(email);
            } else {
                if (TextUtils.isEmpty(phone)) {
                    mTitleTv.setText(R.string.bindphon);
                    mPhoneEt.setHint(R.string.password_remark);
                } else {
                    mTitleTv.setText(R.string.phon);
                    mPhoneEt.setEnabled(false);
                    mPhoneEt.setText(phone);
                }
            }
        } else if (pageCode == PAGE_FORGET) {
            // Forgot-password shows both tabs with editable, empty fields, so the user types the
            // account to recover.
            mTitleTv.setText(R.string.forgot_password);
            group.setVisibility(View.VISIBLE);
            mPhoneEt.setHint(R.string.password_remark);
            mEmailEt.setHint(R.string.email_new);
        } else {
            // Reached for -1 (no extra) and for any code without a branch above.
            ToastUtils.show("Not Find PageCode!");
            finish();
        }
    }


    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIv:
                finish();
                break;
            // Phone tab: highlights this tab, swaps the email row for the phone rows and sets
            // index 0. It then re-evaluates the confirm button against the phone field, since the
            // watchers only fire on edits.
            case R.id.oneBtn:
                twoBtn.setTextColor(getResources().getColor(R.color.homenot));
                mTabEmailLine.setVisibility(View.INVISIBLE);
                oneBtn.setTextColor(getResources().getColor(R.color.homeyes));
                mTabPhoneLine.setVisibility(View.VISIBLE);
                mPhoneIv.setImageResource(R.mipmap.phone);
                mEmailEt.setVisibility(View.GONE);
                mEmailLine.setVisibility(View.GONE);
                mPhoneCode.setVisibility(View.VISIBLE);
                mPhoneCodeLine.setVisibility(View.VISIBLE);
                mPhoneEt.setVisibility(View.VISIBLE);
                mPhoneLine.setVisibility(View.VISIBLE);
                index = 0;
                showNextBtn(mPhoneEt.getText().toString(), mCodeEt.getText().toString());
                break;
            // Email tab mirrors the phone tab: it hides the phone prefix and phone field and sets
            // index 1.
            case R.id.twoBtn:
                oneBtn.setTextColor(getResources().getColor(R.color.homenot));
                mTabPhoneLine.setVisibility(View.INVISIBLE);
                twoBtn.setTextColor(getResources().getColor(R.color.homeyes));
                mTabEmailLine.setVisibility(View.VISIBLE);
                mPhoneIv.setImageResource(R.mipmap.registemail);
                mPhoneCode.setVisibility(View.GONE);
                mPhoneCodeLine.setVisibility(View.GONE);
                mPhoneEt.setVisibility(View.GONE);
                mPhoneLine.setVisibility(View.GONE);
                mEmailEt.setVisibility(View.VISIBLE);
                mEmailLine.setVisibility(View.VISIBLE);
                index = 1;
                showNextBtn(mEmailEt.getText().toString(), mCodeEt.getText().toString());
                break;
            case R.id.tv_code:
                // Both field texts are passed; getCode uses index to choose which one to validate
                // and send to.
                getCode(mPhoneEt.getText().toString(), mEmailEt.getText().toString(), index);
                break;
            case R.id.btn:
                // Sends codeAccount rather than the visible field, so the code is checked against
                // the account it was actually sent to.
                checkCode(codeAccount, mCodeEt.getText().toString());
                break;
        }
    }

    /**
     * Sixty-second lock on resending, ticking each second; it is started only after a send
     * succeeds.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        public void onTick(long millisUntilFinished) {
            // Rounds the remaining time to whole seconds and subtracts one. A tick with 59,990 ms
            // left rounds to 60 and shows 59, and one with 1,000 ms left shows 0.
            final int secondsLeft = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
            mCodeTv.setText(secondsLeft + "秒");
            // The label is disabled on every tick so it cannot request another code until onFinish
            // enables it again.
            mCodeTv.setEnabled(false);
        }

        public void onFinish() {
            mCodeTv.setText(R.string.click_to_get);
            mCodeTv.setEnabled(true);
        }
    };


    /**
     * Validation stops at the first failure and shows a toast: it checks for an empty value first,
     * then the format through Utils.checkPhone or Utils.checkEmail. Nothing is sent unless both
     * checks pass.
     */
    private void getCode(String phone, String email, int index) {
        if (index == 0) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(R.string.phone_number_cannot_be_null);
                return;
            } else if (!Utils.checkPhone(phone)) {
                ToastUtils.show(R.string.wronge_phone);
                return;
            }
            sendPhoneCode(phone);
        } else {
            if (TextUtils.isEmpty(email)) {
                ToastUtils.show(R.string.email_address_cannot_be_null);
                return;
            } else if (!Utils.checkEmail(email)) {
                ToastUtils.show(R.string.wrong_email_format_re_enter_please);
                return;
            }
            sendEmailCode(email);
        }
    }


    private void sendPhoneCode(final String phone) {
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        // The areacode is a fixed value, the same one bindPhoneOrEmail sends.
        map.put("areacode", "0086");
        SendPhoneCodeApi api = new SendPhoneCodeApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("发送手机验证码", result);
                // Recorded only on success, so a failed send keeps the previous codeAccount (or
                // null) and does not start the countdown.
                codeAccount = phone;
                timer.start();
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(api);

    }

    private void sendEmailCode(final String email) {
        Map<String, Object> map = new HashMap<>();
        map.put("email", email);
        SendEmailCodeApi api = new SendEmailCodeApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String result) {

                LogUtils.printHttpLog("发送邮箱验证码", result);
                codeAccount = email;
                timer.start();
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(api);

    }

    private void checkCode(final String account, String code) {
        if (account == null) {
            ToastUtils.show("请先获取验证码");
            return;
        }

        if (TextUtils.isEmpty(code)) {
            ToastUtils.show(R.string.please_enter_the_verification_code);
            return;
        }


        Map<String, Object> map = new HashMap<>();
        map.put("verifi", code);
        map.put("account", account);
        // The type marks the kind of account: "1" when Utils.isNum accepts it, otherwise "2".
        // These are the same codes bindPhoneOrEmail uses to tell a phone from an email.
        if (Utils.isNum(account)) {
            map.put("type", "1");
        } else {
            map.put("type", "2");
        }
        CheckCodeApi api = new CheckCodeApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String result) {

                LogUtils.printHttpLog("短信(邮箱)校验验证码", result);
               // Runs only after the server accepts the code.
               goNextPage(account);
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * Routes by pageCode after a passing check. Password changes, and changes to an already stored
     * phone or email, open SafeStepOneActivity with the type. An empty stored phone or email is
     * bound first. Forgot-password also passes the verified account. Any other page code does
     * nothing.
     */
    private void goNextPage(String account) {
        if (pageCode == PAGE_PASSWORD) {
            Intent intent = new Intent(PasswordPagesActivity.this, SafeStepOneActivity.class);
            intent.putExtra("type", pageCode);
            startActivity(intent);
        } else if (pageCode == PAGE_PHONE) {
            String phone = UserUtils.getInstance().getUser().getPhone();
            if (TextUtils.isEmpty(phone)) {
                // The verified number becomes the bound phone; "1" marks it as a phone for
                // bindPhoneOrEmail.
                bindPhoneOrEmail(account, "1");
            } else {
                Intent intent = new Intent(PasswordPagesActivity.this, SafeStepOneActivity.class);
                intent.putExtra("type", pageCode);
                startActivity(intent);
            }
        } else if (pageCode == PAGE_EMAIL) {

            String email = UserUtils.getInstance().getUser().getEmail();
            if (TextUtils.isEmpty(email)) {
                bindPhoneOrEmail(account, "2");
            } else {
                Intent intent = new Intent(PasswordPagesActivity.this, SafeStepOneActivity.class);
                intent.putExtra("type", pageCode);
                startActivity(intent);
            }

        } else if (pageCode == PAGE_FORGET) {
            Intent intent = new Intent(PasswordPagesActivity.this, SafeStepOneActivity.class);
            intent.putExtra("type", pageCode);
            intent.putExtra("account", account);
            startActivity(intent);
        }
    }

    /**
     * On success, the cached UserBean gets the new phone or email and is saved back. It is then
     * posted through EventBus as a UserRefreshEvent, and SafeStepTwoActivity opens. Any
     * phoneOrEmail value other than "1" is treated as email.
     */
    private void bindPhoneOrEmail(final String account, final String phoneOrEmail) {
        Map<String, Object> map = new HashMap<>();
        map.put("num", account);
        map.put("type", phoneOrEmail);
        map.put("areacode", "0086");
        ModifyPhoneOrEmailApi api = new ModifyPhoneOrEmailApi(new HttpOnNextListener<String>() {

            @Override
            public void onNext(String result) {
                LogUtils.printHttpLog("修改手机或邮箱", result);

                UserBean userInfo = UserUtils.getInstance().getUser();
                if (phoneOrEmail.equals("1")){
                    userInfo.setPhone(account);
                }else {
                    userInfo.setEmail(account);
                }
                UserUtils.getInstance().setUser(userInfo);
                EventBus.getDefault().post(new UserRefreshEvent(userInfo));

                Intent intent = new Intent(PasswordPagesActivity.this, SafeStepTwoActivity.class);
                intent.putExtra("type", pageCode);
                startActivity(intent);
            }
        }, this, map);
        HttpManager.getInstance().doHttpDeal(api);
    }

    /**
     * Confirm is enabled only when both the account and the code are non-empty; their format is
     * not checked here.
     */
    private void showNextBtn(String account, String code) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(code)) {
            sureBtn.setEnabled(false);
        } else {
            sureBtn.setEnabled(true);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down is inspected. Every event is still passed to super, so hiding the
        // keyboard never consumes the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {

                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时则不能隐藏
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Worked case: an EditText at window position (40, 300) sized 600 by 120 gives right 640
        // and bottom 420. A touch at (100, 350) is inside and keeps the keyboard; one at (100,
        // 500) hides it. The comparisons are strict, so a touch exactly on an edge counts as
        // outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token
     */
    private void hideKeyboard(IBinder token) {
        // A null token means there is no window to hide the keyboard from. HIDE_NOT_ALWAYS leaves
        // the keyboard up if it was shown forced.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
