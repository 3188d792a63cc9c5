/*
 * Sends a bookshelf management operation: when getObservable runs, ParamsUtils.createBody turns
 * the parameter map given at construction into a request body, and that body goes to
 * HttpService.bookShelfManagement.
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

public class MakeBookCaseApi extends BaseApi<String> {

    private Map<String, Object> params;

    public MakeBookCaseApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        // The caller's map is kept by reference, so entries added to it before getObservable runs
        // still reach the body.
        this.params = params;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.bookShelfManagement(ParamsUtils.createBody(params, "操作书架书籍"));
    }
}
