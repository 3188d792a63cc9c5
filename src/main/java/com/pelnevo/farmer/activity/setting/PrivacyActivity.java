/*
 * Displays the static activity_privacy layout under a status bar tinted with the homeyes colour,
 * and closes when the back icon is tapped.
 */
package com.pelnevo.farmer.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.StatusBarUtil;

/**
 * 隐私政策类
 */
public class PrivacyActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        ImageView backIv = findViewById(R.id.backIv);

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() returns to whichever screen started this one; no result is set.
                finish();
            }
        });
    }
}
