/*
 * One virtual-currency transaction; money is a String, so parse it before any arithmetic.
 */
package com.pelnevo.farmer.bean;

/**
 * description：虚拟币交易记录
 */
public class VirtualBean {
    private int type;// 0、1、2 交易类型
    private String money;
    private String time;

    public int getType() {
        return type;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }
}
