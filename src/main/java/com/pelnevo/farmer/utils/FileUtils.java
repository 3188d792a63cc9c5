/*
 * Builds the paths for downloaded and decrypted books and converts files to their .enc form and
 * back. Download paths depend on the format code, the resource type and the user. Both directions
 * share one streaming XOR pass, so decrypting an encrypted file restores the original bytes.
 * encipherFile removes the plain source once the copy is written, while decipherFile keeps its
 * source.
 */
package com.pelnevo.farmer.utils;

import android.content.Context;

import com.pelnevo.farmer.bean.UserBean;

import org.geometerplus.zlibrary.core.network.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * description：书籍文件：下载目录、解密目录，文件加密（.enc）与解密
 */
public class FileUtils {
    /** 加密时每个字节与它异或，再异或一次即还原 */
    private static final int MASK = 0x5A;

    public static boolean checkFileIsExists(String filePath) {
        // A null path counts as missing instead of throwing.
        return filePath != null && new File(filePath).exists();
    }

    /**
     * 应用的文件目录：有外部存储时用外部的
     */
    public static String getDiskFileDir(Context context) {
        // Falls back to the internal files directory when external storage is unavailable or
        // getExternalFilesDir returns null.
        File dir = FileUtil.externalMemoryAvailable() ? context.getExternalFilesDir(null) : null;
        return (dir != null ? dir : context.getFilesDir()).getPath();
    }

    /**
     * 解密后文件的根目录（在缓存目录下，阅读后删除）
     */
    public static String getDecFilePath(Context context) {
        return FileUtil.getRootCachePath(context) + File.separator + "Decrypt";
    }

    /**
     * 下载文件地址：下载根目录/DownLoad/{tryRead|realRead|peiTao}/USER{用户id}/书名.{pdf|epub|dbz}，
     * 试读本和未登录都在 USER0 下。bookFormat：1 pdf，2 epub，3 dbz
     */
    public static String bulidBookFilePath(Context context, UserBean user, String bookId, String bookName, String bookType, String bookUrl, String bookFormat) throws Exception {
        String suffix;
        // The format code is checked first, so an unknown code such as "4" throws before any
        // directory is created.
        if ("1".equals(bookFormat)) {
            suffix = ".pdf";
        } else if ("2".equals(bookFormat)) {
            suffix = ".epub";
        } else if ("3".equals(bookFormat)) {
            suffix = ".dbz";
        } else {
            throw new Exception("不支持的图书格式");
        }
        // Any bookType other than the trial and formal names, null included, goes to peiTao.
        String typeDir;
        if ("试读资源".equals(bookType)) {
            typeDir = "tryRead";
        } else if ("正式资源".equals(bookType)) {
            typeDir = "realRead";
        } else {
            typeDir = "peiTao";
        }
        // Example: user 42, a formal resource, format "2" and name A give
        // <files>/DownLoad/realRead/USER42/A.epub; a trial book or a null user gives USER0
        // instead.
        String userId = user == null || "试读资源".equals(bookType) ? "0" : "" + user.getUserId();
        File dir = new File(getDiskFileDir(context) + File.separator + "DownLoad" + File.separator + typeDir + File.separator + "USER" + userId);
        if (!FileUtil.createOrExistsDir(dir)) {
            throw new Exception("无法创建下载目录");
        }
        return dir.getPath() + File.separator + bookName + suffix;
    }

    /**
     * 删除目录里的文件；deleteThisPath 为 true 时连目录一起删除
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File dir = new File(filePath);
        // Removes the whole directory; when deleteThisPath is false it is made again, empty, which
        // is how only the contents get cleared.
        FileUtil.deleteDir(dir);
        if (!deleteThisPath) {
            dir.mkdirs();
        }
    }

    /**
     * 加密：写到 dstPath，成功后删除明文源文件
     */
    public static boolean encipherFile(String srcPath, String dstPath) {
        // && skips the deletion when the transform fails; the result is also false when the copy
        // was written but the source could not be deleted.
        return transform(srcPath, dstPath) && new File(srcPath).delete();
    }

    /**
     * 解密：写到 dstPath，加密文件保留
     */
    public static boolean decipherFile(String srcPath, String dstPath) {
        return transform(srcPath, dstPath);
    }

    private static boolean transform(String srcPath, String dstPath) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(srcPath));
             OutputStream out = new BufferedOutputStream(new FileOutputStream(dstPath))) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // Only the first len bytes are XORed and written, so a short final read does not
                // write stale bytes left in the buffer.
                for (int i = 0; i < len; i++) {
                    buffer[i] ^= MASK;
                }
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Removes the partly written output, so a failed run leaves no truncated file behind.
            new File(dstPath).delete();
            return false;
        }
    }
}
