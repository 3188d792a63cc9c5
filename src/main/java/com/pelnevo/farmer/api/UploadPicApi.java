/*
 * Builds the picture-upload request. The constructor keeps a parameter map, and getObservable
 * encodes it with ParamsUtils.createUploadPicBody, not createBody, and posts it through
 * HttpService.uploadPic on a service created from the given Retrofit.
 */
package com.pelnevo.farmer.api;

import com.pelnevo.farmer.http.api.BaseApi;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.utils.ParamsUtils;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;

import rx.Observable;

/**
 * description：上传图片
 */
public class UploadPicApi extends BaseApi<String> {

    private Map<String, Object> params;

    public UploadPicApi(HttpOnNextListener listener, RxAppCompatActivity rxAppCompatActivity, Map<String, Object> paramsMap) {
        super(listener, rxAppCompatActivity);
        this.params = paramsMap;
        // A null map becomes an empty map, so createUploadPicBody always gets a map.
        if (null == params) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        return retrofit.create(HttpService.class).uploadPic(ParamsUtils.createUploadPicBody(params));
    }

}
