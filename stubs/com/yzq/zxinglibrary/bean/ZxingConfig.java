/*
 * Stand-in for the QR scanner library's ZxingConfig (com.yzq.zxinglibrary), which no registry
 * serves with this API: the settings CaptureActivity reads from its "zxingConfig" extra.
 */
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * description：settings of the scan screen
 */
public class ZxingConfig implements Serializable {
    /** Whether the scan screen shows its bottom bar. */
    private boolean showbottomLayout = true;

    public boolean isShowbottomLayout() {
        return showbottomLayout;
    }

    public void setShowbottomLayout(boolean showbottomLayout) {
        this.showbottomLayout = showbottomLayout;
    }
}
