/*
 * Stand-in for SmartRefreshLayout 1.x's ClassicsFooter (com.scwang.smartrefresh.layout), which no
 * registry serves with this API: a plain view showing the state's label.
 */
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/**
 * description：the classic footer: a label for each state; the labels are shared by every footer
 */
public class ClassicsFooter extends TextView implements RefreshFooter {
    /**
     * Only a text label shows the state in this stub, with none of the arrow and progress images
     * that the library's footer has.
     */
    public static String REFRESH_FOOTER_PULLING = "上拉加载更多";
    public static String REFRESH_FOOTER_RELEASE = "释放立即加载";
    public static String REFRESH_FOOTER_LOADING = "正在加载...";
    public static String REFRESH_FOOTER_REFRESHING = "正在刷新...";
    public static String REFRESH_FOOTER_FINISH = "加载完成";
    public static String REFRESH_FOOTER_FAILED = "加载失败";
    public static String REFRESH_FOOTER_NOTHING = "没有更多数据了";

    /**
     * The style is stored but never read here, unlike the library, where it decides how the footer
     * moves with the content.
     */
    private SpinnerStyle mSpinnerStyle = SpinnerStyle.Translate;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(15);
        setText(REFRESH_FOOTER_PULLING);
    }

    /** Translate is the only style: the layout moves the content with the footer. */
    public ClassicsFooter setSpinnerStyle(SpinnerStyle style) {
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
            setTextColor(colors[1]);
        }
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState state) {
        switch (state) {
            case None:
            case PullUpToLoad:
                setText(REFRESH_FOOTER_PULLING);
                break;
            case ReleaseToLoad:
                setText(REFRESH_FOOTER_RELEASE);
                break;
            case Loading:
                setText(REFRESH_FOOTER_LOADING);
                break;
            case Refreshing:
                setText(REFRESH_FOOTER_REFRESHING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish(RefreshLayout layout, boolean success) {
        setText(success ? REFRESH_FOOTER_FINISH : REFRESH_FOOTER_FAILED);
    }
}
