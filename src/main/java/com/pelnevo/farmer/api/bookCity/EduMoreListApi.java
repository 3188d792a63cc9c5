/*
 * Loads the longer list of vocational education news: ParamsUtils.createBody turns the parameter
 * map given at construction into a body, and getObservable passes it to
 * HttpService.educationMoreList.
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
 * 更多职教动态
 */

public class EduMoreListApi extends BaseApi<String> {

    private Map<String, Object> params;

    public EduMoreListApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        // The caller's map is held by reference; entries put into it before getObservable runs are
        // included in the body.
        this.params = params;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.educationMoreList(ParamsUtils.createBody(params, "更多职教动态"));
    }
}
