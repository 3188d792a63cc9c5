/*
 * Builds the bookmark and note sync, save and delete endpoints by appending fixed paths to the
 * server base URL from NetworkUtil.
 */
package org.geometerplus.zlibrary.core.network;

public class NetworkUrl {
    /**
     * Read once at class initialisation; the URLs below are computed from it only then.
     */
    private static String API_SERVER_URL=NetworkUtil.getInstance().getServerUrl();
    public static String BOOKMARK_SYNCHRONOUS_URL=API_SERVER_URL+"/mobile/userBookMark/synchronous";
    public static String USERNOTE_SYNCHRONOUS_URL=API_SERVER_URL+"/mobile/userNote/synchronous";
    public static String BOOKMARK_SAVE_URL=API_SERVER_URL+"/mobile/userBookMark/save";
    public static String BOOKMARK_DELETE_URL=API_SERVER_URL+"/mobile/userBookMark/delete";
    public static String USERNOTE_SAVE_URL=API_SERVER_URL+"/mobile/userNote/save";
    public static String USERNOTE_DELETE_URL=API_SERVER_URL+"/mobile/userNote/delete";
}
