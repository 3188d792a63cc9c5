/*
 * MediaPlayer carrying an integer id for the book's audio object.
 */
package com.elmelix.hypermedia.core;

import android.media.MediaPlayer;

/**
 * description：带有书中音频对象编号的 MediaPlayer
 */
public class MAudioMediaPlayer extends MediaPlayer {
    private int id;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
