/*
 * Keeps one static first-in, first-out queue of strings shared by all callers; init empties it.
 */
package com.elmelix.hypermedia.core;

import java.util.LinkedList;
import java.util.Queue;

public class BroadcastMessageQueue {
    private static Queue<String> messageQueue = new LinkedList<>();

    public static void init(){
        messageQueue.clear();
    }

    public static int size() {
        return messageQueue.size();
    }

    public static boolean offer(String str) {
        return messageQueue.offer(str);
    }

    /**
     * Removes and returns the head, or null when the queue is empty.
     */
    public static String poll() {
        return messageQueue.poll();
    }

}
