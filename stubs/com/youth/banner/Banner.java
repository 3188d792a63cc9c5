/*
 * Stand-in for Banner 1.x (com.youth.banner), which no registry serves with this API: a support
 * ViewPager of images shown through the ImageLoader, with a row of dots, turning every few seconds
 * while auto play is on; a click on a page calls OnBannerListener with its position.
 */
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * description：a paging banner of images
 */
public class Banner extends FrameLayout {
    private static final long DELAY_TIME = 3000;

    private final ViewPager mViewPager;
    private final LinearLayout mIndicator;
    private int mBannerStyle = BannerConfig.CIRCLE_INDICATOR;
    private int mIndicatorGravity = BannerConfig.CENTER;
    private ImageLoader mImageLoader;
    private List<?> mImages = new ArrayList<>();
    private OnBannerListener mListener;
    private boolean mAutoPlay;

    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            int count = mImages.size();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, DELAY_TIME);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        int pad = dp(8);
        mIndicator.setPadding(pad, pad, pad, pad);
        addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < mIndicator.getChildCount(); i++) {
                    mIndicator.getChildAt(i).setSelected(i == position);
                }
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** BannerConfig.NOT_INDICATOR or CIRCLE_INDICATOR. */
    public Banner setBannerStyle(int bannerStyle) {
        mBannerStyle = bannerStyle;
        return this;
    }

    /** BannerConfig.LEFT, CENTER or RIGHT: where the dots sit at the bottom. */
    public Banner setIndicatorGravity(int type) {
        mIndicatorGravity = type;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
        return this;
    }

    /** The items, each handed to the ImageLoader as it is. */
    public Banner setImages(List<?> imageUrls) {
        mImages = imageUrls == null ? new ArrayList<>() : imageUrls;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** Shows the images given to setImages, from the first, and starts auto play. */
    public Banner start() {
        mViewPager.setAdapter(new BannerPagerAdapter());
        mIndicator.removeAllViews();
        if (mBannerStyle == BannerConfig.CIRCLE_INDICATOR && mImages.size() > 1) {
            for (int i = 0; i < mImages.size(); i++) {
                mIndicator.addView(createDot(i == 0));
            }
        }
        int horizontal = mIndicatorGravity == BannerConfig.LEFT ? Gravity.LEFT
                : mIndicatorGravity == BannerConfig.RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) mIndicator.getLayoutParams()).gravity = Gravity.BOTTOM | horizontal;
        mIndicator.requestLayout();
        startAutoPlay();
        return this;
    }

    /** A dot: white when its page shows, grey otherwise. */
    private View createDot(boolean selected) {
        View dot = new View(getContext());
        GradientDrawable on = new GradientDrawable();
        on.setShape(GradientDrawable.OVAL);
        on.setColor(Color.WHITE);
        GradientDrawable off = new GradientDrawable();
        off.setShape(GradientDrawable.OVAL);
        off.setColor(0x88888888);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_selected}, on);
        states.addState(new int[0], off);
        dot.setBackground(states);
        dot.setSelected(selected);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
        lp.leftMargin = lp.rightMargin = dp(3);
        dot.setLayoutParams(lp);
        return dot;
    }

    public void startAutoPlay() {
        mAutoPlay = true;
        removeCallbacks(mTurnTask);
        postDelayed(mTurnTask, DELAY_TIME);
    }

    public void stopAutoPlay() {
        mAutoPlay = false;
        removeCallbacks(mTurnTask);
    }

    /** Pages don't turn by themselves while a finger is down. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAutoPlay) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(mTurnTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(mTurnTask);
                postDelayed(mTurnTask, DELAY_TIME);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoPlay) {
            removeCallbacks(mTurnTask);
            postDelayed(mTurnTask, DELAY_TIME);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mTurnTask);
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = mImageLoader != null ? mImageLoader.createImageView(getContext()) : new ImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.OnBannerClick(position);
                    }
                }
            });
            if (mImageLoader != null) {
                mImageLoader.displayImage(getContext(), mImages.get(position), imageView);
            }
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
