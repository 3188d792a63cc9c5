/*
 * Builds the country-list request. The constructor stores the parameter map, and getObservable
 * uses the given Retrofit to create HttpService and post the map, encoded by
 * ParamsUtils.createBody with a label, to getCountryList.
 */
package com.pelnevo.farmer.api;

import com.pelnevo.farmer.http.api.BaseApi;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.ParamsUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * description：获取国家列表
 */
public class CountryListApi extends BaseApi<String> {

    private Map<String, Object> params;

    public CountryListApi(HttpOnNextListener listener, RxAppCompatActivity rxAppCompatActivity, Map<String, Object> paramsMap) {
        super(listener, rxAppCompatActivity);
        this.params = paramsMap;
        // A null map is swapped for an empty one, so the request is still built when the caller
        // has no parameters.
        if (null == params) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(HttpService.class).getCountryList(ParamsUtils.createBody(params, "获取国家列表"));
    }
}
