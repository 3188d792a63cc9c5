/*
 * Carries an action string fixed at construction and a list of book ids set afterwards. The list
 * is null until setBookIds is called, and it is stored by reference.
 */
package com.pelnevo.farmer.event;

import java.util.List;

/**
 * description：购物车事件
 */
public class ShoppingCarEvent {
    private String action;
    private List<String> bookIds;

    public ShoppingCarEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public List<String> getBookIds() {
        return bookIds;
    }

    public void setBookIds(List<String> bookIds) {
        this.bookIds = bookIds;
    }
}
