/*
 * Loads the book city home page data: the constructor stores the parameter map, and getObservable
 * later converts it with ParamsUtils.createBody and returns the Observable from
 * HttpService.bookCityInfo.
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
 * 获取书城首页所有信息
 */

public class BookCityInfoApi extends BaseApi<String> {

    private Map<String, Object> params;

    public BookCityInfoApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        // The map is shared, not copied, so changing it after construction but before
        // getObservable changes what is sent.
        this.params = params;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.bookCityInfo(ParamsUtils.createBody(params, "书城首页信息"));
    }
}
