/*
 * Stand-in for the PLDroid player's PLOnErrorListener (com.pili.pldroid.player), which no registry
 * serves.
 */
package com.pili.pldroid.player;

/**
 * description：a playing error: -2 the video can't be opened, -3 a network error or time out
 */
public interface PLOnErrorListener {

    /** @return true when handled */
    boolean onError(int errorCode);
}
