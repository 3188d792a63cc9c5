/*
 * A WebView that reports its new height to one listener each time its size changes, after the
 * superclass has handled the change.
 */
package com.pelnevo.farmer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * description：告诉监听者自身高度的 WebView（高度随内容变化时回调）
 */
public class MyWebView extends WebView {
    private MyWebViewHeightListener listener;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnMyWebViewHeightListener(MyWebViewHeightListener listener) {
        // Replaces any earlier listener; passing null stops the reports.
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onMyWebViewHeightListener(h);
        }
    }

    public interface MyWebViewHeightListener {
        void onMyWebViewHeightListener(int height);
    }
}
