/*
 * Gets book details from a scanned QR code: the constructor keeps the parameter map, and
 * getObservable converts it with ParamsUtils.createBody and sends it through
 * HttpService.bookDetailsByQrCode instead of the plain bookDetails call.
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
 * 通过二维码显示图书详情
 */

public class BookDeatilByQrCodeApi extends BaseApi<String> {
    private Map<String, Object> params;

    public BookDeatilByQrCodeApi(HttpOnNextListener listener, RxAppCompatActivity appCompatActivity, Map<String, Object> params) {
        super(listener, appCompatActivity);
        this.params = params;
        // An absent map is treated as empty rather than rejected, so the request is still built
        // and sent.
        if (this.params == null) {
            this.params = new HashMap<>();
        }
    }

    @Override
    public Observable getObservable(Retrofit retrofit) {
        HttpService httpService = retrofit.create(HttpService.class);
        return httpService.bookDetailsByQrCode(ParamsUtils.createBody(params, "通过二维码扫描获取图书详情"));
    }
}
