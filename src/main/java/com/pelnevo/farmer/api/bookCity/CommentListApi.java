/*
 * Requests a comment list: ParamsUtils.createBody converts the stored parameter map when
 * getObservable runs, and the resulting body is passed to HttpService.commentList.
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

public class CommentListApi extends BaseApi<String> {
    /**
     * Holds the request fields chosen by the caller; the constructor ensures this is never null,
     * defaulting to an empty HashMap.
     */
    private Map<String, Object> params;

    public CommentListApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.commentList(ParamsUtils.createBody(params, "评论列表"));
    }
}
