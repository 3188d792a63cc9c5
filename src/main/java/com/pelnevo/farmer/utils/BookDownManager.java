/*
 * Starts a book download once storage permission is granted. It reuses a passed or stored
 * BookDownModel record, or creates and inserts a new one, then runs a FileDownloader task behind a
 * non-cancelable progress dialog. The task's listener copies each pending, progress, pause, error,
 * warn and completion event into the shared model and writes it back through BookDbUtil. On
 * completion it also writes an enciphered copy of PDF and EPUB files. The dialog travels on the
 * task as its tag, and its stop button pauses the task through an id that is filled in after
 * start.
 */
package com.pelnevo.farmer.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;
import com.pelnevo.farmer.http.download.BookDownModel;
import com.pelnevo.farmer.http.download.DownState;
import com.pelnevo.farmer.http.utils.BookDbUtil;

import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

/**
 * 项目: 普通书籍下载工具类
 */
public class BookDownManager {
    /**
     * Id of the most recently started task. Each stop button pauses the task that was started
     * together with its own dialog.
     */
    private static Integer downloadId;

    /**
     * All the work runs in the permission callback; without the grant, no record is read or
     * written.
     */
    public static void downLoad(final Context context, final BookDownModel m, final String bookId, final String bookName, final String bookType, final String bookUrl, final String bookFormat) {
        PermissionUtils.permission("android.permission-group.STORAGE").callback(new PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                // An empty URL stops here with a toast, before any record is created.
                if (TextUtils.isEmpty(bookUrl)) {
                    ToastUtils.show("没有下载资源，请与后台联系！");
                    return;
                }
                try {
                    BookDownModel model;
                    if (m != null) {
                        model = m;
                        realDownLoad(context, bookId, bookName, bookType, bookUrl, bookFormat, model);
                    } else {
                        // Uses "0" as the user id when nobody is logged in, so anonymous downloads
                        // share that key.
                        String userId = UserUtils.getInstance().getUser() == null ? "0" : UserUtils.getInstance().getUser().getUserId() + "";
                        model = getBookDownDB(userId, bookName, bookType);
                        // A null result covers both no matching row and several matching rows;
                        // either way a fresh START record is built and inserted.
                        if (null == model) { //未读取到记录
                            model = createBookDownDB(context, userId, bookId, bookName, bookType, bookUrl, bookFormat);
                            //保存到数据库
                            BookDbUtil.getInstance().insertData(model);
                        }
                        realDownLoad(context, bookId, bookName, bookType, bookUrl, bookFormat, model);
                    }
                } catch (Exception e) {
                    ToastUtils.show(e.getMessage());
                    e.printStackTrace();
                }
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                // Only permanently denied permissions give a toast; its text depends on whether
                // the record had already finished downloading.
                if (!permissionsDeniedForever.isEmpty()) {
                    if (m != null && m.getState() == DownState.FINISH) {
                        ToastUtils.show("无法获取SD卡权限，不能读取资源");
                    } else {
                        ToastUtils.show("无法获取SD卡权限，不能下载资源");
                    }
                }
            }
        }).request();
    }

    private static void realDownLoad(final Context context, String bookId, final String bookName, String bookType, String bookUrl, String bookFormat, final BookDownModel model) throws Exception {
        // A record in ERROR is refreshed with the current arguments and a rebuilt path, and its
        // byte counts are cleared; together with setForceReDownload below, this restarts the file
        // from zero.
        if (model.getState() == DownState.ERROR) {
            model.setBookId(bookId);
            model.setBookName(bookName);
            model.setBookType(bookType);
            model.setBookUrl(bookUrl);
            model.setBookPath(FileUtils.bulidBookFilePath(context, UserUtils.getInstance().getUser(), bookId, bookName, bookType, bookUrl, bookFormat));
            model.setStartBytes(null);
            model.setTotalBytes(null);
            BookDbUtil.getInstance().updateData(model);
        }

        // Turns the resource type into the label shown in the dialog text; unknown types get no
        // label.
        String bookTypeName = "";
        if ("正式资源".equals(bookType)) {
            bookTypeName = "(原本)";
        } else if ("试读资源".equals(bookType)) {
            bookTypeName = "(试读本)";
        } else if ("配套资源".equals(bookType)) {
            bookTypeName = "(配套资源)";
        }
        final String content = "您即将下载《" + bookName + "》" + bookTypeName;
        // A one-element array lets the button callback, built before the task exists, read the id
        // stored after start().
        final int[] taskId = new int[1];
        final MaterialDialog dialog = new MaterialDialog.Builder(context)
                .content(content)
                .contentGravity(GravityEnum.CENTER)
                .cancelable(false)
                .positiveText("停止下载")
                .negativeText("后台下载")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Pausing leads to the paused callback, which saves the counts and closes
                        // the dialog.
                        FileDownloader.getImpl().pause(taskId[0]);
                    }
                })
                .progress(false, 100, true).build();
        // The library is asked for about 300 progress callbacks, at most one speed update every
        // 500 ms, and up to 5 automatic retries. A forced re-download happens only for a record
        // that was in ERROR.
        downloadId = FileDownloader.getImpl().create(model.getBookUrl())
                .setPath(model.getBookPath())
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(500)
                .setTag(dialog)
                .setForceReDownload(model.getState() == DownState.ERROR)
                .setAutoRetryTimes(5)
                .addHeader("x", "x")
                .addHeader("v", "v")
                .addHeader("z", "z")
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtils.printDebugLog("#pending soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes);
                        ((MaterialDialog) task.getTag()).setContent(content + ",文件大小" + DataCleanManager.getFormatSize(totalBytes));
                        ((MaterialDialog) task.getTag()).show();
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        LogUtils.printDebugLog("#connected soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes);
                        ((MaterialDialog) task.getTag()).setContent(content + ",文件大小" + DataCleanManager.getFormatSize(totalBytes));
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtils.printDebugLog("#progress soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes);
                        // Each progress callback writes the record, so the stored byte counts and
                        // DOWN state follow the transfer as it goes.
                        model.setStartBytes((long) soFarBytes);
                        model.setTotalBytes((long) totalBytes);
                        model.setState(DownState.DOWN);
                        BookDbUtil.getInstance().updateData(model);
                        ((MaterialDialog) task.getTag()).setContent(content + ",文件大小" + DataCleanManager.getFormatSize(totalBytes));
                        ((MaterialDialog) task.getTag()).setMaxProgress(totalBytes);
                        ((MaterialDialog) task.getTag()).setProgress(soFarBytes);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        LogUtils.printDebugLog("#paused soFarBytes=" + soFarBytes + ",totalBytes=" + totalBytes);
                        // Saving the counts with PAUSE state lets a later call resume from the
                        // same record.
                        model.setStartBytes((long) soFarBytes);
                        model.setTotalBytes((long) totalBytes);
                        model.setState(DownState.PAUSE);
                        BookDbUtil.getInstance().updateData(model);
                        ((MaterialDialog) task.getTag()).dismiss();
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable e) {
                        LogUtils.printDebugLog("#error, msg=" + e.getMessage() + ",e=" + e.toString());
                        // ERROR makes the next downLoad call for this record reset it and force a
                        // full re-download.
                        model.setState(DownState.ERROR);
                        BookDbUtil.getInstance().updateData(model);
                        // 存储空间不足
                        if (e instanceof FileDownloadOutOfSpaceException) {
                            ToastUtils.show("存储空间不足，请清理空间后重新下载。");
                        }
                        //未知主机异常
                        else if (e instanceof java.net.UnknownHostException) {
                            ToastUtils.show("请检查您的网络是否连接");
                        }
                        //链接失败异常
                        else if (e instanceof java.net.ConnectException) {
                            ToastUtils.show("网络中断");
                        }
                        //连接超时异常
                        else if (e instanceof java.net.SocketTimeoutException) {
                            ToastUtils.show("请求超时");
                        }
                        //协议异常
                        else if (e instanceof java.net.ProtocolException) {
                            ToastUtils.show("下载超时");
                        }
                        else {
                            ToastUtils.show(e.getMessage());
                        }
                        ((MaterialDialog) task.getTag()).dismiss();
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        // The enciphered copy is written before the record is marked FINISH.
                        LogUtils.printDebugLog("#finish soFarBytes=" + task.getSmallFileSoFarBytes() + ",totalBytes=" + task.getSmallFileTotalBytes());
                        // 下载完成
                        //1. 加密
                        encFile(model.getBookPath());
                        //2. 更新记录

                        model.setStartBytes((long) task.getSmallFileSoFarBytes());
                        // The int byte counts are widened to the model's long fields.
                        model.setTotalBytes((long) task.getSmallFileTotalBytes());
                        model.setState(DownState.FINISH);
                        BookDbUtil.getInstance().updateData(model);
                        ((MaterialDialog) task.getTag()).dismiss();
                    }

                    @Override
                    protected void warn(BaseDownloadTask task) {
                        // The library fires this when the same task is already running. The user
                        // gets a toast, the record goes back to START, and the extra dialog is
                        // dismissed. The label here comes from the stored model, not from the
                        // call's arguments.
                        LogUtils.printDebugLog("#warn");
                        String bookName = model.getBookName();
                        String bookType = model.getBookType();
                        String bookTypeName = "";
                        if ("正式资源".equals(bookType)) {
                            bookTypeName = "(原本)";
                        } else if ("试读资源".equals(bookType)) {
                            bookTypeName = "(试读本)";
                        } else if ("配套资源".equals(bookType)) {
                            bookTypeName = "(配套资源)";
                        }
                        ToastUtils.show("正在下载《" + bookName + "》" + bookTypeName + "，请稍后…");
                        model.setState(DownState.START);
                        BookDbUtil.getInstance().updateData(model);
                        ((MaterialDialog) task.getTag()).dismiss();
                    }
                })
                //启动
                .start();
        // start() returns the task id; it is saved for the stop button and in the record, and the
        // static field is overwritten by every new task.
        taskId[0] = downloadId;
        model.setDownloadId((long) downloadId);
        BookDbUtil.getInstance().updateData(model);
    }

    private static void encFile(String filePath) {
        // Only paths ending in .pdf or .epub are enciphered, into a sibling file with ".enc"
        // appended: "a.pdf" gives "a.pdf.enc".
        if (filePath.endsWith(".pdf") || filePath.endsWith(".epub")) {
            FileUtils.encipherFile(filePath, filePath + ".enc");
        }
    }

    private static BookDownModel createBookDownDB(Context context, String userId, String bookId, String bookName, String bookType, String bookUrl, String bookFormat) throws Exception {
        // Builds a START record holding the user id, book id, name, URL, computed file path and
        // type, with the remaining constructor slots null.
        return new BookDownModel(null, null, userId, null, bookId, bookName, bookUrl, FileUtils.bulidBookFilePath(context, UserUtils.getInstance().getUser(), bookId, bookName, bookType, bookUrl, bookFormat), bookType, null, null, DownState.START.getState());
    }

    /**
     * Returns null both when no record matches and when several do.
     */
    public static BookDownModel getBookDownDB(String userId, String bookName, String bookType) {
        return BookDbUtil.getInstance().queryBookDown(userId, bookName, bookType);
    }
}
