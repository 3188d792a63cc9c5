package com.elmelix.hypermedia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * description：播放器的对话框：退出阅读前的确认
 */
public class DialogUtils {

    public interface OnYesListener {
        void onClick();
    }

    /**
     * Asks whether to leave the book. Only "确定" calls the listener; "取消" just closes the dialog.
     */
    public static void openLoginOut(Activity activity, final OnYesListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("确定退出阅读吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
