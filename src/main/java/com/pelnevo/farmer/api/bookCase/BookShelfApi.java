/*
 * Wraps the user's bookshelf lookup as a BaseApi request: the constructor stores the caller's
 * parameter map, and getObservable later turns it into a body with ParamsUtils.createBody and
 * passes it to HttpService.bookshelf.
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

/**
 * 查看用户书架信息
 */

public class BookShelfApi extends BaseApi<String> {

    private Map<String, Object> params;

    public BookShelfApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        // A null map becomes an empty HashMap, so createBody never receives null from here.
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.bookshelf(ParamsUtils.createBody(params, "查看书架信息"));
    }
}
