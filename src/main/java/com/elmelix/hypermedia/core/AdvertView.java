/*
 * Shows a full-overlay advert image chosen to match the content orientation, counts down once per
 * second, then fades itself out and hands control back to MTopLayout. The constructor inflates the
 * layout, sets the image and the tap handler, and posts the first tick. Each tick reposts itself
 * until the count is spent. When the fade ends, MTopLayout is asked to dismiss the advert and show
 * the GL content. onDestory cancels the pending tick and dismisses the advert early.
 */
package com.elmelix.hypermedia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmelix.hypermedia.ImageUtil;
import com.elmelix.hypermedia.dreambookplayer.R;

/**
 * Advert overlay showing a 5-second countdown, after which it fades out
 * and the content is shown. Clicking the image opens the website.
 **/
public class AdvertView extends FrameLayout {

    /**
     * Owner layout: it supplies the orientation and content size, and it receives the dismiss and
     * show calls.
     */
    private MTopLayout mtopLayout;
    private Activity mActivity;
    private ImageView advertImageView;
    private TextView countDownTextView;
    /**
     * Seconds left to show in the label; the runnable lowers it after each tick and stops at 0.
     */
    private int countDown = 5;

    AdvertView(Context context, MTopLayout mtopLayout) {
        super(context);
        // The Context is cast here, so an AdvertView must be built from an Activity or the cast
        // throws ClassCastException.
        this.mActivity = (Activity) context;
        this.mtopLayout = mtopLayout;
        initView();
        // Field initializers have already run when this body executes, so countDownHandler and
        // countDownRunnable exist here; the first tick fires one second after construction.
        countDownHandler.postDelayed(countDownRunnable, 1000);
    }

    private void initView() {
        // The layout and view ids are looked up by name in the host package rather than through R,
        // so these names must exist in the app's resources; getIdentifier gives 0 for a missing
        // name.
        LayoutInflater.from(mActivity).inflate(getResources().getIdentifier("dbp_advert", "layout", mActivity.getPackageName()), this, true);
        advertImageView = (ImageView) findViewById(getResources().getIdentifier("imageView_advert", "id", mActivity.getPackageName()));
        countDownTextView = (TextView) findViewById(getResources().getIdentifier("textView_advert_countdown", "id", mActivity.getPackageName()));

        // 0: landscape, 1: portrait, 2: auto (chosen by content size)
        switch (mtopLayout.getContentInfo().getOrientation()) {
            // Any orientation value other than 0, 1 or 2 matches no case and leaves the image
            // without a background.
            case 0:
                Bitmap bitmap = ImageUtil.readBitMap(mActivity, R.drawable.dbp_advert_horizontal);
                advertImageView.setBackground(ImageUtil.bitmapToDrawable(bitmap));
                break;
            case 1:
                Bitmap bitmapVertical = ImageUtil.readBitMap(mActivity, R.drawable.dbp_advert_vertical);
                advertImageView.setBackground(ImageUtil.bitmapToDrawable(bitmapVertical));
                break;
            case 2:
                // Auto mode decides by aspect: 720 x 1280 gets the vertical image, while 1280 x
                // 720 or a square 1000 x 1000 gets the horizontal one.
                if (MTopLayout.getContentWidth() < MTopLayout.getContentHeight()) {
                    Bitmap bitmapV = ImageUtil.readBitMap(mActivity, R.drawable.dbp_advert_vertical);
                    advertImageView.setBackground(ImageUtil.bitmapToDrawable(bitmapV));
                } else {
                    Bitmap bitmapH = ImageUtil.readBitMap(mActivity, R.drawable.dbp_advert_horizontal);
                    advertImageView.setBackground(ImageUtil.bitmapToDrawable(bitmapH));
                }
                break;
        }

        // Tapping the image hands a fixed web address to whatever activity handles ACTION_VIEW;
        // the countdown keeps running meanwhile.
        advertImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.publisher.example"));
                mActivity.startActivity(i);
            }
        });
    }

    // handler countdown
    Handler countDownHandler = new Handler() {
        // The handler only serves postDelayed, so handleMessage adds nothing; built with no Looper
        // argument, it runs callbacks on the thread that constructed the view.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Trace from countDown 5: the ticks at 1 to 4 seconds show 4, 3, 2 and 1; the tick
            // that sees 1 starts the fade, reposts and shows 0; the next tick sees 0 and returns
            // without reposting, which ends the loop.
            if (countDown == 1) {
                startAlphaAnimation();
            } else if (countDown == 0) {
                return;
            }
            // Reposting comes before the decrement, so the tick that starts the fade still
            // schedules exactly one more run, and that run is the one that stops.
            countDownHandler.postDelayed(this, 1000);
            countDown--;
            countDownTextView.setText(countDown + "");
        }
    };

    private void startAlphaAnimation() {
        // Fades from fully opaque to transparent over 800 ms; setFillAfter keeps the view
        // transparent after the last frame until MTopLayout removes it.
        AlphaAnimation startAnimation = new AlphaAnimation(1, 0);
        startAnimation.setDuration(800);
        startAnimation.setFillAfter(true);
        startAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs only once the fade finishes, so the content appears after the advert is
                // fully transparent.
                mtopLayout.dismissAdvert();
                mtopLayout.showGLContent();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.setAnimation(startAnimation);
        startAnimation.startNow();
    }

    public void onDestory() {
        // Removing the pending tick first keeps a later tick from starting the fade after the
        // advert has already been dismissed.
        countDownHandler.removeCallbacks(countDownRunnable);
        mtopLayout.dismissAdvert();
    }
}
