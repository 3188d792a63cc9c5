/*
 * Panel type that MainMenuPopup looks up as its popup window. show and hide post their visibility
 * changes to run later on the view's queue, and every touch is consumed so it does not pass
 * through to the reader page underneath.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SimpleLinearLayoutPopupWindow extends LinearLayout {
    public SimpleLinearLayoutPopupWindow(Context context) {
        super(context);
    }

    public SimpleLinearLayoutPopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleLinearLayoutPopupWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void show() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * MainMenuPopup.removeWindow calls this and then detaches the view straight away. Detaching,
     * not this posted change, is what removes the panel from the screen at that moment.
     */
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
        return true;
    }
}
