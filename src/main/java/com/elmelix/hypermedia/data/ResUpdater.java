/*
 * Keeps a local contents folder in step with a server resource list described by ResourceList.xml.
 * resListInit parses the XML on a background thread, deletes unlisted local files in four folders
 * and publishes the parsed list. curResUpdate then starts a chain of AsyncTasks: the current paths
 * first, then the next paths, then every listed resource. Each download goes to a .tmp file and is
 * renamed into place only when its size and sampled checksum match the list, and each verified
 * outcome is written to downloadinfo.tmp. onPause, onDestroy and curResUpdate cancel running
 * tasks, and a cancelled AsyncTask gets onCancelled instead of onPostExecute, so it never starts
 * the next stage.
 */
package com.elmelix.hypermedia.data;

import android.os.AsyncTask;
import android.os.DownLoad_Util;
import android.os.Files_Util;

import com.elmelix.hypermedia.core.CoreLib;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 실제 데이터 다운로드용 API
 *
 */
public class ResUpdater {

    /**
     * Read from the contents folder root by resListInit; each file entry carries an id attribute
     * and Object_Path, Object_CheckSum and Object_FileSize children.
     */
    public static final String RESOURCELIST_FILE_XML = "ResourceList.xml";
    /**
     * Log file in the contents folder; saveDownloadinfo writes one result line to it for each
     * download that passes or fails verification.
     */
    public static final String DOWNLOAD_INFO = "downloadinfo.tmp";

    /* xml tag */
    private static final String TAG_MATERIALRESOURCE = "MaterialResource";
    private static final String TAG_RESOURCE = "resource";
    private static final String TAG_FILE = "file";
    private static final String TAG_OBJECT_PATH = "Object_Path";
    private static final String TAG_OBJECT_CHECKSUM = "Object_CheckSum";
    private static final String TAG_OBJECT_FILESIZE = "Object_FileSize";

    /* execute flag */
    private boolean isRunCurTask = false;
    private boolean isRunListTask = false;

    /* res data Current Folder path */
    private String mContentsPath = "";
    /* res data Folder path Server */
    private String mServerPath = "";

    /**
     * Both are published by the resListInit thread and stay null until it finishes; volatile lets
     * the task threads see them. mResList feeds getResData and the full-list stage.
     */
    private volatile LinkedHashMap<String, String> mResMap = null;
    private volatile ArrayList<ResData> mResList = null;

    /* check db and file compare */
    private volatile boolean isInIt = false;

    /* AsyncTask download */
    private DownLoadResListTask downLoadResListTask;
    /**
     * Three possible stages: the current-paths task, the next-paths task started after it, and the
     * full-list task started after that. nextResList is kept here for the second stage.
     */
    private DownLoadCurResTask downLoadCurResTask;
    private DownLoadCurResTask downloadNextResTask;
    private String[] nextResList;


    /**
     * contentsPath is the local root that the XML and every destination are resolved under;
     * serverResPath is the URL prefix joined to each resource path with a slash.
     */
    public ResUpdater(String contentsPath, String serverResPath) {
        this.mContentsPath = contentsPath;
        this.mServerPath = serverResPath;
    }

    /**
     * onPause Task to close
     */
    public void onPause() {
        // Cancels each stage and drops its reference; since a cancelled task skips onPostExecute,
        // nothing further is chained from it.
        if (downLoadResListTask != null) {
            downLoadResListTask.setCanceled();
            downLoadResListTask = null;
        }

        if (downLoadCurResTask != null) {
            downLoadCurResTask.setCanceled();
            downLoadCurResTask = null;
        }

        if (downloadNextResTask != null) {
            downloadNextResTask.setCanceled();
            downloadNextResTask = null;
        }
    }

    /**
     * onResume clear the loading stop flag
     */
    public void onResume() {
        // Clears the CoreLib stop-loading flag, which the current-paths task sets when no server
        // path is configured.
        CoreLib.setStopLoading(false);
    }

    /**
     * onDestroy Task end
     */
    public void onDestroy() {
        // Same cancellation as onPause, stopping all three stages.
        if (downLoadResListTask != null) {
            downLoadResListTask.setCanceled();
            downLoadResListTask = null;
        }

        if (downLoadCurResTask != null) {
            downLoadCurResTask.setCanceled();
            downLoadCurResTask = null;
        }

        if (downloadNextResTask != null) {
            downloadNextResTask.setCanceled();
            downloadNextResTask = null;
        }
    }

    /**
     * True once resListInit's thread has stored both results; isInIt is volatile and written last,
     * so a caller that sees true also sees mResMap and mResList, which curResUpdate's tasks read.
     */
    public boolean getIsInIt() {
        return isInIt;
    }

    /**
     * Restarts the download chain for a new pair of path arrays, both relative to the contents and
     * server roots; the order is curResList, then nextResList, then every entry of mResList.
     */
    public void curResUpdate(final String[] curResList, String[] nextResList) {
        this.nextResList = nextResList;

        // The pending list stage and next-paths stage are stopped first so they do not run
        // alongside the new chain.
        if (downLoadResListTask != null) {
            downLoadResListTask.setCanceled();
            downLoadResListTask = null;
        }

        if (downloadNextResTask != null) {
            downloadNextResTask.setCanceled();
            downloadNextResTask = null;
        }

        // The previous current-paths task is cancelled, but its field is replaced only when
        // curResList is non-empty; with an empty array nothing starts, so this call downloads
        // neither nextResList nor the full list.
        if (downLoadCurResTask != null) {
            downLoadCurResTask.setCanceled();
        }

        if (curResList.length > 0) {
            downLoadCurResTask = new DownLoadCurResTask(curResList, false);
            downLoadCurResTask.execute();
        }
    }

    /**
     * Reconciles the contents folder with ResourceList.xml on a new thread and returns at once;
     * getIsInIt reports when the work is done.
     */
    public void resListInit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File resxmlFile = new File(mContentsPath + "/" + RESOURCELIST_FILE_XML);

                LinkedHashMap<String, String> resMap = null;
                ArrayList<ResData> residList = null;

                // The XML is parsed twice: once into an id-to-path map for the cleanup and once
                // into full entries for downloading. If the first parse throws, resMap stays null
                // and no file is deleted; a missing XML file gives an empty map, not null.
                try {
                    resMap = readResXml_map(resxmlFile);
                    residList = readResXml(resxmlFile);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                }

                ArrayList<ResData> resPathList = new ArrayList<ResData>();
                // Only these four subfolders are scanned; each is created if absent so listFiles
                // has a folder to read.
                final String[] PLAYBOOK_FOLDER_NAME_LIST = {
                        "DBR File", "Font", "Model", "Script"};

                for (int i = 0; i < PLAYBOOK_FOLDER_NAME_LIST.length; i++) {
                    File playbookFolder = new File(mContentsPath + "/" + PLAYBOOK_FOLDER_NAME_LIST[i]);
                    if (!playbookFolder.exists())
                        playbookFolder.mkdirs();

                    File[] fileList = playbookFolder.listFiles();
                    for (int ia = 0; ia < fileList.length; ia++) {
                        File file = fileList[ia];
                        ResData resData = new ResData();
                        // The id is the name up to the first dot, so 'DBRES_01.db' gives
                        // 'DBRES_01' and 'a.b.c' gives 'a'; the checksum uses the same sampling as
                        // downloaded files.
                        String resId = file.getName().split("\\.")[0];
                        resData.setResId(resId);
                        resData.setResPath(file.getPath());
                        resData.setChecksum(getChecksumRes(file));
                        resData.setResSize(Long.toString(file.length()));
                        resPathList.add(ia, resData);
                    }
                }

                // Drops each local file whose id is in the XML from both collections, and ia--
                // re-examines the index the removal shifted. A key is removed on its first match,
                // so with 'Model/car.obj' and 'Model/car.png' the second stays in resPathList.
                // Afterwards resPathList holds the unmatched files and resMap the listed ids with
                // no local file.
                for (int ia = 0; ia < resPathList.size(); ia++) {
                    if (resMap != null) {
                        if (resMap.containsKey(resPathList.get(ia).getResId())) {
                            resMap.remove(resPathList.get(ia).getResId());
                            resPathList.remove(ia);
                            ia--;
                        }
                    }
                }

                /*db파일을 제외한 불필요한 파일 삭제*/
                for (int ia = 0; ia < resPathList.size(); ia++) {
                    File file = new File(resPathList.get(ia).getResPath());
                    // Deletion needs a parsed map, and files whose id starts with DBRES are kept
                    // even when unlisted; with the empty map from a missing XML, every other
                    // scanned file is deleted.
                    if (resMap != null && !resPathList.get(ia).getResId().startsWith("DBRES")) {
                        if (file.exists()) {
                            Files_Util.deleteFile(file);
                        }
                    }
                }

                // Assigned before isInIt so the volatile write publishes them; residList is null
                // if only the second parse threw.
                mResMap = resMap;
                mResList = residList;
                isInIt = true;
            }
        }).start();

    }

    public void downloadRes(String resUrl, String destPath) {
        // Only spaces are percent-encoded, so 'Model/my car.obj' becomes 'Model/my%20car.obj';
        // other characters reach DownLoad_Util.downloadFile unchanged.
        resUrl = resUrl.replace(" ", "%20");
        DownLoad_Util.downloadFile(resUrl, destPath);
    }

    /**
     * Canonical paths resolve '..' and links, and the trailing separator keeps a sibling such as
     * '/sd/contents2/x' from matching the base '/sd/contents/'. Any IOException counts as outside,
     * so the caller skips the entry.
     */
    private boolean isInContentsPath(File file) {
        try {
            String base = new File(mContentsPath + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Creates the log file if needed, then hands one line to Files_Util.writeFile. Callers pack
     * their details into filePath, giving lines such as 'x.tmp |:: 1024 ::|:: 900 || [false]' for
     * a size mismatch.
     */
    private void saveDownloadinfo(String mPath, String filePath, boolean isDownOk) {
        File fileInfo = new File(mPath + "/" + DOWNLOAD_INFO);

        if (!fileInfo.exists()) {
            try {
                fileInfo.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Files_Util.writeFile(fileInfo, filePath + " || [" + isDownOk + "]\n");

    }

    /**
     * Returns an insertion-ordered map of file id to Object_Path text, or an empty map when the
     * file is missing. Parse and read errors propagate, and the finally block closes the stream
     * either way.
     */
    private LinkedHashMap<String, String> readResXml_map(File resxmlFile) throws IOException, XmlPullParserException {
        LinkedHashMap<String, String> resMap = new LinkedHashMap<String, String>();

        if (resxmlFile != null && resxmlFile.exists()) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            FileInputStream fis = new FileInputStream(resxmlFile);
            try {
            xpp.setInput(fis, "utf-8");

            int eventType = xpp.getEventType();
            boolean path_tag = false;
            // id
            String resId = "";
            // path
            String resPath = "";

            // The first attribute of a file tag is taken as the id, path_tag marks text inside
            // Object_Path, and the closing file tag commits the pair. A repeated id overwrites the
            // earlier path but keeps its first position in the map.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {

                    if (xpp.getName().equals(TAG_MATERIALRESOURCE)) {
                    } else if (xpp.getName().equals(TAG_RESOURCE)) {
                    } else if (xpp.getName().equals(TAG_FILE)) {
                        // 태그명으로 하나씩 파라미터를 구분한다.
                        // id
                        resId = xpp.getAttributeValue(0);
                    } else if (xpp.getName().equals(TAG_OBJECT_PATH)) {
                        // path
                        path_tag = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {

                    if (xpp.getName().equals(TAG_MATERIALRESOURCE)) {
                    } else if (xpp.getName().equals(TAG_RESOURCE)) {
                    } else if (xpp.getName().equals(TAG_FILE)) {
                        // map
                        if (!resId.equals("") && !resPath.equals("")) {
                            resMap.put(resId, resPath);
                        }
                    } else if (xpp.getName().equals(TAG_OBJECT_PATH)) {
                        path_tag = false;
                    }
                } else if (eventType == XmlPullParser.TEXT) {

                    // Text outside Object_Path, such as indentation between tags, is ignored
                    // because path_tag is false there.
                    if (path_tag) {
                        // path
                        resPath = xpp.getText();
                    }
                }
                eventType = xpp.next();
            }
            } finally {
                fis.close();
            }
        }
        return resMap;
    }

    /**
     * Returns one ResData per file entry that has all four values, in document order; like
     * readResXml_map, it returns an empty list for a missing file and propagates parse errors.
     */
    private ArrayList<ResData> readResXml(File resxmlFile) throws IOException, XmlPullParserException {
        ArrayList<ResData> resList = new ArrayList<ResData>();

        if (resxmlFile != null && resxmlFile.exists()) {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();
            FileInputStream fis = new FileInputStream(resxmlFile);
            try {
            xpp.setInput(fis, "utf-8");

            int eventType = xpp.getEventType();
            boolean path_tag = false;
            boolean checksum_tag = false;
            boolean filesize_tag = false;
            // checksum
            String resChecksum = "";
            // size
            String resSize = "";
            // id
            String resId = "";
            // path
            String resPath = "";

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {

                    if (xpp.getName().equals(TAG_MATERIALRESOURCE)) {
                    } else if (xpp.getName().equals(TAG_RESOURCE)) {
                    } else if (xpp.getName().equals(TAG_FILE)) {
                        // id
                        resId = xpp.getAttributeValue(0);
                    } else if (xpp.getName().equals(TAG_OBJECT_PATH)) {
                        // path
                        path_tag = true;
                    } else if (xpp.getName().equals(TAG_OBJECT_CHECKSUM)) {
                        // checksum
                        checksum_tag = true;
                    } else if (xpp.getName().equals(TAG_OBJECT_FILESIZE)) {
                        // size
                        filesize_tag = true;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {

                    if (xpp.getName().equals(TAG_MATERIALRESOURCE)) {
                    } else if (xpp.getName().equals(TAG_RESOURCE)) {
                    } else if (xpp.getName().equals(TAG_FILE)) {
                        // id, checksum, size, path read complete
                        if (!resId.equals("") && !resPath.equals("") && !resChecksum.equals("") && !resSize.equals("")) {
                            ResData resData = new ResData();
                            resData.setResId(resId);
                            resData.setResPath(resPath);
                            resData.setChecksum(resChecksum);
                            resData.setResSize(resSize);
                            resList.add(resData);

                            // Values are cleared only after a complete entry is added, so the next
                            // entry starts empty.
                            resId = "";
                            resSize = "";
                            resChecksum = "";
                            resPath = "";
                        }
                    } else if (xpp.getName().equals(TAG_OBJECT_PATH)) {
                        path_tag = false;
                    } else if (xpp.getName().equals(TAG_OBJECT_CHECKSUM)) {
                        checksum_tag = false;
                    } else if (xpp.getName().equals(TAG_OBJECT_FILESIZE)) {
                        filesize_tag = false;
                    }
                } else if (eventType == XmlPullParser.TEXT) {

                    // The flags are tested in order, so only text inside one of the three value
                    // tags is captured.
                    if (path_tag) {
                        resPath = xpp.getText();
                    } else if (checksum_tag) {
                        resChecksum = xpp.getText();
                    } else if (filesize_tag) {
                        resSize = xpp.getText();
                    }
                }
                eventType = xpp.next();
            }
            } finally {
                fis.close();
            }
        }
        return resList;
    }

    // checksum = hex of the first 17 and last 17 bytes, or of the whole file if it is shorter
    private String getChecksumRes(File resFile) {
        String checkSum = "";
        byte[] fileextstart = new byte[17];
        byte[] fileextend = new byte[17];

        // For a 100-byte file, 17 bytes are read, available() reports 83, 66 are skipped and bytes
        // 83 to 99 fill the end buffer. For a 34-byte file, 17 are read, 0 are skipped and the
        // other 17 are read.
        if (resFile.length() >= (fileextstart.length + fileextend.length)) {
            try {
                InputStream is = new FileInputStream(resFile);
                is.read(fileextstart);
                int tempsize = is.available() - fileextend.length;
                is.skip(tempsize);
                is.read(fileextend);
                is.close();
            } catch (Exception e) {
                // A read failure is only printed, and the checksum is then built from whatever the
                // buffers hold.
                e.printStackTrace();
            }

            checkSum = Files_Util.byteArrayToHex(fileextstart) + Files_Util.byteArrayToHex(fileextend);
        } else {
            // Below 34 bytes the whole file is turned into hex, so a 10-byte file gives a checksum
            // built from all 10 bytes.
            byte[] fullBytes = new byte[(int) resFile.length()];
            try {
                InputStream is = new FileInputStream(resFile);
                is.read(fullBytes);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            checkSum = Files_Util.byteArrayToHex(fullBytes);
        }
        return checkSum;
    }

    /**
     * Final stage: fetches every listed entry whose file is not yet in the contents folder, using
     * the same tmp, size and checksum steps as the current-paths stage.
     */
    private class DownLoadResListTask extends AsyncTask<Void, Void, Void> {

        private ArrayList<ResData> mResList = null;
        private boolean isCanceled;

        public DownLoadResListTask(ArrayList<ResData> mResList) {
            this.mResList = mResList;
            this.isCanceled = false;
        }

        /**
         * isCanceled is checked between files; cancel(true) also marks the AsyncTask cancelled and
         * interrupts its thread, and the loop stops before the next file.
         */
        public void setCanceled() {
            isCanceled = true;
            cancel(true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (mResList.size() < 0) {
                return null;
            }

            for (int i = 0; i < mResList.size(); i++) {
                if (isCanceled || isCancelled()) {
                    break;
                }

                // The server URL and the destination both use the entry's relative path:
                // 'Model/car.obj' maps to serverPath/Model/car.obj and contentsPath/Model/car.obj,
                // staged as 'Model/car.obj.tmp'.
                String resUrl = mServerPath + "/" + mResList.get(i).getResPath();
                File destFile = new File(mContentsPath + "/" + mResList.get(i).getResPath());
                File destFileTmp = new File(mContentsPath + "/" + mResList.get(i).getResPath() + ".tmp");
                if (!isInContentsPath(destFile) || !isInContentsPath(destFileTmp)) {
                    continue;
                }

                // download only when the file does not exist yet
                if (!destFile.exists()) {
                    // Existing files are skipped without re-verification, and a leftover .tmp is
                    // removed so the download starts afresh. The .tmp is renamed only if its
                    // length equals the listed size and its sampled checksum equals the listed
                    // one; otherwise the mismatch is logged and the .tmp deleted.
                    if (destFileTmp.exists()) {
                        destFileTmp.delete();
                    }

                    // DownLoad
                    downloadRes(resUrl, destFileTmp.getPath());

                    // filesize check
                    if (Long.parseLong(mResList.get(i).getResSize()) == destFileTmp.length()) {
                        // Checksum Check
                        if (mResList.get(i).getChecksum().equals(getChecksumRes(destFileTmp))) {
                            // download complete
                            Files_Util.reNameFile(destFileTmp, destFile);
                            saveDownloadinfo(mContentsPath, destFile.getPath() + " |:: DownLoadResListTask", true);
                        } else {
                            // downloadinfo
                            saveDownloadinfo(mContentsPath, destFileTmp.getPath() + " |:: " + mResList.get(i).getChecksum() + " ::|:: " + getChecksumRes(destFileTmp), false);
                            // file delete
                            destFileTmp.delete();
                        }
                    } else {
                        // downloadinfo
                        saveDownloadinfo(mContentsPath, destFileTmp.getPath() + " |:: " + mResList.get(i).getResSize() + " ::|:: " + destFileTmp.length(), false);
                        // file delete
                        destFileTmp.delete();
                    }
                }
            }// END for

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // isRunListTask is set on the UI thread before the work starts and cleared in
            // onPostExecute or onCancelled.
            if (mResList == null) {
                isRunListTask = false;
            } else {
                isRunListTask = true;
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            isRunListTask = false;
            // Clears the CoreLib stop-loading flag once the whole chain has ended.
            CoreLib.setStopLoading(false);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            isRunListTask = false;
        }
    }

    /**
     * Downloads an array of relative paths; isNextRes marks the second stage, and onPostExecute
     * uses it to pick the following stage.
     */
    private class DownLoadCurResTask extends AsyncTask<Void, Void, Void> {

        private String[] mCurResList = null;
        private boolean isNextRes;
        private boolean isCanceled;

        public DownLoadCurResTask(String[] mCurResList, boolean isNextRes) {
            this.mCurResList = mCurResList;
            this.isNextRes = isNextRes;
            this.isCanceled = false;
        }

        /**
         * Linear search of the outer mResList by exact path; it returns null when no entry
         * matches, and mResList itself is null until resListInit completes.
         */
        private ResData getResData(String path) {

            for (int i = 0; i < mResList.size(); i++) {
                if (mResList.get(i).getResPath().equals(path)) {
                    return mResList.get(i);
                }
            }
            return null;
        }

        public void setCanceled() {
            isCanceled = true;
            cancel(true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            if (mCurResList.length < 0) {
                return null;
            }

            for (int i = 0; i < mCurResList.length; i++) {
                if (isCanceled || isCancelled()) {
                    break;
                }

                // With no server path the task cancels itself and sets the stop-loading flag. The
                // next loop turn sees isCancelled() and breaks, and because the task is cancelled,
                // onPostExecute does not run and no later stage starts.
                if (mServerPath == null || mServerPath.equals("")) {
                    cancel(false);
                    CoreLib.setStopLoading(true);
                    continue;
                }

                File destFile = new File(mContentsPath + "/" + mCurResList[i]);
                File destFileTmp = new File(mContentsPath + "/" + mCurResList[i] + ".tmp");
                // Paths that resolve outside the contents folder are skipped.
                if (!isInContentsPath(destFile) || !isInContentsPath(destFileTmp)) {
                    continue;
                }
                // Same staging as the list task, but the expected size and checksum come from
                // getResData. Any exception in the check, including a path with no entry or a size
                // that is not a number, is printed and leaves the .tmp file in place.
                if (!destFile.exists()) {
                    if (destFileTmp.exists()) {
                        destFileTmp.delete();
                    }

                    // Download
                    downloadRes(mServerPath + "/" + mCurResList[i], destFileTmp.getPath());

                    // db List
                    try {
                        // A null size skips verification, so the .tmp is neither renamed nor
                        // deleted.
                        if(getResData(mCurResList[i]).getResSize() != null) {
                            // filesize check
                            if (Long.parseLong(getResData(mCurResList[i]).getResSize()) == destFileTmp.length()) {
                                // checksum
                                if (getResData(mCurResList[i]).getChecksum().equals(getChecksumRes(destFileTmp))) {
                                    // download complete
                                    Files_Util.reNameFile(destFileTmp, destFile);
                                    saveDownloadinfo(mContentsPath, destFile.getPath() + " |:: DownLoadCurResTask", true);
                                } else {
                                    // downloadinfo
                                    saveDownloadinfo(mContentsPath, destFileTmp.getPath() + " |:: " + getResData(mCurResList[i]).getChecksum() + " ::|:: " + getChecksumRes(destFileTmp), false);
                                    // file delete
                                    destFileTmp.delete();
                                }
                            } else {
                                // downloadinfo
                                saveDownloadinfo(mContentsPath, destFileTmp.getPath() + " |:: " + getResData(mCurResList[i]).getResSize() + " ::|:: " + destFileTmp.length(), false);
                                // file delete
                                destFileTmp.delete();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // When either list is missing, the stop-loading flag is cleared before the work
            // begins.
            if (mResList == null || mCurResList == null) {
                CoreLib.setStopLoading(false);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The first stage (isNextRes false) starts a second one on nextResList, whose
            // completion starts the full-list task over mResList. For example, curResUpdate(a, b)
            // downloads a, then b, then every listed entry not yet present.
            if (isNextRes) {
                downLoadResListTask = new DownLoadResListTask(mResList);
                downLoadResListTask.execute();
            } else {
                downloadNextResTask = new DownLoadCurResTask(nextResList, true);
                downloadNextResTask.execute();
            }

            // Cleared after each completed stage, including the first two.
            CoreLib.setStopLoading(false);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
