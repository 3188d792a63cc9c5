/*
 * One points-history entry with only getters; soure keeps that spelling, so its getter is
 * getSoure.
 */
package com.pelnevo.farmer.bean;

/**
 * description：积分记录
 */
public class IntegrationBean {
    private int type;// 0 支出
    private int score;
    private String soure;// 来源
    private String time;

    public int getType() {
        return type;
    }

    public int getScore() {
        return score;
    }

    public String getSoure() {
        return soure;
    }

    public String getTime() {
        return time;
    }
}
