/*
 * One managed audio: its id, path, player, loop flag and playing state.
 */
package com.elmelix.hypermedia.data;

import com.elmelix.hypermedia.core.MAudioMediaPlayer;

/**
 * description：AudioManager 管理的一个音频：编号、路径、播放器、是否循环、是否在播放
 */
public class AudioInfo {
    /**
     * The fields are public and also have setters; id, isRepeat and isPlaying have no getters, so
     * they are read directly.
     */
    public int id;
    public String path;
    public MAudioMediaPlayer player;
    public boolean isRepeat;
    public boolean isPlaying;

    public void setId(int id) {
        this.id = id;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPlayer(MAudioMediaPlayer player) {
        this.player = player;
    }

    public MAudioMediaPlayer getPlayer() {
        return player;
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }
}
