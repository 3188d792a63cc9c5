/*
 * Runs one step of three security flows, chosen by the "type" extra: changing the login password,
 * resetting a forgotten one for an account passed in the "account" extra, or binding a phone or
 * email after code verification. initData shapes the layout for the page and closes the screen on
 * any other type. Text watchers enable the confirm button only when the fields that page needs are
 * filled. For binding, the code link validates the address, sends a code, records the address in
 * codeAccount and starts a 60-second countdown. Confirming then checks the code on the server,
 * saves the new value to the cached user and posts UserRefreshEvent. Password pages validate both
 * entries locally before one server call, and each successful path ends by opening
 * SafeStepTwoActivity with the same type.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.safe.CheckCodeApi;
import com.pelnevo.farmer.api.safe.ForgetPasswordApi;
import com.pelnevo.farmer.api.safe.ModifyPasswordOrPayApi;
import com.pelnevo.farmer.api.safe.ModifyPhoneOrEmailApi;
import com.pelnevo.farmer.api.safe.SendEmailCodeApi;
import com.pelnevo.farmer.api.safe.SendPhoneCodeApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.event.UserRefreshEvent;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.pelnevo.farmer.utils.Utils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 安全中心 第一步
 *
 */
public class SafeStepOneActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleTv;
    private ImageView backIv;
    private EditText mPhoneEt, mEmailEt, mCodeEt, mPasswordEt, mAgainEt;
    private Button sureBtn;
    private TextView mCodeTv, mPhoneCode;
    private View mTabPhoneLine, mTabEmailLine, mPhoneCodeLine, mEmailLine, mPhoneLine;
    private ImageView mPhoneIv;
    private RelativeLayout mPhoneLayout, mCodeLayout, mPasswordLayout, mAgainLayout;

    /**
     * Account that verification and reset act on: set only when a code send succeeds, or taken
     * from the intent on the forget page. While it is null, checkCode refuses to verify on the
     * bind pages.
     */
    private String codeAccount;
    /**
     * Counts 60000 ms in 1000 ms steps; the code link stays disabled from the first tick until
     * onFinish.
     */
    private CountDownTimer timer = new CountDownTimer( 60000, 1000 ) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows one less than the rounded seconds left: a first tick at about 60000 ms rounds
            // to 60 and displays 59秒, and a tick at about 1000 ms displays 0秒.
            int verificationTime = (int) (Math.round( millisUntilFinished / 1000d ) - 1);
            mCodeTv.setText( verificationTime + "秒");
            // Re-disabled on every tick, so the link cannot send another code until onFinish turns
            // it back on.
            mCodeTv.setEnabled( false );
        }

        @Override
        public void onFinish() {
            mCodeTv.setText(R.string.click_to_get);
            mCodeTv.setEnabled( true );
        }
    };
    private int pageCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_safe_step1 );
        StatusBarUtil.setStatusBarColor( this, getResources().getColor( R.color.homeyes ) );

        // -1 when the extra is missing, which initData treats as an unknown page and closes.
        pageCode = getIntent().getIntExtra( "type", -1 );

        initView();
        initListener();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks from writing into the views of a destroyed activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private void initView() {
        mPhoneIv = (ImageView) findViewById( R.id.iv_phone );
        mPhoneCode = (TextView) findViewById( R.id.tv_phone_code );
        mPhoneEt = (EditText) findViewById( R.id.et_phone );
        mEmailEt = (EditText) findViewById( R.id.et_email );
        mPhoneCodeLine = findViewById( R.id.v_phone_code_line );
        mEmailLine = findViewById( R.id.v_email_line );
        mPhoneLine = findViewById( R.id.v_phone_line );
        mTabPhoneLine = findViewById( R.id.v_tab_phone );
        mTabEmailLine = findViewById( R.id.v_tab_email );
        mCodeEt = (EditText) findViewById( R.id.et_code );
        mCodeTv = (TextView) findViewById( R.id.tv_code );
        sureBtn = (Button) findViewById( R.id.btn );

        mTitleTv = (TextView) findViewById( R.id.name );

        backIv = (ImageView) findViewById( R.id.backIv );

        mPhoneLayout = (RelativeLayout) findViewById( R.id.rl_phone );
        mCodeLayout = (RelativeLayout) findViewById( R.id.rl_code );
        mPasswordLayout = (RelativeLayout) findViewById( R.id.rl_password );
        mAgainLayout = (RelativeLayout) findViewById( R.id.rl_again );

        mPasswordEt = (EditText) findViewById( R.id.et_password );
        mAgainEt = (EditText) findViewById( R.id.et_again );
    }

    private void initListener() {
        backIv.setOnClickListener( this );
        sureBtn.setOnClickListener( this );
        mCodeTv.setOnClickListener( this );

        // All five watchers do the same thing: on any change, they recompute the button state from
        // every field. showNextBtn then picks the fields that matter for the current page.
        mPhoneEt.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showNextBtn( mPhoneEt.getText().toString(), mEmailEt.getText().toString(),
                        mCodeEt.getText().toString(), mPasswordEt.getText().toString(),
                        mAgainEt.getText().toString() );
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );
        mEmailEt.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showNextBtn( mPhoneEt.getText().toString(), mEmailEt.getText().toString(),
                        mCodeEt.getText().toString(), mPasswordEt.getText().toString(),
                        mAgainEt.getText().toString() );
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );
        mCodeEt.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showNextBtn( mPhoneEt.getText().toString(), mEmailEt.getText().toString(),
                        mCodeEt.getText().toString(), mPasswordEt.getText().toString(),
                        mAgainEt.getText().toString() );
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );
        mPasswordEt.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showNextBtn( mPhoneEt.getText().toString(), mEmailEt.getText().toString(),
                        mCodeEt.getText().toString(), mPasswordEt.getText().toString(),
                        mAgainEt.getText().toString() );
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );
        mAgainEt.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showNextBtn( mPhoneEt.getText().toString(), mEmailEt.getText().toString(),
                        mCodeEt.getText().toString(), mPasswordEt.getText().toString(),
                        mAgainEt.getText().toString() );
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        } );
    }

    private void initData() {
        // The password page keeps the default layout; only the title changes.
        if (pageCode == PasswordPagesActivity.PAGE_PASSWORD) {//修改登录密码
            mTitleTv.setText(R.string.login_password);
        } else if (pageCode == PasswordPagesActivity.PAGE_PHONE) {//手机绑定
            mTitleTv.setText(R.string.binding_mobile_phone);
            mPasswordLayout.setVisibility( View.GONE );
            mAgainLayout.setVisibility( View.GONE );
            mPhoneLayout.setVisibility( View.VISIBLE );
            mCodeLayout.setVisibility( View.VISIBLE );

        } else if (pageCode == PasswordPagesActivity.PAGE_EMAIL) {//绑定邮箱
            mTitleTv.setText(R.string.binding_email);
            mPasswordLayout.setVisibility( View.GONE );
            mAgainLayout.setVisibility( View.GONE );
            mPhoneLayout.setVisibility( View.VISIBLE );
            mCodeLayout.setVisibility( View.VISIBLE );
            mPhoneIv.setImageResource( R.mipmap.registemail );
            mPhoneCode.setVisibility( View.GONE );
            mPhoneCodeLine.setVisibility( View.GONE );
            mPhoneEt.setVisibility( View.GONE );
            mPhoneLine.setVisibility( View.GONE );
            mEmailEt.setVisibility( View.VISIBLE );
            mEmailLine.setVisibility( View.VISIBLE );

        } else if (pageCode == PasswordPagesActivity.PAGE_FORGET) {//忘记密码
            mTitleTv.setText(R.string.login_password);
            codeAccount = getIntent().getStringExtra( "account" );
            if (codeAccount == null) {
                ToastUtils.show( "Not Find Account In Forget!" );
                // finish() only schedules the close; nothing else runs in this method after it.
                finish();
            }
        } else {
            ToastUtils.show( "Not Find PageCode!" );
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIv: {
                finish();
                break;
            }
            case R.id.btn: {
                // Passes codeAccount rather than the text in the phone or email field, so a code
                // is checked against the address it was sent to, even if the field was edited
                // afterwards.
                checkCode(codeAccount, mCodeEt.getText().toString(),
                        mPasswordEt.getText().toString(), mAgainEt.getText().toString());
                break;
            }
            case R.id.tv_code: {
                getCode(mPhoneEt.getText().toString(), mEmailEt.getText().toString());
                break;
            }
        }
    }

    /**
     * 根据账号获取验证码
     */
    private void getCode(String phone, String email) {
        // Only the phone page sends an SMS code; every other page takes the email branch.
        if (pageCode == PasswordPagesActivity.PAGE_PHONE) {//手机绑定
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(R.string.phone_number_cannot_be_null);
                return;
            }
            if (!Utils.checkPhone(phone)) {
                ToastUtils.show(R.string.wronge_phone);
                return;
            }
            sendPhoneCode(phone);
        } else {
            if (TextUtils.isEmpty(email)) {
                ToastUtils.show(R.string.email_address_cannot_be_null);
                return;
            }
            if (!Utils.checkEmail(email)) {
                ToastUtils.show(R.string.wrong_email_format_re_enter_please);
                return;
            }
            sendEmailCode(email);
        }
    }

    private void sendPhoneCode(final String phone) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("phone",phone);

        // The area code is fixed for every phone request, here and in forgetPassword and
        // modifyPhoneOrEmail.
        map.put("areacode", "0086");

        SendPhoneCodeApi api = new SendPhoneCodeApi( new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                // codeAccount and the countdown change only on server success, so a failed send
                // leaves the link enabled and any earlier account in place.
                codeAccount = phone;
                timer.start();
            }
        }, this, map );
        HttpManager.getInstance().doHttpDeal( api );
    }

    private void sendEmailCode(final String email) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("email",email);

        SendEmailCodeApi api = new SendEmailCodeApi( new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                codeAccount = email;
                timer.start();
            }
        }, this, map );
        HttpManager.getInstance().doHttpDeal( api );
    }

    /**
     * 验证验证码是否正确
     *
     * @param mCodeString
     */
    private void checkCode(final String account, String mCodeString, String mPasswordString, String mAgainString) {
        // On the password pages the code field is ignored. Checks run in order: new password
        // empty, new password format, confirmation empty, confirmation format, then equality. The
        // first failure shows its toast and stops.
        if (pageCode == PasswordPagesActivity.PAGE_PASSWORD || pageCode == PasswordPagesActivity.PAGE_FORGET) {//修改登录密码 或者 忘记密码

            if (TextUtils.isEmpty(mPasswordString)) {
                ToastUtils.show(R.string.new_password);
                return;
            }
            if (!Utils.checkPassword(mPasswordString)) {
                ToastUtils.show(R.string.password_enter);
                return;
            }
            if (TextUtils.isEmpty(mAgainString)) {
                ToastUtils.show(R.string.confirm_the_new_password);
                return;
            }
            if (!Utils.checkPassword(mAgainString)) {
                ToastUtils.show(R.string.password_enter);
                return;
            }
            if (!mPasswordString.equals(mAgainString)) {
                ToastUtils.show(R.string.two_password);
                return;
            }
            if (pageCode == PasswordPagesActivity.PAGE_PASSWORD) {
                modifyPassword(mPasswordString);
            } else {
                forgetPassword(account, mPasswordString);
            }
        } else if (pageCode == PasswordPagesActivity.PAGE_PHONE || pageCode == PasswordPagesActivity.PAGE_EMAIL) {//手机或邮箱验证
            // A null account here means no code has been sent successfully in this screen's
            // lifetime.
            if (account == null) {
                ToastUtils.show( "请先获取验证码" );
                return;
            }
            if (TextUtils.isEmpty( mCodeString )) {
                ToastUtils.show(R.string.please_enter_the_verification_code);
                return;
            }
            validateCodeWeb(account, mCodeString);
        }
    }

    /**
     * The request type comes from pageCode; a page matching neither branch sends the password
     * without a type.
     */
    private void modifyPassword(final String mPasswordString) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("password",mPasswordString);

        if (pageCode == PasswordPagesActivity.PAGE_PASSWORD) {
            map.put("type","1");
        } else if (pageCode == PasswordPagesActivity.PAGE_PAY) {
            map.put("type","2");
        }

        ModifyPasswordOrPayApi api = new ModifyPasswordOrPayApi( new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                Intent intent = new Intent(SafeStepOneActivity.this, SafeStepTwoActivity.class);
                intent.putExtra("type", pageCode);
                startActivity(intent);
            }
        }, this, map );
        HttpManager.getInstance().doHttpDeal( api );
    }

    private void forgetPassword(final String account, String mPasswordString) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("userName",account);
        map.put("password",mPasswordString);

        map.put("areacode", "0086");

        // userType is "1" when Utils.isNum accepts the account and "2" otherwise. The same rule
        // sets "type" in validateCodeWeb and modifyPhoneOrEmail, so all requests for one account
        // agree.
        if (Utils.isNum( account )) {
            map.put("userType","1");
        } else {
            map.put("userType","2");
        }

        // On success this opens SafeStepTwoActivity and leaves this screen open beneath it.
        ForgetPasswordApi api = new ForgetPasswordApi( new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                Intent intent = new Intent(SafeStepOneActivity.this, SafeStepTwoActivity.class);
                intent.putExtra("type", pageCode);
                startActivity(intent);
            }
        }, this, map );
        HttpManager.getInstance().doHttpDeal( api );
    }

    /**
     * 验证验证码是否输入正确
     *
     * @param account account
     * @param verifiCode verifiCode
     */
    public void validateCodeWeb(final String account, String verifiCode) {

        HashMap<String, Object> map = new HashMap<>();
        map.put("account",account);
        map.put("verifi",verifiCode);

        if (Utils.isNum( account )) {
            map.put("type","1");
        } else {
            map.put("type","2");
        }

        CheckCodeApi api = new CheckCodeApi( new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                // Binding is a chain of two requests: the phone or email is changed only after the
                // server accepts the code, and a rejected code stops the chain.
                modifyPhoneOrEmail(account);
            }
        }, this, map );
        HttpManager.getInstance().doHttpDeal( api );
    }

    private void modifyPhoneOrEmail(final String account) {

        HashMap<String, Object> map = new HashMap<>();

        if (Utils.isNum( account )) {
            map.put("type","1");
        } else {
            map.put("type","2");
        }
        map.put("num",account);

        map.put("areacode", "0086");

        ModifyPhoneOrEmailApi api = new ModifyPhoneOrEmailApi( new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                // The cached user is updated locally instead of being fetched again. The phone
                // page stores the account as the phone, and any other page stores it as the email.
                UserBean user = UserUtils.getInstance().getUser();
                if (pageCode == PasswordPagesActivity.PAGE_PHONE) {
                    user.setPhone(account);
                } else {
                    user.setEmail(account);
                }
                UserUtils.getInstance().setUser(user);
                // Posting lets a registered SafeCentreActivity refresh its rows straight from this
                // user.
                EventBus.getDefault().post(new UserRefreshEvent( user ));
                Intent intent = new Intent(SafeStepOneActivity.this ,SafeStepTwoActivity.class);
                intent.putExtra("type", pageCode );
                startActivity(intent);
            }
        }, this, map );
        HttpManager.getInstance().doHttpDeal( api );
    }

    /**
     * PAGE_PAY and unknown pages match no branch, so the button keeps whatever state it had.
     */
    private void showNextBtn(String phone, String email, String verifi, String mPasswordString, String mAgainString) {
        if (pageCode == PasswordPagesActivity.PAGE_PASSWORD || pageCode == PasswordPagesActivity.PAGE_FORGET) {
            if (!TextUtils.isEmpty(mPasswordString) && !TextUtils.isEmpty(mAgainString)) {
                sureBtn.setEnabled(true);
            } else {
                sureBtn.setEnabled(false);
            }
        } else if (pageCode == PasswordPagesActivity.PAGE_PHONE){
            if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(verifi)) {
                sureBtn.setEnabled(true);
            }else{
                sureBtn.setEnabled(false);
            }
        } else if (pageCode == PasswordPagesActivity.PAGE_EMAIL) {
            if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(verifi)) {
                sureBtn.setEnabled(true);
            }else{
                sureBtn.setEnabled(false);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked on ACTION_DOWN before the event is dispatched, so getCurrentFocus still returns
        // the field that was being edited.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard( v, ev )) {
                hideKeyboard( v.getWindowToken() );
            }
        }
        return super.dispatchTouchEvent( ev );
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        if ((v != null) && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow( l );
            int left = l[0];
            int top = l[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The checks are strict, so a touch exactly on an edge counts as outside. Example: a
            // field at left 40 with width 200 has right 240, and a touch at x 240 hides the
            // keyboard.
            return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // The token is null when the view is not attached to a window; then there is nothing to
        // hide.
        if (token != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow( token, InputMethodManager.HIDE_NOT_ALWAYS );
        }
    }
}
