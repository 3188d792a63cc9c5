/*
 * Confirms a successful registration and returns to UserLoadActivity after a five-second
 * countdown. Tapping the toSafe label or pressing back returns sooner; all three paths go through
 * onClickBack, which opens UserLoadActivity and finishes this screen.
 */
package com.pelnevo.farmer.activity.safe;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.StatusBarUtil;

public class RegistSuccessActivity extends BaseActivity {

    private TextView toSafe;
    private TextView mTimeTv;
    private TextView mHintTv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist_success);
        StatusBarUtil.setStatusBarColor(this,getResources().getColor(R.color.homeyes));
        toSafe = (TextView) findViewById(R.id.toSafe);
        mTimeTv = (TextView) findViewById(R.id.time);
        mHintTv = (TextView) findViewById(R.id.tv_hint);

        // Comparing from the literal handles a missing "where" extra, which just leaves the hint
        // hidden.
        if ("teacher".equals(getIntent().getStringExtra("where"))) {
            mHintTv.setVisibility(View.VISIBLE);
        }

        toSafe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickBack();

            }
        });
        timer.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps onFinish from starting UserLoadActivity a second time after a tap or
        // back press has already finished this screen.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    private CountDownTimer timer = new CountDownTimer(5000, 1000) {
        public void onTick(long millisUntilFinished) {
            // At about 4,990 ms left this rounds to 5 and shows 4, counting down to 0 on the last
            // tick before onFinish.
            final int secondsLeft = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
            mTimeTv.setText(secondsLeft + "秒");
        }

        public void onFinish() {
            onClickBack();
        }
    };


    @Override
    public void onBackPressed() {
        onClickBack();
    }

    private void onClickBack() {
        Intent mIntent = new Intent(RegistSuccessActivity.this, UserLoadActivity.class);
        startActivity(mIntent);
        finish();
    }


}
