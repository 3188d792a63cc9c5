/*
 * Callback run when the player asks to close its content.
 */
package com.elmelix.hypermedia.interfaces;

/**
 * description：播放器要求关闭内容时的回调（工具栏的主页按钮）
 */
public interface OnCloseListener {
    void onClose();
}
