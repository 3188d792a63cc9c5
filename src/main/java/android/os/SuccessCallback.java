/*
 * Callback that hands the result of an asynchronous operation to its caller.
 */
package android.os;

/**
 * description：异步操作完成时的回调，带结果
 */
public interface SuccessCallback<T> {
    void success(T value);
}
