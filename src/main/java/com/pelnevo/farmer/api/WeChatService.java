/*
 * Declares two WeChat GET calls, each returning a plain Call<WeChatBean> that callers execute or
 * enqueue themselves.
 */
package com.pelnevo.farmer.api;

import com.pelnevo.farmer.bean.WeChatBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 获取微信接口
 */
public interface WeChatService {

    /**
     * 微信信息
     */
    @GET("/sns/userinfo")
    Call<WeChatBean> getWeChatInfo(@Query("access_token") String accessToken, @Query("openid") String openID);


    /**
     * The leading slash resolves this path from the base URL's host root, dropping any base path.
     */
    @GET("/sns/oauth2/access_token")
    Call<WeChatBean> getThirdLoginOpenId(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grantType);

}
