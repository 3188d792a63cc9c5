/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), which no registry serves
 * with this API. A layout around one content view, with a header above it and a footer below it
 * (made by the static default creators, else ClassicsHeader / ClassicsFooter). A touch drag down
 * while the content is at its top moves the content down; let go past the header's height, it
 * refreshes (OnRefreshListener). A drag up while the content is at its bottom loads more the same
 * way (OnLoadMoreListener). finishRefresh / finishLoadMore end the state and move the content back.
 */
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * description：pull down to refresh, pull up to load more
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static DefaultRefreshHeaderCreator sHeaderCreator;
    private static DefaultRefreshFooterCreator sFooterCreator;

    /** The height of the header and of the footer, and how far to pull to refresh or load. */
    private final int mEdgeHeight;
    private final int mTouchSlop;
    private final RefreshHeader mHeader;
    private final RefreshFooter mFooter;
    private int[] mPrimaryColors;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mEnableRefresh = true;
    private boolean mEnableLoadMore = true;
    private boolean mPureScroll;

    private RefreshState mState = RefreshState.None;
    /** How far the content is moved: down (> 0, the header shows) or up (< 0, the footer shows). */
    private float mSpinner;
    private float mTouchY;
    private float mSpinnerAtTouch;
    private boolean mDragging;
    private boolean mPullingDown;
    private ValueAnimator mAnimator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both edges get one fixed height of 60dp with no setter, unlike the library, where the
        // header and footer each have their own height that setHeaderHeight and setFooterHeight
        // can change.
        mEdgeHeight = (int) (60 * getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = sHeaderCreator != null ? sHeaderCreator.createRefreshHeader(context, this) : new ClassicsHeader(context);
        mFooter = sFooterCreator != null ? sFooterCreator.createRefreshFooter(context, this) : new ClassicsFooter(context);
        addView(mHeader.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, mEdgeHeight));
        addView(mFooter.getView(), new MarginLayoutParams(LayoutParams.MATCH_PARENT, mEdgeHeight));
        if (mPrimaryColors != null) {
            mHeader.setPrimaryColors(mPrimaryColors);
            mFooter.setPrimaryColors(mPrimaryColors);
        }
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        sHeaderCreator = creator;
    }

    public static void setDefaultRefreshFooterCreator(DefaultRefreshFooterCreator creator) {
        sFooterCreator = creator;
    }

    /** The one child that is neither the header nor the footer. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mHeader.getView() && child != mFooter.getView()) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        int width = getPaddingLeft() + getPaddingRight();
        int height = getPaddingTop() + getPaddingBottom();
        if (content != null) {
            measureChildWithMargins(content, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            width += content.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            height += content.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }
        width = resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec);
        height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int edgeWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int edgeHeight = MeasureSpec.makeMeasureSpec(mEdgeHeight, MeasureSpec.EXACTLY);
        mHeader.getView().measure(edgeWidth, edgeHeight);
        mFooter.getView().measure(edgeWidth, edgeHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        View content = getContent();
        if (content != null) {
            MarginLayoutParams lp = (MarginLayoutParams) content.getLayoutParams();
            content.layout(left + lp.leftMargin, top + lp.topMargin,
                    left + lp.leftMargin + content.getMeasuredWidth(), top + lp.topMargin + content.getMeasuredHeight());
        }
        mHeader.getView().layout(left, top - mEdgeHeight, right, top);
        mFooter.getView().layout(left, bottom, right, bottom + mEdgeHeight);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    private boolean canRefresh() {
        // With no listener set, a pull down is refused here, whereas the library still lets it
        // refresh and ends that refresh by itself after a delay; canLoadMore below works the same
        // way for loading.
        return mEnableRefresh && !mPureScroll && mRefreshListener != null;
    }

    private boolean canLoadMore() {
        return mEnableLoadMore && !mPureScroll && mLoadMoreListener != null;
    }

    /**
     * The drag is taken from the content once it moves past the touch slop towards an edge the
     * content can't scroll past; the content then gets a cancel.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only raw touch events move the content in this stub; the library also takes part in
        // nested scrolling, which this stub does not.
        View content = getContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mTouchY;
                if (!mDragging && content != null && mState == RefreshState.None && Math.abs(dy) > mTouchSlop) {
                    boolean down = dy > 0 && (mPureScroll || canRefresh()) && !content.canScrollVertically(-1);
                    // A load only starts on a pull up here; the library by default also starts one
                    // by itself when the content is scrolled to its end.
                    boolean up = dy < 0 && (mPureScroll || canLoadMore()) && !content.canScrollVertically(1);
                    if (down || up) {
                        mDragging = true;
                        mPullingDown = down;
                        mTouchY = ev.getY();
                        mSpinnerAtTouch = mSpinner;
                        if (mAnimator != null) {
                            mAnimator.cancel();
                        }
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mDragging) {
                    // Half of the finger's move, and never past the resting place.
                    float spinner = mSpinnerAtTouch + (ev.getY() - mTouchY) / 2;
                    // The drag stays linear and has no upper bound here, unlike the library, which
                    // damps it beyond the edge height and caps it at a maximum drag rate.
                    moveSpinner(mPullingDown ? Math.max(0, spinner) : Math.min(0, spinner));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    release();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void moveSpinner(float spinner) {
        mSpinner = spinner;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(spinner);
        }
        mHeader.getView().setTranslationY(spinner);
        mFooter.getView().setTranslationY(spinner);
        if (mDragging) {
            if (spinner > 0 && canRefresh()) {
                setState(spinner >= mEdgeHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
            } else if (spinner < 0 && canLoadMore()) {
                setState(-spinner >= mEdgeHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
            }
        }
    }

    private void release() {
        if (mState == RefreshState.ReleaseToRefresh) {
            setState(RefreshState.Refreshing);
            animateSpinner(mEdgeHeight, 0, null);
            mRefreshListener.onRefresh(this);
        } else if (mState == RefreshState.ReleaseToLoad) {
            setState(RefreshState.Loading);
            animateSpinner(-mEdgeHeight, 0, null);
            mLoadMoreListener.onLoadMore(this);
        } else {
            setState(RefreshState.None);
            animateSpinner(0, 0, null);
        }
    }

    /** Moves the content to {@code to}; at the end (not when cancelled) the state becomes {@code endState}. */
    private void animateSpinner(float to, long delay, final RefreshState endState) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mSpinner, to);
        mAnimator.setDuration(250);
        mAnimator.setStartDelay(delay);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveSpinner((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && endState != null) {
                    setState(endState);
                }
            }
        });
        mAnimator.start();
    }

    private void setState(RefreshState state) {
        if (mState != state) {
            mState = state;
            mHeader.onStateChanged(this, state);
            mFooter.onStateChanged(this, state);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Jumps to the end, so a finishing refresh or load still comes back to rest.
        if (mAnimator != null) {
            mAnimator.end();
        }
    }

    @Override
    public RefreshLayout setPrimaryColorsId(int... colorIds) {
        int[] colors = new int[colorIds.length];
        for (int i = 0; i < colorIds.length; i++) {
            colors[i] = ContextCompat.getColor(getContext(), colorIds[i]);
        }
        mPrimaryColors = colors;
        // The default creators call this before the header and footer exist; the constructor
        // applies the colours then.
        if (mHeader != null) {
            mHeader.setPrimaryColors(colors);
        }
        if (mFooter != null) {
            mFooter.setPrimaryColors(colors);
        }
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnablePureScrollMode(boolean enabled) {
        mPureScroll = enabled;
        mHeader.getView().setVisibility(enabled ? INVISIBLE : VISIBLE);
        mFooter.getView().setVisibility(enabled ? INVISIBLE : VISIBLE);
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (mState == RefreshState.Refreshing) {
            setState(RefreshState.RefreshFinish);
            mHeader.onFinish(this, success);
            animateSpinner(0, 300, RefreshState.None);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        if (mState == RefreshState.Loading) {
            setState(RefreshState.LoadFinish);
            mFooter.onFinish(this, success);
            animateSpinner(0, 300, RefreshState.None);
        }
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (mState != RefreshState.None || !canRefresh()) {
            return false;
        }
        setState(RefreshState.Refreshing);
        animateSpinner(mEdgeHeight, 0, null);
        mRefreshListener.onRefresh(this);
        return true;
    }
}
