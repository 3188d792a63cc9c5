/*
 * Reuses the about-screen layouts to show an account-deletion request page. It chooses the tablet
 * or phone layout, makes the status bar translucent, retitles the screen, shows the subtitle and
 * submit button, and sets a fixed explanatory text. Submit shows a toast, and the back icon
 * finishes the activity.
 */
package com.pelnevo.farmer.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;
import com.pelnevo.farmer.utils.Utils;

public class ClearUserOrgActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same Utils.isPad layout choice as the about page, so both layouts must also
        // contain nameTv, tv_title and btn.
        if (Utils.isPad(this)) {
            setContentView(R.layout.activity_about);

        } else {
            setContentView(R.layout.activity_about_phone);
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        ImageView backIv = findViewById(R.id.backIv);
        TextView contentTv = findViewById(R.id.contentTv);
        TextView nameTv = findViewById(R.id.nameTv);
        TextView nameTv2 = findViewById(R.id.tv_title);
        Button sendBtn = findViewById(R.id.btn);
        // Shows the subtitle and button explicitly, whatever visibility the shared layout gives
        // them.
        nameTv2.setVisibility(View.VISIBLE);
        sendBtn.setVisibility(View.VISIBLE);
        nameTv.setText("注销账户");
        nameTv2.setText("申请注销账号");
        contentTv.setText("您提交的注销申请生效前，客服人员将进行账号验证以保证您的账号安全可靠，详情可以联系客服了解。");
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClearUserOrgActivity.this.finish();
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtils.show("提交申请成功，请耐心等待。");
            }
        });
    }
}
