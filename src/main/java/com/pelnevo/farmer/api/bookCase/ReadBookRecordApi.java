/*
 * Requests the reading history record: getObservable wraps the stored parameter map into a body
 * with ParamsUtils.createBody, along with a short description string, and returns the Observable
 * from HttpService.readRecord.
 */
package com.pelnevo.farmer.api.bookCase;

import com.pelnevo.farmer.api.HttpService;
import com.pelnevo.farmer.http.api.BaseApi;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.ParamsUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

import rx.Observable;

public class ReadBookRecordApi extends BaseApi<String> {

    private Map<String, Object> params;

    public ReadBookRecordApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        // Passing null is allowed; the request is then built from an empty map instead.
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // retrofit.create builds the HttpService implementation from the interface on each call.
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.readRecord(ParamsUtils.createBody(params, "阅读历史记录"));
    }
}
