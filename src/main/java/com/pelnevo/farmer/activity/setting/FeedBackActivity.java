/*
 * Collects feedback text and submits it to the server. A counter shows the current length out of
 * 200; it is set when the screen opens and refreshed on every text change. Tapping save rejects an
 * empty box, then feedBack rejects text over 200 characters before sending the text with the
 * device model, the platform name and a fixed app version. On success a toast is shown and the
 * screen closes; the back icon closes it directly.
 */
package com.pelnevo.farmer.activity.setting;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.api.setting.FeedBackApi;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.http.HttpManager;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.StatusBarUtil;
import com.pelnevo.farmer.utils.ToastUtils;

import java.util.HashMap;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private EditText edittext;
    private TextView limitTv;
    /**
     * Text last read by stateLimit, used only to compute the counter.
     */
    private String content;
    /**
     * Device model, replaced by "" when Build.MODEL is null so the request never carries null.
     */
    private String model;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        //返回按钮
        ImageView backIv = findViewById(R.id.backIv);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
            }
        });
        TextView saveTv = findViewById(R.id.saveTv);
        edittext = findViewById(R.id.edittext);
        limitTv = findViewById(R.id.limitTv);
        edittext.setHint("反馈意见得积分，这么好的机会就在智农书院！\n如果在使用过程中您发现了任何奇怪的地方，或者感到使用不便的地方，请把您的意见留下。\n");
        model = Build.MODEL == null ? "" : Build.MODEL;
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text is caught here with a prompt; the length limit is checked later in
                // feedBack.
                if (edittext.getText().toString().equals("")) {
                    ToastUtils.show(R.string.feed_please);
                } else {
                    feedBack();
                }
            }
        });
        //字数的提示计算
        stateLimit();
        maxLength();
    }

    public void feedBack() {

        // Text over 200 characters is refused with a toast and nothing is sent; exactly 200 is
        // allowed, matching the counter's "/200". For example, 201 characters is refused.
        if (edittext.getText().toString().length()>200){
            ToastUtils.show("反馈字符长度为200");
            return;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("phoneModel", model);//手机型号
        param.put("message", edittext.getText().toString());//反馈内容
        param.put("mobileSystem", "android");//手机系统
        // The version sent is this literal string.
        param.put("appVersion", "1.0.2.1");//App版本号

        FeedBackApi feedBackApi = new FeedBackApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String o) {
                LogUtils.printHttpLog("意见反馈", o);
                ToastUtils.show(R.string.a_success);
                finish();
            }
        }, this, param);

        HttpManager.getInstance().doHttpDeal(feedBackApi);
    }


    /**
     * Keeps the counter in step with the text on every change. onCreate calls stateLimit first, so
     * the counter is already right before any typing.
     */
    public void maxLength() {
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                stateLimit();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 字数的提示计算
     */

    private void stateLimit() {
        // Counts Java chars, so "abc" shows "3/200". A character outside the Basic Multilingual
        // Plane counts as 2.
        content = edittext.getText().toString();
        String limitMax = "/200";//提示字数的限制
        limitTv.setText(content.length() + limitMax);
    }

}
