/*
 * File helpers: choose a cache root, format byte counts, create and recursively delete
 * directories, and store or load one Java-serialized object per file. writeObjectToSDCard creates
 * the directory with createOrExistsDir and clears a directory at the target path with deleteDir
 * before writing. readObjectFromSDCard reverses the write. Both report failures only by printing
 * stack traces.
 */
package org.geometerplus.zlibrary.core.network;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;

public class FileUtil  {
    /**
     * Uses the external cache directory when external storage is mounted, otherwise the internal
     * cache directory.
     */
    public static String getRootCachePath(Context context)
    {
        String cachePath = null;
        if (externalMemoryAvailable())
        {
            cachePath = context.getExternalCacheDir().getPath();
        }
        else
        {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    public static boolean externalMemoryAvailable()
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return Environment.getExternalStorageState().equals("mounted");
    }

    /**
     * hasZero selects "#0", with no decimals, over "0.00". For example, 1536 with false gives
     * 1536/1024 = 1.5, which prints as "1.50KB", and 3000 with true gives 2.93, which prints as
     * "3KB".
     */
    public static String formatFileSize(long size, boolean hasZero)
    {
        DecimalFormat df = null;
        if (hasZero)
        {
            df = new DecimalFormat("#0");
        }
        else
        {
            df = new DecimalFormat("0.00");
        }
        String fileSizeString;
        // Zero and negative sizes fail the B test and fall into the KB branch, so 0 prints as
        // "0KB" or "0.00KB".
        if ((size < 1024L) && (size > 0L))
        {
            fileSizeString = df.format(size) + "B";
        }
        else if (size < 1048576L)
        {
            fileSizeString = df.format(size / 1024.0D) + "KB";
        }
        else if (size < 1073741824L)
        {
            fileSizeString = df.format(size / 1048576.0D) + "MB";
        }
        else
        {
            fileSizeString = df.format(size / 1073741824.0D) + "GB";
        }
        return fileSizeString;
    }
    public static boolean createOrExistsDir(final File file) {
        // 如果存在，是目录则返回true，是文件则返回false，不存在则返回是否创建成功
        return file != null && (file.exists() ? file.isDirectory() : file.mkdirs());
    }

    /**
     * Stops at the first child that can't be deleted and returns false, leaving later children in
     * place. A null argument returns false, a missing path returns true and a plain file returns
     * false.
     */
    public static boolean deleteDir(final File dir) {
        if (dir == null) return false;
        // 目录不存在返回true
        if (!dir.exists()) return true;
        // 不是目录返回false
        if (!dir.isDirectory()) return false;
        // 现在文件存在且是文件夹
        File[] files = dir.listFiles();
        // listFiles returns null on an I/O error; the loop is then skipped and only dir.delete is
        // tried.
        if (files != null && files.length != 0) {
            for (File file : files) {
                if (file.isFile()) {
                    if (!file.delete()) return false;
                }else if (file.isDirectory()) {
                    if (!deleteDir(file)) return false;
                }
            }
        }
        return dir.delete();
    }
    /**
     * deleteDir removes the target only if it is a directory; an existing plain file is left for
     * FileOutputStream, which overwrites it.
     */
    public static void writeObjectToSDCard(Object obj, String dir, String fileName)
    {
        createOrExistsDir(new File(dir));
        deleteDir(new File(dir, fileName));
        FileOutputStream outfile = null;
        ObjectOutputStream objectOut = null;
        try
        {
            outfile = new FileOutputStream(new File(dir, fileName));
            objectOut = new ObjectOutputStream(outfile);
            // obj must be Serializable, otherwise NotSerializableException is caught and printed.
            // The caller gets no result either way.
            objectOut.writeObject(obj);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (objectOut != null) {
                    objectOut.close();
                }
                if (outfile != null) {
                    outfile.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns null on any failure, such as a missing file, a bad stream or an unknown class, so a
     * caller can't tell a failure from a stored null.
     */
    public static Object readObjectFromSDCard(String dir, String fileName)
    {
        FileInputStream infile = null;
        ObjectInputStream objectIn = null;
        Object obj = null;
        try
        {
            infile = new FileInputStream(new File(dir, fileName));
            objectIn = new ObjectInputStream(infile);
            obj = objectIn.readObject();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (objectIn != null) {
                    objectIn.close();
                }
                if (infile != null) {
                    infile.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return obj;
    }
}
