package com.pelnevo.farmer.bean;

/**
 * description：微信 sns 接口的返回（WeChatService）
 */
public class WeChatBean {
}
