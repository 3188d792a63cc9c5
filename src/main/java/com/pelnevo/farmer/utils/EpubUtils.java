/*
 * Opens an encrypted EPUB by decrypting it into a per-type, per-user folder under the decrypt
 * root, then starting the reader on the decrypted copy. Before the reader starts, the decrypted
 * path, the start time and the book id are saved in static fields for later use.
 */
package com.pelnevo.farmer.utils;

import android.content.Context;

import org.geometerplus.android.fbreader.FBReader;

import java.io.File;

/**
 * description：打开 EPUB 图书：把下载的加密文件（.enc）解密到解密目录，再交给阅读器
 */
public class EpubUtils {
    /** 解密后的文件，阅读进度回调时删除 */
    public static String decPath;
    /** 开始阅读的时间（毫秒） */
    public static long timeSecondStart;
    /** 正在阅读的图书 id */
    public static String readBookId;

    /**
     * 解密路径：解密根目录/{tryRead|realRead}/USER{用户id}/书名.epub，试读本在 USER0 下
     */
    public static void openBook(Context context, String path, String userId, String bookId, String bookType) {
        boolean tryRead = "试读资源".equals(bookType);
        File dir = new File(FileUtils.getDecFilePath(context) + File.separator + (tryRead ? "tryRead" : "realRead")
                + File.separator + "USER" + (tryRead ? "0" : userId));
        dir.mkdirs();
        // Strips only a trailing .enc: /books/A.epub.enc becomes <dir>/A.epub, and a name without
        // that suffix is kept as is.
        decPath = dir.getPath() + File.separator + new File(path).getName().replaceAll("\\.enc$", "");
        FileUtils.decipherFile(path, decPath);
        // Set after decryption, so the reading time starts just before the reader opens.
        timeSecondStart = System.currentTimeMillis();
        readBookId = bookId;
        FBReader.openBookActivity(context, decPath, userId, bookId, bookType);
    }
}
