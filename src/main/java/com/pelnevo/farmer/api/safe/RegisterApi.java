/*
 * Registration request. The parameters, or an empty map when null is given, pass through
 * ParamsUtils.createBody labelled "注册" and are sent with HttpService.register.
 */
package com.pelnevo.farmer.api.safe;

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
 * description：注册
 */
public class RegisterApi extends BaseApi<String> {

    private Map<String, Object> params;

    /**
     * A null map is replaced by an empty HashMap, so createBody never receives null.
     */
    public RegisterApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        // Creates a fresh HttpService proxy each time.
        return retrofit.create(HttpService.class).register(ParamsUtils.createBody(params, "注册"));
    }
}
