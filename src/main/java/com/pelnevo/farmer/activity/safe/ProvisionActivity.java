/*
 * Shows the terms page bundled in the app's assets and lets the user leave only through one of
 * three controls. The back icon and the decline label close the screen, and the accept label opens
 * UserRigisteActivity and closes this one. The hardware back key is ignored.
 */
package com.pelnevo.farmer.activity.safe;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnevo.farmer.R;
import com.pelnevo.farmer.base.BaseActivity;
import com.pelnevo.farmer.utils.StatusBarUtil;

public class ProvisionActivity extends BaseActivity {

    private ImageView backIv;
    private WebView webview;
    private TextView unAllow;
    private TextView allow;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provision);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.homeyes));

        webview = (WebView) findViewById(R.id.webview);
        unAllow = (TextView) findViewById(R.id.unAllow);
        allow = (TextView) findViewById(R.id.allow);
        backIv = (ImageView) findViewById(R.id.backIv);

        loginwebview("file:///android_asset/provision.html");

        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        unAllow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        allow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ProvisionActivity.this, UserRigisteActivity.class);
                startActivity(intent);
                // Finishing removes the terms screen, so going back from registration does not
                // return here.
                finish();
            }
        });
    }

    private void loginwebview(String url) {
        webview.loadUrl(url);
        WebSettings ws = webview.getSettings();
        // Returning true after loading the URL into the same view keeps every tapped link inside
        // this WebView instead of handing it to another app.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        ws.setJavaScriptEnabled(true);//支持js  
        ws.setDomStorageEnabled(true);

    }
    /**
     * Left empty so the back key does nothing; the user must choose the back icon, decline or
     * accept.
     */
    @Override
    public void onBackPressed() {


    }

}
