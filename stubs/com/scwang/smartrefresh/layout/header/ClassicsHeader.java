/*
 * Stand-in for SmartRefreshLayout 1.x's ClassicsHeader (com.scwang.smartrefresh.layout), which no
 * registry serves with this API: a plain view showing the state's label and the last update time.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * description：the classic header: a label for each state; the labels are shared by every header
 */
public class ClassicsHeader extends LinearLayout implements RefreshHeader {
    public static String REFRESH_HEADER_PULLING = "下拉可以刷新";
    public static String REFRESH_HEADER_REFRESHING = "正在刷新...";
    public static String REFRESH_HEADER_LOADING = "正在加载...";
    public static String REFRESH_HEADER_RELEASE = "释放立即刷新";
    public static String REFRESH_HEADER_FINISH = "刷新完成";
    public static String REFRESH_HEADER_FAILED = "刷新失败";
    /** The pattern (SimpleDateFormat) of the last update time, shown under the label. */
    public static String REFRESH_HEADER_UPDATE = "M-d HH:mm";

    private final TextView mTitleTv;
    private final TextView mUpdateTv;
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;

    public ClassicsHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mTitleTv = new TextView(context);
        mTitleTv.setTextSize(15);
        mTitleTv.setText(REFRESH_HEADER_PULLING);
        mUpdateTv = new TextView(context);
        mUpdateTv.setTextSize(12);
        mUpdateTv.setVisibility(GONE);
        addView(mTitleTv);
        addView(mUpdateTv);
    }

    /** Translate is the only style: the layout moves the content with the header. */
    public ClassicsHeader setSpinnerStyle(SpinnerStyle style) {
        mSpinnerStyle = style;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            mTitleTv.setTextColor(colors[1]);
            mUpdateTv.setTextColor(colors[1]);
        }
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState state) {
        switch (state) {
            case None:
            case PullDownToRefresh:
                mTitleTv.setText(REFRESH_HEADER_PULLING);
                break;
            case ReleaseToRefresh:
                mTitleTv.setText(REFRESH_HEADER_RELEASE);
                break;
            case Refreshing:
                mTitleTv.setText(REFRESH_HEADER_REFRESHING);
                break;
            case Loading:
                mTitleTv.setText(REFRESH_HEADER_LOADING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(RefreshLayout layout, boolean success) {
        mTitleTv.setText(success ? REFRESH_HEADER_FINISH : REFRESH_HEADER_FAILED);
        if (success) {
            mUpdateTv.setText(new SimpleDateFormat(REFRESH_HEADER_UPDATE, Locale.getDefault()).format(new Date()));
            mUpdateTv.setVisibility(VISIBLE);
        }
    }
}
