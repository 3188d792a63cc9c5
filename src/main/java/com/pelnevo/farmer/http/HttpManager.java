/*
 * Runs a request described by a BaseApi. Each call builds an OkHttp client and a Retrofit instance
 * on Constant.BASE_URL, lets the api create its Observable, and unwraps the server's envelope
 * through the api's own call method. The work runs on an io thread and results arrive on the main
 * thread. There, a subscriber shows an optional dialog, passes data or errors to the api's
 * listener, and toasts each error. One shared instance is created lazily.
 */
package com.pelnevo.farmer.http;

import android.app.Dialog;

import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.http.api.BaseApi;
import com.pelnevo.farmer.utils.LoadingDailog;
import com.pelnevo.farmer.utils.LogUtils;
import com.pelnevo.farmer.utils.ToastUtils;
import com.trello.rxlifecycle.android.ActivityEvent;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * description：请求的统一入口：在服务器地址上建 Retrofit，运行请求，把数据或错误交给回调
 */
public class HttpManager {
    /**
     * volatile lets the double-checked lock below publish a fully built instance to other threads.
     */
    private static volatile HttpManager INSTANCE;

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        if (INSTANCE == null) {
            // The second check inside the lock stops two threads that both saw null from creating
            // two instances.
            synchronized (HttpManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpManager();
                }
            }
        }
        return INSTANCE;
    }

    public void doHttpDeal(final BaseApi api) {
        // A new client is built for each call, with 15 s connect and read timeouts. BASE_URL is
        // read each time, so a change to it applies to the next request.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(Constant.BASE_URL)
                .build();

        // map(api) runs BaseApi.call on the io thread. A non-200 code throws there and reaches
        // onError; a 200 yields the bare data.
        Observable observable = api.getObservable(retrofit)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(api)
                .observeOn(AndroidSchedulers.mainThread());
        // A lifeCycleCode of 1 ends the stream on PAUSE and any other value on DESTROY. Without
        // cancel set, or without an activity, the request is not bound to the activity's life
        // cycle.
        if (api.isCancel() && api.getRxAppCompatActivity() != null) {
            observable = observable.compose(api.getRxAppCompatActivity().bindUntilEvent(
                    api.getLifeCycleCode() == 1 ? ActivityEvent.PAUSE : ActivityEvent.DESTROY));
        }
        observable.subscribe(new Subscriber<Object>() {
            private Dialog progress;

            @Override
            public void onStart() {
                // onStart runs on the subscribing thread before the request starts, so showing a
                // dialog needs doHttpDeal to be called on the main thread. The dialog is
                // cancelable only when cancel is set.
                if (api.isShowProgress() && api.getRxAppCompatActivity() != null) {
                    progress = new LoadingDailog.Builder(api.getRxAppCompatActivity())
                            .setMessage(api.getProgressHint())
                            .setCancelable(api.isCancel())
                            .create();
                    progress.show();
                }
            }

            @Override
            public void onNext(Object data) {
                if (api.getListener() != null) {
                    api.getListener().onNext(data);
                }
            }

            @Override
            public void onError(Throwable e) {
                dismiss();
                LogUtils.printHttpLog("请求失败", String.valueOf(e.getMessage()));
                // The callers show no error themselves: the server's message (or the network's) is shown here.
                ToastUtils.show(e instanceof IOException ? "网络连接失败" : String.valueOf(e.getMessage()));
                if (api.getListener() != null) {
                    api.getListener().onError(e);
                }
            }

            @Override
            public void onCompleted() {
                dismiss();
            }

            private void dismiss() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }
}
