/*
 * LinearLayout panel whose show and hide post a visibility change to the view's message queue
 * instead of applying it at once. It consumes every touch event, so taps on the panel, including
 * its empty areas, never reach the views beneath it.
 */
package org.geometerplus.android.fbreader;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class MainMenuWindow extends LinearLayout {
    private Animator myShowHideAnimator;

    public MainMenuWindow(Context context) {
        super(context);
    }

    public MainMenuWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainMenuWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void show() {
        // Because the change is posted, code that reads the visibility right after calling show()
        // or hide() still sees the old value.
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
            }
        });
    }

    public void hide() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the whole gesture, so touches stop at this panel even where no
        // child view handles them.
        return true;
    }
}
