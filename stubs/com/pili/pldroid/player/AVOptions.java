/*
 * Stand-in for the PLDroid player's AVOptions (com.pili.pldroid.player), which no registry serves:
 * the player's settings by name. PLVideoView uses "timeout" (ms to open the video) and
 * "start-position" (ms); Android's MediaPlayer has no setting for "mediacodec", "live-streaming"
 * or "log-level".
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

/**
 * description：player settings
 */
public class AVOptions {
    private final Map<String, Integer> mOptions = new HashMap<>();

    public void setInteger(String key, int value) {
        mOptions.put(key, value);
    }

    public int getInteger(String key, int defaultValue) {
        Integer value = mOptions.get(key);
        return value == null ? defaultValue : value;
    }
}
