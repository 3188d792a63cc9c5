/*
 * Reads the shopping cart contents: the constructor stores the request map, defaulting to empty,
 * and getObservable builds the body with ParamsUtils.createBody and returns the Observable from
 * HttpService.lookShoppingCart.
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

public class LookShoppingCartApi extends BaseApi<String> {

    private Map<String, Object> params;

    public LookShoppingCartApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // The HttpService proxy is created from the Retrofit instance passed in, so the request
        // uses whatever base URL and converters that instance was built with.
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.lookShoppingCart(ParamsUtils.createBody(params, "查看购物车"));
    }
}
