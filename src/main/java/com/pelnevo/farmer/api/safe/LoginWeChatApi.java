/*
 * WeChat login request. The parameters, or an empty map when null is passed, are wrapped by
 * ParamsUtils.createBody with the label "微信登录" and sent through HttpService.loginWeChat.
 */
package com.pelnevo.farmer.api.safe;

import com.pelnevo.farmer.api.HttpService;
import com.pelnevo.farmer.http.api.BaseApi;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.ParamsUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * description：微信登录（unionid）
 */
public class LoginWeChatApi extends BaseApi<String> {

    private Map<String, Object> params;

    /**
     * A null map is replaced by an empty HashMap before createBody ever sees it.
     */
    public LoginWeChatApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // Each call builds a fresh service proxy from the given Retrofit.
        return retrofit.create(HttpService.class).loginWeChat(ParamsUtils.createBody(params, "微信登录"));
    }
}
