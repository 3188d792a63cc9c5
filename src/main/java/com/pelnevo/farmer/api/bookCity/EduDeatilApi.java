/*
 * Fetches one vocational education news item in detail: getObservable creates the HttpService
 * client, wraps the stored map with ParamsUtils.createBody and returns the Observable from
 * educationDetail.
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
 * 职教动态详情
 */

public class EduDeatilApi extends BaseApi<String> {

    private Map<String, Object> params;

    public EduDeatilApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        // A null map falls back to an empty HashMap, so the body is then built from no fields at
        // all.
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.educationDetail(ParamsUtils.createBody(params, "职教动态详情"));
    }
}
