/*
 * Hosts an MTopLayout player that opens a content folder named by the launching intent. That
 * folder is opened directly, opened after a background task extracts a .zip or .dbz archive (plus
 * any nested other.zip), or opened after a stream download reported through the OnStreamListener
 * callbacks. onCreate picks the route from the path's suffix and the STREAM_URL extra. Each
 * successful route ends with openContent, skipTo with the saved page and scene indices, and
 * setContentView. On a confirmed exit the path and current indices go back to the caller, and
 * uninitDB destroys the layout once. onActivityResult hands camera or gallery images on, and a
 * Handler turns stream error codes into toasts.
 */
package com.elmelix.hypermedia.dreambookplayer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.elmelix.hypermedia.core.CoreLib;
import com.elmelix.hypermedia.core.MTopLayout;
import com.elmelix.hypermedia.core.VideoManager;
import com.elmelix.hypermedia.interfaces.OnCloseListener;
import com.elmelix.hypermedia.interfaces.OnQuestionJsonListener;
import com.elmelix.hypermedia.util.DialogUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class DBPlayerTest extends Activity implements MTopLayout.OnStreamListener {

    /**
     * These keys are shared with the caller: onCreate reads the same names from the launching
     * intent, and the exit paths write them back into the result intent.
     */
    public static final String EXTRA_CONTENTS_PATH = "content_root_path";
    public static final String EXTRA_FILE_SEARCH   = "file_search";
    public static final String EXTRA_STREAM_PATH   = "content_stream_path";
    /**
     * This name and the private DOC_FILE_DBX and DOC_FILE_ST are marker files. If any of them
     * exists in the target folder, onCreate treats the archive as already extracted and opens the
     * folder without unzipping.
     */
    public static final String DOC_FILE_DBPLAYER = "document.dbplayer";
    public static final String CURRENT_PAGE_INDEX = "current_page_index";
    public static final String CURRENT_SCENE_INDEX = "current_scene_index";
    public static final String STREAM_URL = "stream_url";
    public static final String ISOPENMENU = "isopenmenu";
    public static final int REQUEST_CODE = 333;
    private static final String ASSET_FILE = "document.zip";
    private static final String DOC_FILE_DBX = "document.dbx";
    private static final String DOC_FILE_ST = "document.st";
    /**
     * Created in onCreate and cleared by uninitDB. The extraction result, the stream finish
     * callback and the lifecycle forwards check it for null, so nothing reaches a layout that has
     * already been destroyed.
     */
    private MTopLayout mLayout;
    /**
     * The path exactly as the caller passed it. It is returned unchanged on exit so the caller can
     * reopen the same content.
     */
    private String mFilePath;
    private Context context = this;
    private MaterialDialog mProgressDialog;
    /**
     * Folder the player opens and the extraction target. It must be set before an
     * ExtractZipFileTaskInSdcard starts, because unzipFile and checkEntryInsideContents resolve
     * every entry against it.
     */
    private String contentsPath = "";
    private String contentsPathDir = "";
    /**
     * True only when onCreate's mkdir made the folder. After a failed extraction, onPostExecute
     * deletes the folder only in that case, so a folder that already existed is left alone. The
     * other.zip route never sets it.
     */
    private boolean contentsPathCreated = false;
    /**
     * Last error code forwarded to the handler. onStreamError drops a code equal to this one, so a
     * run of identical errors shows one toast.
     */
    private int old_error = 0;
    /**
     * Starting position from the intent, defaulting to 0. Every route applies it with skipTo right
     * after openContent.
     */
    private int currentPageIndex = 0;
    private int currentSceneIndex = 0;
    /**
     * Spinner shown only on the streaming route. It is created in onCreate so that the key
     * listener and onStreamFinish can dismiss it.
     */
    private ProgressDialog downloadProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // LOLLIPOP is API 21, so hardware acceleration is requested only on newer releases. The
        // flag is set before super.onCreate and before any view exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        super.onCreate(savedInstanceState);
        // The layout is built before any route is chosen, because the close listener and every
        // opening path use it.
        mLayout = new MTopLayout(context);
        this.downloadProgress = new ProgressDialog(this);
        mLayout.setOnCloseListener(new OnCloseListener() {
            @Override
            public void onClose() {
                // The layout's own close control goes through the same confirmation dialog as the
                // back key.
                DialogUtils.openLoginOut(DBPlayerTest.this, new DialogUtils.OnYesListener() {
                    @Override
                    public void onClick() {
                        // The indices are read from the layout before uninitDB sets mLayout to
                        // null. Reversing these steps would dereference null.
                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_CONTENTS_PATH, mFilePath);
                        intent.putExtra(CURRENT_PAGE_INDEX, mLayout.getCurrentPageIndex());
                        intent.putExtra(CURRENT_SCENE_INDEX, mLayout.getCurrentSceneIndex());
                        setResult(RESULT_OK, intent);
                        uninitDB();
                        finish();
                    }
                });
            }
        });
        Intent intent = getIntent();
        // The default result is the launching intent itself. An exit that skips the confirm
        // dialog, such as finish after an error, still reports RESULT_OK with the original extras.
        setResult(RESULT_OK, intent);
        String filePath = intent.getStringExtra(EXTRA_CONTENTS_PATH);
        mFilePath = filePath;
        currentPageIndex = intent.getIntExtra(CURRENT_PAGE_INDEX, 0);
        currentSceneIndex = intent.getIntExtra(CURRENT_SCENE_INDEX, 0);
        String urlString = intent.getStringExtra(STREAM_URL);
        // A missing extra leaves the static menu flag at true.
        MTopLayout.isMenuOpen = intent.getBooleanExtra(ISOPENMENU, true);
        // filePath must be non-null here, otherwise endsWith throws before any route is chosen.
        if (filePath.endsWith(".zip") || filePath.endsWith(".dbz")) {
            File file = new File(filePath);
            String unzip_path;
            // An archive on the secondary volume is extracted into this app's files folder on that
            // volume, named after the archive without its extension. For example,
            // "/storage/sdcard1/books/a.zip" becomes
            // "/storage/sdcard1/Android/data/<package>/files/a".
            if (getSecondaryStoragePath() != null && filePath.startsWith(getSecondaryStoragePath())) {
                unzip_path = getSecondaryStoragePath() + "/Android/data/" + getPackageName() + "/files/" + file.getName();
                unzip_path = unzip_path.substring(0, unzip_path.lastIndexOf("."));
                contentsPath = unzip_path;
                getExternalFilesDir(null).getAbsolutePath();
            } else {
                // Any other archive is extracted beside itself, so "/sdcard/books/a.dbz" becomes
                // "/sdcard/books/a". lastIndexOf(".") always finds the extension that was just
                // matched.
                unzip_path = filePath.substring(0, filePath.lastIndexOf("."));
                contentsPath = unzip_path;
            }
                // A marker file shows that an earlier extraction finished, so unzipping is
                // skipped.
                if (new File(unzip_path + "/" + DOC_FILE_ST).exists() || new File(unzip_path + "/" + DOC_FILE_DBX).exists() || new File(unzip_path + "/" + DOC_FILE_DBPLAYER).exists()) {
                    mLayout.openContent(unzip_path);
                    mLayout.skipTo(currentPageIndex, currentSceneIndex);
                    setContentView(mLayout);
                }else{
                    // mkdir returns false when the folder already exists or its parent is missing.
                    // That result decides whether a failure may delete the folder.
                    contentsPathCreated = new File(unzip_path).mkdir();
                    // Free space is measured on the volume holding FileSearchActivity.root and
                    // compared with the archive's compressed length. For example, 1000 free blocks
                    // of 4096 bytes give 4,096,000 bytes, so a 5,000,000-byte archive shows the
                    // toast and the activity closes.
                    StatFs stat = new StatFs(FileSearchActivity.root);
                    long count = stat.getAvailableBlocks();
                    long size = stat.getBlockSize();
                    long free = count * size;
                    if (free < file.length()) {
                        Toast.makeText(DBPlayerTest.this, "SDcard is out of memory.", Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        // Extraction runs off the UI thread. The layout is opened later, in
                        // onPostExecute.
                        new ExtractZipFileTaskInSdcard(file).execute();
                    }
                }
        } else if (filePath.endsWith(".dbx") || filePath.endsWith(".st") || filePath.endsWith(".dbplayer")) {
            // A document file itself was chosen, so its containing folder is the content root.
            File file = new File(filePath);
            String unzip_path = file.getParent();
            mLayout.openContent(unzip_path);
            mLayout.skipTo(currentPageIndex, currentSceneIndex);
            setContentView(mLayout);
        } else {
            if (urlString != null) {
                // Passing this activity as the listener routes download progress, finish and
                // errors back through the OnStreamListener methods.
                mLayout.streamInit(this, filePath, urlString);
                if (!downloadProgress.isShowing()) {
                    downloadProgress.setMessage("正在加载");
                    // The spinner cannot be cancelled by touch, so the back key handled below is
                    // the only way out during a download.
                    downloadProgress.setCancelable(false);
                    downloadProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    downloadProgress.show();
                }
                if (downloadProgress != null) {
                    downloadProgress.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        // 监听Dailog Key事件
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                             KeyEvent event) {
                            // Back stops the download and closes the activity. Returning false
                            // still lets the dialog's default key handling run.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (downloadProgress.isShowing()) {
                                    downloadProgress.dismiss();
                                }
                                mLayout.stopStream();
                                finish();
                            }
                            return false;
                        }
                    });
                }
            } else {
                // A path with none of the known suffixes is treated as a folder. If it holds
                // other.zip, that archive is extracted into the folder itself, and
                // contentsPathCreated stays false so a failure keeps the folder.
                File file = new File(filePath, "other.zip");
                contentsPath = filePath;
                if (file.exists()) {
                    new ExtractZipFileTaskInSdcard(file).execute();
                } else {
                    mLayout.openContent(filePath);
                    mLayout.skipTo(currentPageIndex, currentSceneIndex);
                    setContentView(mLayout);
                }
            }
        }
        // Question results are only logged here.
        mLayout.setOnQuestionJsonListener(new OnQuestionJsonListener() {
            @Override
            public void onQuestionJsonToString(String result) {
                Log.e("test", "JSonString = "+result);
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves fullscreen video. Otherwise it asks for confirmation, and returning
        // true keeps the default finish from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLayout != null) {
                if (VideoManager.isPlayingFullscreenVideo()) {
                    VideoManager.stopVideo();
                    return true;
                } else {
                    DialogUtils.openLoginOut(DBPlayerTest.this, new DialogUtils.OnYesListener() {
                        @Override
                        public void onClick() {
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_CONTENTS_PATH, mFilePath);
                            intent.putExtra(CURRENT_PAGE_INDEX, mLayout.getCurrentPageIndex());
                            intent.putExtra(CURRENT_SCENE_INDEX, mLayout.getCurrentSceneIndex());
                            setResult(RESULT_OK, intent);
                            uninitDB();
                            finish();
                        }
                    });
                    return true;
                }
            } else {
                // With the layout already released there are no indices to report, so the result
                // set in onCreate stays in place.
                DialogUtils.openLoginOut(DBPlayerTest.this, new DialogUtils.OnYesListener() {
                    @Override
                    public void onClick() {
                        uninitDB();
                        finish();
                    }
                });
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The pause and resume forwards are skipped once uninitDB has released the layout.
        if (mLayout != null) {
            mLayout.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mLayout != null) {
            mLayout.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // After a confirmed exit this call does nothing, since mLayout is already null.
        uninitDB();
    }

    /**
     * Synchronized on the activity, the same lock onStreamError uses. It destroys the layout once
     * and then clears the field.
     */
    synchronized private void uninitDB() {
        if (mLayout != null) {
            mLayout.onDestroy();
            mLayout = null;
        }
    }

    /**
     * onPreExecute shows the dialog on the UI thread and doInBackground extracts into the outer
     * contentsPath. The "Success" or "Fail" string then decides in onPostExecute whether the
     * layout opens or the activity closes.
     */
    private class ExtractZipFileTaskInSdcard extends AsyncTask<String, Void, String> {

        private File zipFile;
        private String fileSize = "";


        public ExtractZipFileTaskInSdcard(final File zipFile) {
            this.zipFile = zipFile;
            // The size text is computed once, when the task is built, for the dialog title.
            fileSize = FileUtils.getFileSize(zipFile.length());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is stored in the outer field so unzipFile can update its percentage
            // through runOnUiThread. It cannot be cancelled.
            mProgressDialog = new MaterialDialog.Builder(context)
                    .title("由于此文件大小为" + fileSize + (",解压时间可能会比较长，请耐心等待。"))
                    .content("当前进度:0%")
                    .contentGravity(GravityEnum.CENTER)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .theme(Theme.LIGHT)
                    .progress(true, 0)
                    .progressIndeterminateStyle(true)
                    .show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                // Any exception, including an entry that points outside the folder, ends the task
                // with "Fail".
                createDocumentFileInSdCard(zipFile);
            } catch (Exception e) {
                e.printStackTrace();
                return "Fail";
            }
            return "Success";
        }

        @Override
        protected void onPostExecute(String result) {

            mProgressDialog.dismiss();
            // On failure, the extraction folder is removed before the activity closes, if this
            // extraction created it.
            if (!result.contentEquals("Success")) {
                Toast.makeText(DBPlayerTest.this, "解压失败", Toast.LENGTH_LONG).show();
                File file = new File(contentsPath);
                if (file.exists()) {
                    if (file.isDirectory() && contentsPathCreated) {
                        deleteRecursively(file);
                    }
                }
                finish();
            } else if (mLayout != null) {
                mLayout.openContent(contentsPath);
                mLayout.skipTo(currentPageIndex, currentSceneIndex);
                setContentView(mLayout);
            }
        }

        private void createDocumentFileInSdCard(File file) throws Exception {
            // The entry count is read from the central directory and then only logged.
            ZipFile file_1 = new ZipFile(file);
            int file_1_count = file_1.size();
            file_1.close();
            Log.d("wangx", "file_1_count=" + file_1_count);
            int entryCount = file_1_count;
            Log.d("wangx", "totalCount=" + entryCount);
            // When the archive is a folder's other.zip, it is deleted after extraction. Otherwise
            // any other.zip that extraction left in contentsPath is deleted, since unzipFile has
            // already expanded it.
            if (file.getName().equals("other.zip")) {
                unzipFile(file, false);
                file.delete();
            } else {
                unzipFile(file, false);
                File zip = new File(contentsPath + "/other.zip");
                if (zip.exists()) {
                    zip.delete();
                }
            }
        }

        /**
         * Entries are streamed through ZipInputStream, while the ZipFile stays open only for its
         * entry count in the progress math. The nested call passes true to suppress progress, so
         * the percentage follows top-level entries only.
         */
        private void unzipFile(File file, boolean isBeforeOfAfter) throws Exception {
            ZipFile zipFile = new ZipFile(file);
            String msg = "要解压的文件名= " + zipFile.getName() + ",它的文件数量=" + zipFile.size();
            Log.d("wangx", msg);
            FileOutputStream fos;
            ZipInputStream zin;
            String path, srcPath;
            ZipEntry zipEntry;
            final int BUFFER = 2048;
            byte data[] = new byte[BUFFER];
            zin = new ZipInputStream(new FileInputStream(file));
            File tempFile = file;
            srcPath = tempFile.getParent();
            int currentProgress = 0;
            try {
            // For each entry the order is: check the path, create parents, write a file or make a
            // folder, expand a nested other.zip, then report progress.
            while ((zipEntry = zin.getNextEntry()) != null) {
                int temp = 0;
                path = zipEntry.getName();
                Log.d("wangx", "解压文件地址=" + path);
                // The check runs before anything is written. Its IOException aborts the whole
                // extraction.
                checkEntryInsideContents(path);
                currentProgress++;
                // Parent folders are made for entries with a slash, because archives may omit
                // separate directory entries.
                if (path.indexOf("/") != -1) {
                    String file_path = contentsPath + "/" + path;
                    File file_after = new File(file_path);
                    File parent = new File(file_after.getParent());
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                }
                // Entries are written as files unless the archive marks them as directories. For
                // example, "img/a.png" becomes a file, while "img/" becomes a directory.
                temp = path.split("\\.").length;
                Log.d("wangx", "path=" + path + ",temp=" + temp);
                if (!zipEntry.isDirectory()) {
                    int count;
                    // Output goes under contentsPath wherever the archive sits.
                    if (srcPath.startsWith("/data")) {
                        fos = new FileOutputStream(contentsPath + "/" + path);
                    } else {
                        fos = new FileOutputStream(contentsPath + "/" + path);
                    }
                    BufferedOutputStream dest = new BufferedOutputStream(fos);
                    try {
                        // The entry is copied in chunks of up to 2048 bytes until read returns -1
                        // at the end of the entry.
                        while ((count = zin.read(data)) != -1) {
                            dest.write(data, 0, count);
                        }
                    } finally {
                        // Closing dest flushes the buffered bytes into the file before the next
                        // entry is read.
                        dest.close();
                    }
                    zin.closeEntry();
                    fos.close();
                } else {
                    File file_after = new File(contentsPath + "/" + path);
                    if (!file_after.exists()) {
                        file_after.mkdirs();
                    }
                    zin.closeEntry();
                }
                /* 解压内嵌zip文件 */
                if (path.endsWith("other.zip")) {
                    Log.d("wangx", "解压到other.zip");
                    // The nested archive is expanded into contentsPath itself, not beside it. For
                    // example, entries of "res/other.zip" land at the root, checked the same way.
                    File nowFile = new File(contentsPath + "/" + path);
                    unzipFile(nowFile, true);
                }
                String msg_1 = "解压进度 地址=" + path + ",进度=" + currentProgress;
                Log.d("wangx", msg_1);
                if (!isBeforeOfAfter) {
                    // Directory entries count too, so the last entry gives 100.0. For example, the
                    // 37th of 120 entries gives 37/120*100 = 30.833..., formatted as "30.8".
                    double temp_double = currentProgress * 1.0 / zipFile.size() * 100;
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    final String temp_string = decimalFormat.format(temp_double);
                    // unzipFile runs on the background thread, so dialog text changes are posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.setContent("当前进度:" + temp_string + "%");
                        }
                    });
                }
            }
            } finally {
                // Both readers close even when an entry throws partway through.
                zin.close();
                zipFile.close();
            }
        }

        /**
         * Canonical paths resolve ".." and symbolic links. The entry must equal the base or start
         * with base plus a separator. So with base "/sdcard/a", "../b/x" resolving to
         * "/sdcard/b/x" is rejected, and so is "/sdcard/ab/x", which a bare prefix test would
         * accept.
         */
        private void checkEntryInsideContents(String name) throws IOException {
            File base = new File(contentsPath).getCanonicalFile();
            File target = new File(contentsPath + "/" + name).getCanonicalFile();
            if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
                throw new IOException("Zip entry outside of target folder: " + name);
            }
        }

        private void deleteRecursively(File f) {
            // Children go first because File.delete fails on a non-empty folder. listFiles returns
            // null for a plain file, which ends the recursion.
            File[] children = f.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
            f.delete();
        }

        /* 从zip文件末尾读取条目数 */
        private int getZipEntryCount() throws IOException {
            FileInputStream is = null;
            int left = 0;
            int h = 0;
            int l = 0;
            is = getAssets().openFd(ASSET_FILE).createInputStream();
            left = is.available() - 12;
            if (is.skip(left) != left) {
                throw new IOException("file skip fail");
            }

            if ((l = is.read()) == -1) {
                throw new IOException("read fail");
            }

            if ((h = is.read()) == -1) {
                throw new IOException("read fail");
            }

            return (h << 8) | l;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        // A picked image is decoded at full size. After OutOfMemoryError it is decoded again with
        // inSampleSize 4, keeping every fourth pixel in each dimension, then written as JPEG
        // quality 100 to a fixed file, and the path goes to CoreLib. If decoding fails, bitmap
        // stays null, compress throws, the catch logs it and CoreLib is not told.
        if (requestCode == 111 && intent != null) {
            Uri selectedImageUri = intent.getData();
            Bitmap bitmap = null;
            try {
                ContentResolver contentResolver = getContentResolver();
                AssetFileDescriptor fileDescriptor = contentResolver.openAssetFileDescriptor(selectedImageUri, "r");
                BitmapFactory.Options options = new BitmapFactory.Options();
                try {
                    options.inSampleSize = 1;
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                } catch (java.lang.OutOfMemoryError e) {
                    try {
                        Log.e("test", "retry decode Image File in onActivityResult");
                        options.inSampleSize = 4;
                        bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        Toast.makeText(getBaseContext(), "Image File need too large memory.", Toast.LENGTH_SHORT).show();
                    }
                } finally {
                    // The descriptor is closed after either decode attempt.
                    fileDescriptor.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            FileOutputStream fos = null;
            File captureFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/player4uxCameraCapture.jpg");
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] b = baos.toByteArray();

                fos = new FileOutputStream(captureFile);
                fos.write(b);
                fos.close();
                CoreLib.photoSetFileName(captureFile.getPath());

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (requestCode == 1999) {
            // The question photo path comes from the layout. If the file exists, CoreLib gets the
            // path and the image is inserted into MediaStore with a scan broadcast; otherwise
            // CoreLib gets an empty path.
            File file = new File(mLayout.getQuestionCameraPath());
            //判断文件是否存在
            if (file.exists()) {
                CoreLib.setQuestionPhotoPath(file.getPath());
                Bitmap bitmap = BitmapFactory.decodeFile(mLayout.getQuestionCameraPath()); //保存到本地的路径
                //保存图片到相册
                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, mLayout.getQuestionCameraPath(), null);

                //发送广播，放置Gallery或则其他应用没有检查到文件图片夹有新增图片方便查看
                Intent intent_local = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent_local.setData(Uri.fromFile(file));
                this.sendBroadcast(intent_local);
                Toast.makeText(this, "相册保存成功", Toast.LENGTH_SHORT).show();
                System.out.println("相册保存成功");
            } else {
                CoreLib.setQuestionPhotoPath("");
            }
        } else if (requestCode == 2000) {
            System.out.println("imagepath:" + mLayout.getPathCamera());
            // A general camera shot is only copied to the gallery. Nothing is reported to CoreLib,
            // and nothing happens when the file is missing.
            File file = new File(mLayout.getPathCamera());
            //判断文件是否存在
            if (file.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(mLayout.getPathCamera()); //保存到本地的路径
                //保存图片到相册
                MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, mLayout.getPathCamera(), null);

                //发送广播，放置Gallery或则其他应用没有检查到文件图片夹有新增图片方便查看
                Intent intent_local = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent_local.setData(Uri.fromFile(file));
                this.sendBroadcast(intent_local);
                Toast.makeText(this, "相册保存成功", Toast.LENGTH_SHORT).show();
                System.out.println("相册保存成功");
            }
        }
        // Every request code, handled or not, still reaches the superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Built during activity construction, so messages run on the main thread. Code 0 sets the
     * layout's main-loop flag; codes 1 to 5, 7 and 16 each show one fixed message; any other code
     * is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                MTopLayout.mRunMainLoop = true;
            } else if (msg.what == 1) {
                Toast.makeText(DBPlayerTest.this, "设置下载路径不能为空", Toast.LENGTH_LONG).show();
            } else if (msg.what == 2) {
                Toast.makeText(DBPlayerTest.this, "设置下载路径失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 3) {
                Toast.makeText(DBPlayerTest.this, "无效下载路径", Toast.LENGTH_LONG).show();
            } else if (msg.what == 4) {
                Toast.makeText(DBPlayerTest.this, "创建本地文件夹失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 5) {
                Toast.makeText(DBPlayerTest.this, "下载所需书籍文件失败", Toast.LENGTH_LONG).show();
            } else if (msg.what == 16) {
                Toast.makeText(DBPlayerTest.this, "jni调用错误", Toast.LENGTH_LONG).show();
            } else if (msg.what == 7) {
                Toast.makeText(DBPlayerTest.this, "网络连接异常，请检查网络设置", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onStreamError(final int error) {
        // The message is sent from a new thread, under the activity lock shared with uninitDB, and
        // only when the code differs from the last one sent. For example, codes 7, 7, 5, 7 produce
        // toasts for 7, 5 and 7.
        new Thread(new Runnable() {   //开启线程
            public void run() {
                try {
                    Message msg = new Message();
                    msg.what = error;
                    synchronized (DBPlayerTest.this) {
                        if (old_error != error) {
                            old_error = error;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onStreamProgress(int progress, int max) {
        // Progress is only logged; the spinner stays indeterminate.
        Log.e("onProgress", "speed:" + progress);
    }

    @Override
    public void onStreamFinish(final String playerPath) {
        // The callback may arrive off the UI thread, so the dialog and view work is posted there.
        // The folder holding the downloaded player file becomes the content root.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadProgress.isShowing()) {
                    downloadProgress.dismiss();
                }
                File file = new File(playerPath);
                if (mLayout != null) {
                    mLayout.openContent(file.getParent());
                    mLayout.skipTo(currentPageIndex, currentSceneIndex);
                    setContentView(mLayout);
                }
            }
        });
    }

    /**
     * getVolumePaths is looked up by reflection. The second entry is returned when more than one
     * volume is listed; one volume, or any failure, gives null. onCreate calls it up to three
     * times for one path.
     */
    public String getSecondaryStoragePath() {
        try {
            StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
            Method method = StorageManager.class.getMethod("getVolumePaths");
            String[] paths = (String[]) method.invoke(storageManager);
            if (paths.length > 1) {
                return paths[1];
            }
            return null;
        } catch (Exception e) {
            Log.e("CrashHandler", "getSecondaryStoragePath() failed", e);
        }
        return null;
    }

    @Override
    public void getPageNum(int num) {

    }
}
