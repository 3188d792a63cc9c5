package android.os;

/**
 * description：下载进度回调，value 为 0 到 100
 */
public interface ProgressCallback {
    void progress(int value);
}
