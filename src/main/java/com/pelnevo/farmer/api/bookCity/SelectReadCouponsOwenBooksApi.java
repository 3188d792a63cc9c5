/*
 * Looks up the books included in reading coupons the user has redeemed: the constructor keeps a
 * parameter map, and getObservable converts it via ParamsUtils.createBody and returns the
 * Observable from HttpService.selectReadCouponsOwenBooks.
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

public class SelectReadCouponsOwenBooksApi extends BaseApi<String> {

    private Map<String, Object> params;

    public SelectReadCouponsOwenBooksApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        // Null params are replaced by an empty HashMap, so the body is built from an empty set of
        // fields.
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.selectReadCouponsOwenBooks(ParamsUtils.createBody(params, "查看用户兑换的阅读券包含的书籍"));
    }
}
