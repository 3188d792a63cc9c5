/*
 * Lists the download states with fixed numbers; the numbers are what gets stored, so changing one
 * changes how existing stored rows read back.
 */
package com.pelnevo.farmer.http.download;

/**
 * description：下载状态，数据库里存 state 的整数值
 */
public enum DownState {
    START(0),
    DOWN(1),
    PAUSE(2),
    STOP(3),
    ERROR(4),
    FINISH(5);

    private final int state;

    DownState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
