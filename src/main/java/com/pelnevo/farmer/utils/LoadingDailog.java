/*
 * Builds a loading dialog in code. A Builder collects the message and the two cancel flags, and
 * create() lays out a spinner beside the message in a horizontal row, then applies the flags.
 */
package com.pelnevo.farmer.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * description：加载中的对话框
 */
public class LoadingDailog extends Dialog {

    public LoadingDailog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        /**
         * Both flags default to false, so unless they are set the dialog ignores back presses and
         * touches outside it.
         */
        private boolean cancelable;
        private boolean cancelOutside;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelOutside(boolean cancelOutside) {
            this.cancelOutside = cancelOutside;
            return this;
        }

        /**
         * Each call builds new views and a new dialog; a null message leaves the text empty.
         */
        public LoadingDailog create() {
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // These paddings are raw pixels, not dp, so the spacing varies with screen density.
            layout.setPadding(40, 40, 40, 40);
            layout.addView(new ProgressBar(context));
            TextView text = new TextView(context);
            text.setText(message);
            text.setPadding(30, 0, 0, 0);
            layout.addView(text);
            LoadingDailog dialog = new LoadingDailog(context);
            dialog.setContentView(layout);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelOutside);
            return dialog;
        }
    }
}
