/*
 * One order with its books; orderStatus is the only field with a setter, so status is the one
 * value that can change after the object is filled.
 */
package com.pelnevo.farmer.bean;

import java.util.List;

/**
 * description：订单
 */
public class OrderBean {
    private String orderId;
    /**
     * Status codes are Strings; compare them with equals, for example
     * "4".equals(getOrderStatus()).
     */
    private String orderStatus;// 0 待付款, 1 待评价, 2 已完成, 4 已取消, 5 已删除
    private String finalTotalMoney;
    private String date;
    private List<BookBean> books;

    public String getOrderId() {
        return orderId;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getFinalTotalMoney() {
        return finalTotalMoney;
    }

    public String getDate() {
        return date;
    }

    public List<BookBean> getBooks() {
        return books;
    }
}
