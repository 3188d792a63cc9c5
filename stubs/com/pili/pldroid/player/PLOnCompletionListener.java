/*
 * Stand-in for the PLDroid player's PLOnCompletionListener (com.pili.pldroid.player), which no
 * registry serves.
 */
package com.pili.pldroid.player;

/**
 * description：the video played to its end
 */
public interface PLOnCompletionListener {

    void onCompletion();
}
