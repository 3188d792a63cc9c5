package android.os;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class Files_Util {
    /**
     * Reads the whole file into a buffer sized by available(), using the platform
     * default charset. An IOException comes back as a RuntimeException.
     */
    public static String readTextFile(File file){
        String ret;
        try (FileInputStream is = new FileInputStream(file);
             InputStreamReader reader = new InputStreamReader(is)) {
            char[] buffer = new char[is.available()];
            int total = 0;
            int n;
            while (total < buffer.length && (n = reader.read(buffer, total, buffer.length - total)) != -1) {
                total += n;
            }
            ret = new String(buffer, 0, total);
        }catch (IOException e){
            throw new RuntimeException(e);
        }
        return ret;
    }
    /**
     * 写入文件
     * @param file       -- 输入的文件
     * @param defStr -- 写入文件的参数
     */
    public static boolean writeFile(File file, String defStr) {

        // Only appends to a file that already exists. The text is encoded with the platform
        // default charset.
        if ((file == null) || (!file.exists())) {
            return false;
        }

        try (RandomAccessFile raf = new RandomAccessFile(file.getPath(), "rw")) {
            raf.seek(raf.length());
            raf.write(defStr.getBytes());
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 重命名文件
     */
    public static boolean reNameFile(File dest, File src) {
        if (dest == null || !dest.exists()) {
            return false;
        }

        // Moves the existing file dest to the path given by src.
        return dest.renameTo(src);

    }

    /**
     * 拷贝文件
     *
     * @param srcFile  -- 源文件
     * @param destPath -- 目标文件
     */
    public static boolean copyFile(File srcFile, String destPath) {
        // Returns false for a null or missing source. Exceptions during the copy are printed
        // and the method returns false.
        if (srcFile == null) {
            return false;
        }

        if (!srcFile.exists()) {
            return false;
        }
        try (FileInputStream fi = new FileInputStream(srcFile);
             FileOutputStream fo = new FileOutputStream(destPath)) {

            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];

            int count = 0;
            while ((count = fi.read(buffer, 0, BUFFER_SIZE)) != -1) {
                fo.write(buffer, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;

    }

    /**
     * 拷贝文件
     *
     * @param srcPath  -- 源文件
     * @param destPath -- 目标文件
     */
    public static void copyFile(String srcPath, String destPath) {

        try (FileInputStream fi = new FileInputStream(srcPath);
             FileOutputStream fo = new FileOutputStream(destPath)) {

            FileChannel srcChannel = fi.getChannel();
            FileChannel destChannel = fo.getChannel();

            // Copies the whole source through file channels. An existing file at destPath is
            // overwritten.
            srcChannel.transferTo(0, srcChannel.size(), destChannel);

            destChannel.close();
            srcChannel.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 删除文件
     *
     * @param file -- 要删除的文件
     */
    public static boolean deleteFile(File file) {

        // Returns true whenever the file existed, whether or not delete succeeded.
        if (file != null && file.exists()) {
            file.delete();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 字节数组转16进制
     *
     * @param bytes 需要转换的byte数组
     * @return 转换后的Hex字符串
     */
    public static String byteArrayToHex(byte[] bytes) {
        // A null or empty array gives null, not "".
        if (null == bytes || bytes.length == 0) {
            return null;
        }

        StringBuffer hex = new StringBuffer(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // The & 0XFF stops sign extension, so (byte) -1 becomes "ff". The leading "0" plus the
            // last two chars pads single digits, so 10 gives "0a". The output is lowercase.
            String temp = "0" + Integer.toHexString(bytes[i] & 0XFF);
            hex.append(temp.substring(temp.length() - 2));
        }

        return hex.toString();
    }
}
