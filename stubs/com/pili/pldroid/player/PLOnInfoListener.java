/*
 * Stand-in for the PLDroid player's PLOnInfoListener (com.pili.pldroid.player), which no registry
 * serves.
 */
package com.pili.pldroid.player;

/**
 * description：news from the player: 3 the first frame shows, 200 the video is open,
 * 701 / 702 buffering starts / ends, and Android MediaPlayer's other info codes
 */
public interface PLOnInfoListener {

    void onInfo(int what, int extra);
}
