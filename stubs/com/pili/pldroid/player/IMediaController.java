/*
 * Stand-in for the PLDroid player's IMediaController (com.pili.pldroid.player), which no registry
 * serves: the playback controls a PLVideoView shows and hides, and the player they work.
 */
package com.pili.pldroid.player;

import android.view.View;

/**
 * description：a media controller of a PLVideoView
 */
public interface IMediaController {

    /** The player the controls work. */
    void setMediaPlayer(MediaPlayerControl player);

    /** The view the controls show over. */
    void setAnchorView(View view);

    /** Off until the video is open. */
    void setEnabled(boolean enabled);

    void show();

    void hide();

    boolean isShowing();

    /**
     * description：what the controls can do with the player; times in ms
     */
    interface MediaPlayerControl {

        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();

        int getBufferPercentage();
    }
}
