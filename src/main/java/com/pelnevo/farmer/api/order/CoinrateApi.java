/*
 * Request for the coin exchange rate. The given parameters, or an empty map when none are passed,
 * go through ParamsUtils.createBody with the label "镁币汇率", and the result is sent as
 * HttpService.selectCoinrate.
 */
package com.pelnevo.farmer.api.order;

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
 * description：镁币汇率
 */
public class CoinrateApi extends BaseApi<String> {

    private Map<String, Object> params;

    /**
     * A null map becomes an empty HashMap, so createBody always receives a map.
     */
    public CoinrateApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // Creates a fresh HttpService proxy on each call.
        return retrofit.create(HttpService.class).selectCoinrate(ParamsUtils.createBody(params, "镁币汇率"));
    }
}
