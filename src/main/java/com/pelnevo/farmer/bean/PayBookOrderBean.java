/*
 * Immutable payment line set only by its constructor; bookId is an int here while BookBean.bookId
 * is a String, so a caller building one from a BookBean must parse the id, and a non-numeric id
 * throws NumberFormatException.
 */
package com.pelnevo.farmer.bean;

import java.io.Serializable;

/**
 * description：待支付的书（书籍详情、购物车、订单到订单详情）
 */
public class PayBookOrderBean implements Serializable {
    private int fullminusType;
    private double price;
    private int bookId;

    public PayBookOrderBean(int fullminusType, double price, int bookId) {
        this.fullminusType = fullminusType;
        this.price = price;
        this.bookId = bookId;
    }

    public int getFullminusType() {
        return fullminusType;
    }

    public double getPrice() {
        return price;
    }

    public int getBookId() {
        return bookId;
    }
}
