/*
 * Fetches every book category: ParamsUtils.createBody turns the stored parameter map into a
 * request body only when getObservable is called, and that body is sent through
 * HttpService.allBookKinds.
 */
package com.pelnevo.farmer.api.bookCity;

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
 * 获取图书所有分类
 */

public class AllBookKindsApi extends BaseApi<String> {

    private Map<String, Object> params;

    public AllBookKindsApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        // With null params the request still goes out, carrying an empty map, so callers that need
        // no fields can pass null.
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.allBookKinds(ParamsUtils.createBody(params, "所有图书分类"));
    }
}
