/*
 * Runs a paged book query against one of two endpoints: the constructor stores the parameter map
 * and a page type, and getObservable picks selectOwendGrantBooks or specialList by that type. Both
 * paths build the body the same way with ParamsUtils.createBody and differ only in the description
 * string passed.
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
 * 书籍分页查询
 * 根据pageType 判断所用接口：
 * accredit 时使用 selectOwendGrantBooks 查询授权书籍
 */

public class SpecialListApi extends BaseApi<String> {

    private Map<String, Object> params;
    /**
     * Holds the page type, which is read only inside getObservable to choose the endpoint; it may
     * be null.
     */
    private String pageType;

    public SpecialListApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params,String pageType) {
        super(listener, appCompatActivity);
        this.params = params;
        this.pageType = pageType;
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);

        // The match is exact and case-sensitive: "accredit" picks the grant query, while null,
        // "Accredit" or any other value falls through to specialList.
        if ("accredit".equals(pageType)){
            return httpService.selectOwendGrantBooks(ParamsUtils.createBody(params, "授权书籍分页查询"));
        }
        return httpService.specialList(ParamsUtils.createBody(params, "书籍分页查询"));
    }
}
