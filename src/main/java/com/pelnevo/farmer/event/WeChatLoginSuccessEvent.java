package com.pelnevo.farmer.event;

/**
 * description：微信登录成功事件
 */
public class WeChatLoginSuccessEvent {
}
