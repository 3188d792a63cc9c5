/*
 * Shows the success page that follows a security change, picking its title and status text from
 * the integer "type" extra, then leaves after a five-second countdown or on any back action. The
 * countdown, the back icon, the return button and the system back key all route through
 * onClickBack, which picks the next screen from the same page code and finishes this one. An
 * unrecognised code shows a toast and finishes at once. The timer is cancelled in onDestroy so its
 * onFinish does not reach onClickBack after the activity is destroyed.
 */
package com.pelnevo.farmer.activity.safe;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;

public class SafeStepTwoActivity extends BaseActivity {

    /**
     * Value of the "type" extra, or -1 when absent; read in onCreate and consulted again by
     * onClickBack to choose the destination.
     */
    private int pageCode;
    private TextView mTimeTv;
    /**
     * Five seconds in one-second steps; started at the end of onCreate.
     */
    private CountDownTimer timer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds the remaining milliseconds to whole seconds and subtracts one, so the first
            // tick near 5000 ms shows "4秒" and later ticks count down from there.
            int time = (int)(Math.round(millisUntilFinished/1000D)-1);
            mTimeTv.setText(time + "秒");
        }

        @Override
        public void onFinish() {
            // Expiry behaves like a back press, so the page leaves by itself.
            onClickBack();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_step2);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        pageCode = getIntent().getIntExtra("type",-1);
        TextView mNameTv = findViewById(R.id.name);
        ImageView mImageIv = findViewById(R.id.backIv);
        TextView mToSafe = findViewById(R.id.toSafe);
        TextView mStateTv = findViewById(R.id.state);
        mTimeTv = findViewById(R.id.time);
        mImageIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        mToSafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBack();
            }
        });
        if(pageCode == PasswordPagesActivity.PAGE_EMAIL){
            mNameTv.setText(R.string.binding_email);
            mStateTv.setText(R.string.success_email);
        }else if(pageCode == PasswordPagesActivity.PAGE_PHONE){
            mNameTv.setText(R.string.binding_mobile_phone);
            mStateTv.setText(R.string.success_phone);
        }else if(pageCode == PasswordPagesActivity.PAGE_PASSWORD || pageCode == PasswordPagesActivity.PAGE_FORGET){
            mNameTv.setText(R.string.login_password);
            mStateTv.setText(R.string.success_password);
            // The forgotten-password case relabels the return button because onClickBack sends
            // that case to the login screen instead of the security centre.
            if(pageCode == PasswordPagesActivity.PAGE_FORGET){
                mToSafe.setText("返回登录");
            }
        }else{
            ToastUtils.show("Not Find PageCode!");
            finish();
        }
        timer.start();
    }

    @Override
    protected void onDestroy() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // System back is redirected so it opens the next screen instead of only popping this one.
        onClickBack();
    }

    /**
     * Only pageCode 3 goes to the login screen; every other code goes to the security centre.
     */
    private void onClickBack(){
        if(pageCode == PasswordPagesActivity.PAGE_FORGET){
            startActivity(new Intent(SafeStepTwoActivity.this,UserLoadActivity.class));
        }else{
            startActivity(new Intent(SafeStepTwoActivity.this,SafeCentreActivity.class));
        }
        finish();
    }
}
