/*
 * Carries an action string fixed at construction, plus three values that are set separately. A
 * value that is never set reads as 0 or 0.0, so a receiver cannot tell an unset value from a real
 * zero.
 */
package com.pelnevo.farmer.event;

/**
 * description：订单价格事件（积分、满减券）
 */
public class OrderEvent {
    private String action;
    private double couponPrice;
    private double afterJifenPrice;
    private int userJifen;

    public OrderEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public double getCouponPrice() {
        return couponPrice;
    }

    public void setCouponPrice(double couponPrice) {
        this.couponPrice = couponPrice;
    }

    public double getAfterJifenPrice() {
        return afterJifenPrice;
    }

    public void setAfterJifenPrice(double afterJifenPrice) {
        this.afterJifenPrice = afterJifenPrice;
    }

    public int getUserJifen() {
        return userJifen;
    }

    public void setUserJifen(int userJifen) {
        this.userJifen = userJifen;
    }
}
