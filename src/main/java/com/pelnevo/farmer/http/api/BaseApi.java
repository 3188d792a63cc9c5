/*
 * Base class for each request. A subclass builds its Observable from the Retrofit instance it is
 * given, and the instance itself serves as the map function that turns the server's envelope into
 * bare data or an exception. The other fields are options that HttpManager reads when it runs the
 * request.
 */
package com.pelnevo.farmer.http.api;

import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import retrofit2.Retrofit;
import rx.Observable;
import rx.functions.Func1;

/**
 * description：请求的基类：子类用 Retrofit 给出 Observable，这里把结果拆成数据或错误
 */
public abstract class BaseApi<T> implements Func1<BaseResultEntity<T>, T> {
    private final HttpOnNextListener listener;
    /**
     * May be null; HttpManager then shows no dialog and binds no life cycle.
     */
    private final RxAppCompatActivity rxAppCompatActivity;
    /** Shows a progress dialog while the request runs. */
    private boolean showProgress;
    /** Ends the request with the activity's life cycle. */
    private boolean cancel = true;
    private String progressHint = "加载中...";
    /** 0 ends the request when the activity is destroyed, 1 when it pauses. */
    private int lifeCycleCode;

    public BaseApi(HttpOnNextListener listener, RxAppCompatActivity rxAppCompatActivity) {
        this.listener = listener;
        this.rxAppCompatActivity = rxAppCompatActivity;
    }

    /**
     * Must emit BaseResultEntity<T>, because HttpManager maps each item through call.
     */
    public abstract Observable getObservable(Retrofit retrofit);

    @Override
    public T call(BaseResultEntity<T> result) {
        // Any code other than 200 throws with the server's msg. E.g. code 500 with msg "fail"
        // reaches onError with the message "fail". On 200 the data is returned as is, possibly
        // null.
        if (result.getCode() != BaseResultEntity.SUCCESS) {
            throw new RuntimeException(result.getMsg());
        }
        return result.getData();
    }

    public HttpOnNextListener getListener() {
        return listener;
    }

    public RxAppCompatActivity getRxAppCompatActivity() {
        return rxAppCompatActivity;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getProgressHint() {
        return progressHint;
    }

    public void setProgressHint(String progressHint) {
        this.progressHint = progressHint;
    }

    public int getLifeCycleCode() {
        return lifeCycleCode;
    }

    public void setLifeCycleCode(int lifeCycleCode) {
        this.lifeCycleCode = lifeCycleCode;
    }
}
