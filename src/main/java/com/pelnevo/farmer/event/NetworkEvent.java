/*
 * Carries a single action string, fixed at construction, with no setter.
 */
package com.pelnevo.farmer.event;

/**
 * description：网络状态事件
 */
public class NetworkEvent {
    private String action;

    public NetworkEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
