/*
 * Carries a single action string, fixed at construction, with no setter.
 */
package com.pelnevo.farmer.event;

/**
 * description：书架事件
 */
public class BookCaseEvent {
    private String action;

    public BookCaseEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
