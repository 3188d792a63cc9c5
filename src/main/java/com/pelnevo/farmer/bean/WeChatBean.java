/*
 * One type for two different WeChat sns responses: each response fills only its own fields, the
 * rest stay null and sex stays 0, which then reads the same as unknown.
 */
package com.pelnevo.farmer.bean;

/**
 * description：微信 sns 接口的返回（WeChatService）：access_token 接口给出 access_token、openid，
 * userinfo 接口给出 unionid、昵称、头像、性别（1 男，2 女，0 未知）
 */
public class WeChatBean {
    private String access_token;
    private String openid;
    private String unionid;
    private String nickname;
    private String headimgurl;
    private int sex;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public int getSex() {
        return sex;
    }
}
