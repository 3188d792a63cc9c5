package com.pelnevo.farmer.http.listener;

/**
 * description：请求结果回调
 */
public abstract class HttpOnNextListener<T> {
    /**
     * 成功后的数据
     */
    public abstract void onNext(T t);

    /**
     * 失败，getMessage() 是服务器的提示
     */
    public void onError(Throwable e) {
    }
}
