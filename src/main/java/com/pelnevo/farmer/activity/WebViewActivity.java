/*
 * Full-screen web page whose title comes from the "title" extra and whose address comes from the
 * "url" extra. The back icon finishes the activity. JavaScript is enabled, and the WebView keeps
 * navigation inside itself.
 */
package com.pelnevo.farmer.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.StatusBarUtil;

/**
 * description：网页：显示 extra "url" 的页面，标题为 extra "title"
 */
public class WebViewActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Tints the status bar with the homeyes color before the views are wired.
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        ImageView backIv = findViewById(R.id.backIv);
        TextView nameTv = findViewById(R.id.nameTv);
        WebView webView = findViewById(R.id.webview);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A missing "title" extra leaves the title empty, since TextView shows null as empty text.
        nameTv.setText(getIntent().getStringExtra("title"));
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links open in this WebView instead of being handed to an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
