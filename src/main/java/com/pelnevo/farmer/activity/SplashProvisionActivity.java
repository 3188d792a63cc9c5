/*
 * Shows the privacy-policy page bundled in the app's assets inside a WebView, under a title bar
 * whose back image closes the screen. HomeActivity starts it on first launch. Because
 * onBackPressed is empty, the system back key does not close it, and the back image is what
 * finishes it.
 */
package com.pelnevo.farmer.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.StatusBarUtil;

public class SplashProvisionActivity extends BaseActivity {
    private WebView webview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provision);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));
        webview = (WebView) findViewById(R.id.webview);
        ImageView backIv = (ImageView) findViewById(R.id.backIv);
        TextView nameTv = (TextView) findViewById(R.id.nameTv);
        nameTv.setText("隐私权政策");
        LinearLayout ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_bottom.setVisibility(View.GONE);
        loginwebview("file:///android_asset/splshprivacy.html");
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loginwebview(String url) {
        // WebView加载web资源
        webview.loadUrl(url);
        //设置WebSettings
        WebSettings webSettings = webview.getSettings();

        // 链接在当前WebView内打开
        webview.setWebViewClient(new WebViewClient() {
            // Loading each clicked link in this same view and returning true keeps navigation
            // inside the WebView, instead of handing the URL to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // JavaScript and DOM storage are turned on for the page's scripts; both apply to this
        // WebView only.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }


    /**
     * The empty body swallows the back key, so only backIv's click closes this screen.
     */
    @Override
    public void onBackPressed() {

    }

}
