/*
 * Downloads a URL to a local file path, either asynchronously through an AsyncTask or
 * synchronously on the calling thread. The asynchronous path writes into a ".tmp" file beside the
 * target and reports progress while it works. When it finishes, it replaces the target with the
 * temp file on success, or deletes the temp file on failure, and then calls the caller's callback.
 * A static list holds the tasks that are still running so that stopDownload can cancel them all.
 * The synchronous overload writes straight into the target and deletes it if any error occurs.
 */
package android.os;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownLoad_Util {
    //超时时间在30s
    private static final int TIMEOUT_VALUE = 30000;
    /**
     * Running asynchronous tasks; each is added right after execute() and removed in onPostExecute
     * or onCancelled, both of which run on the main thread.
     */
    private static List<DownLoadFileTask> tasks = new ArrayList<>();

    /**
     * cancel(true) interrupts the worker, and the read loop also checks isCancelled() once per
     * 1024-byte chunk, so a download stops within one chunk of being cancelled.
     */
    public static void stopDownload(){
        for (DownLoadFileTask task : tasks) {
            task.cancel(true);
        }
    }

    /**
     * @param urlStr   下载地址
     * @param filePath 保存完整路径
     */
    public static void downloadFile(String urlStr, String filePath, SuccessCallback<Boolean> callback) {
        downloadFile(urlStr, filePath, callback, null);
    }

    /**
     * progressCallback may be null, in which case progress updates are dropped in
     * onProgressUpdate; callback must not be null, because onPostExecute calls it without a check.
     */
    public static void downloadFile(String urlStr, String filePath, SuccessCallback<Boolean> callback, ProgressCallback progressCallback) {
        DownLoadFileTask task = new DownLoadFileTask(urlStr, filePath, callback, progressCallback);
        task.execute();
        tasks.add(task);
    }

    private static class DownLoadFileTask extends AsyncTask<Void, Integer, Boolean> {
        private String mUrlStr;
        private String mFilePath;
        private String mTempPath;
        private SuccessCallback<Boolean> mCallback;
        private ProgressCallback mProgressCallback;

        public DownLoadFileTask(String urlStr, String filePath, SuccessCallback<Boolean> callback, ProgressCallback progressCallback) {
            mUrlStr = urlStr;
            mFilePath = filePath;
            // The download goes into this sibling file first, so a partial or failed transfer
            // never overwrites an existing file at mFilePath.
            mTempPath = mFilePath + ".tmp";
            mCallback = callback;
            mProgressCallback = progressCallback;
        }

        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                // A path with no "/" gives lastIndex -1, so substring throws; the outer catch then
                // turns that into a false result.
                int lastIndex = mFilePath.lastIndexOf("/");
                //正确找到文件夹的的路径
                String parent = mFilePath.substring(0, lastIndex);
                File parentPathFile = new File(parent);
                //文件夹路径不存在 则创建文件夹
                if (!parentPathFile.exists()) {
                    parentPathFile.mkdirs();
                }
                InputStream in = null;
                FileOutputStream fos = null;
                try {
                    final URL url = new URL(mUrlStr);
                    //打开链接
                    final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    //设置参数
                    connection.setConnectTimeout(TIMEOUT_VALUE);//连接时间
                    connection.setReadTimeout(TIMEOUT_VALUE); //读入时间
                    //定义输入流来获取网络地址数据
                    in = connection.getInputStream();
                    // getContentLength() returns -1 when the server sends no length. It is held as
                    // a double so that the division below gives a fraction instead of integer 0.
                    double count = connection.getContentLength();
                    byte buf[] = new byte[1024];
                    int len;
                    fos = new FileOutputStream(mTempPath);
                    long receivedCount = 0;
                    while ((len = in.read(buf)) != -1) {
                        if (isCancelled()) {
                            return false;
                        }
                        fos.write(buf, 0, len);
                        receivedCount += len;
                        if (count > 0) {
                            // For example, 512 bytes received of 2048 gives 512 / 2048.0 * 100 =
                            // 25. With an unknown length (count -1), no progress is published.
                            publishProgress((int) (receivedCount / count * 100));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                            // Returning from finally overrides the try block's outcome, so a
                            // failed close makes the whole download count as failed even after a
                            // complete read.
                            return false;
                        }
                    }

                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (Exception e4) {
                            e4.printStackTrace();
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if(mProgressCallback != null){
                mProgressCallback.progress(values[0]);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Only the list entry is dropped here; AsyncTask calls onCancelled instead of
            // onPostExecute for a cancelled task, so the callback is not invoked.
            tasks.remove(this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            File temp = new File(mTempPath);
            File real = new File(mFilePath);
            // On failure the partial temp file is removed. On success any existing target is
            // deleted first, and the temp file is then renamed onto it.
            if(!result){
                temp.delete();
            } else {
                if(real.exists()){
                    real.delete();
                }
                temp.renameTo(real);
            }
            // The result passed on does not reflect whether the rename above succeeded.
            mCallback.success(result);
            tasks.remove(this);
        }
    }
    /**
     * @param urlStr   下载地址
     * @param filePath 保存完整路径
     */
    public static void downloadFile(String urlStr, String filePath) {

        // This overload blocks the calling thread and has no temp file or progress reporting; a
        // filePath with no "/" throws here, before the try block.
        int lastIndex = filePath.lastIndexOf("/");
        //正确找到文件夹的的路径
        String parent = filePath.substring(0, lastIndex);
        File parentPathFile = new File(parent);
        //文件夹路径不存在 则创建文件夹
        if (!parentPathFile.exists()) {
            parentPathFile.mkdirs();
        }
        InputStream in = null;
        OutputStream os = null;
        boolean deleteDestFile = false;
        try {
            // A URL that starts with "/" returns immediately, writing nothing and deleting
            // nothing, because in and os are still null and deleteDestFile is still false.
            if (urlStr.indexOf("/") == 0) {
                return;//参数错误
            } else {
                final URL url = new URL(urlStr);
                //打开链接
                final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                //设置参数
                connection.setConnectTimeout(TIMEOUT_VALUE);//连接时间
                connection.setReadTimeout(TIMEOUT_VALUE); //读入时间
                in = connection.getInputStream();
            }

            byte buf[] = new byte[1024];
            int len;
            os = new FileOutputStream(filePath);
            while ((len = in.read(buf)) != -1) {
                os.write(buf, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
            deleteDestFile = true;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e3) {
                    e3.printStackTrace();
                    deleteDestFile = true;
                }
            }

            if (os != null) {
                try {
                    os.close();
                } catch (Exception e4) {
                    e4.printStackTrace();
                    deleteDestFile = true;
                }
            }

            // Any exception during connecting, reading, writing or closing removes the destination
            // file, so a partly written file is not left behind.
            if (deleteDestFile) {
                File delFile = new File(filePath);
                delFile.delete();
            }
        }
    }
}
