/*
 * Requests the list of companion resources: getObservable turns the stored parameter map into a
 * body with ParamsUtils.createBody and hands it to HttpService.resourceList.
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

public class ResourcesListApi extends BaseApi<String> {

    private Map<String, Object> params;

    public ResourcesListApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        // Callers may pass null when no fields are needed; an empty HashMap is used so a body is
        // still built.
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.resourceList(ParamsUtils.createBody(params, "配套资源列表"));
    }
}
