/*
 * Carries a result string, fixed at construction, with no setter.
 */
package com.pelnevo.farmer.event;

/**
 * description：微信支付结果事件
 */
public class WeChatPayEvent {
    private String result;

    public WeChatPayEvent(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
