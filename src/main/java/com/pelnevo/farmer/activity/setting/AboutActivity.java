/*
 * Shows a fixed about screen. It picks a tablet or phone layout, makes the status bar translucent
 * without the root view fitting system windows, and fills the content text with a fixed Chinese
 * description. Tapping the back icon finishes the activity.
 */
package com.pelnevo.farmer.activity.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.Utils;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets get activity_about and every other device gets the phone layout; both layouts
        // must contain backIv and contentTv.
        if (Utils.isPad(this)) {
            setContentView(R.layout.activity_about);

        } else {
            setContentView(R.layout.activity_about_phone);
        }
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
        StatusBarUtil.setTranslucentStatus(this);
        ImageView backIv = findViewById(R.id.backIv);

        TextView contentTv = findViewById(R.id.contentTv);
        contentTv.setText("智农书苑是中国农业出版社有限公司依据农业学科特点及产业需求，以纸质教材为蓝本，为满足农业教育信息化需求所研发的立体化教材平台，致力于打造国内农业教育领域权威的“可视可听可互动”的教材阅读空间。");

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutActivity.this.finish();
            }
        });

    }
}
