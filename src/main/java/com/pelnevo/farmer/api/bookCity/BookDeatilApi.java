/*
 * Requests a book's detail information: getObservable creates the HttpService client from the
 * Retrofit instance it is given, turns the stored map into a body with ParamsUtils.createBody and
 * calls bookDetails.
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
 * 获取图书详情信息
 */

public class BookDeatilApi extends BaseApi<String> {

    private Map<String, Object> params;

    public BookDeatilApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        // Null is replaced by an empty HashMap, so getObservable can build a body without a null
        // check.
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.bookDetails(ParamsUtils.createBody(params, "图书详情"));
    }
}
