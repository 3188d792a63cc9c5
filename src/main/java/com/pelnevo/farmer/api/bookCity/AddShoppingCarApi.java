/*
 * Posts a shopping cart operation: the constructor stores a parameter map, defaulting to empty,
 * and getObservable builds the body via ParamsUtils.createBody and hands it to
 * HttpService.addShoppingCar.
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
 * 添加购物车
 */

public class AddShoppingCarApi extends BaseApi<String> {

    /**
     * Holds the request fields; it is never null after construction, since the constructor
     * replaces null with an empty HashMap.
     */
    private Map<String, Object> params;

    public AddShoppingCarApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.addShoppingCar(ParamsUtils.createBody(params, "操作购物车"));
    }
}
