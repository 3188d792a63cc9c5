package com.pelnevo.farmer.http.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelnevo.farmer.http.download.DownInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import okhttp3.ResponseBody;

public class RetrofitUtil {
    /**
     * 判断网络是否可用
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        // Any failure while looking up the service, including a null context, reports the network
        // as unavailable.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connectivity) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (null != info && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取基础url
     * 从一个链接中获取到基础链接地址
     * 根据url地址获取baseURL
     *
     * @param url 源URL
     * @return
     */
    public static String getBasUrl(String url) {
        String head = "";
        int index = url.indexOf("://");
        if (index != -1) {
            head = url.substring(0, index + 3);
            url = url.substring(index + 3);
        }
        index = url.indexOf("/");
        if (index != -1) {
            url = url.substring(0, index + 1);
        }
        return head + url;
    }

    /**
     * 根据读取的进度写入文件
     *
     * @param body         ResponseBody 数据
     * @param downFileUrl  保存的文件路径
     * @param info         下载进度信息
     * @throws IOException
     */
    public static void writeCache(ResponseBody body, File downFileUrl, DownInfo info) throws IOException {
        File parenFile = downFileUrl.getParentFile();
        //判断父目录是否存在
        if (!parenFile.exists()) {
            //不存在的时候创建目录
            if (!downFileUrl.getParentFile().mkdirs()) {
                // If the directory cannot be created, nothing is written and an error is raised.
                throw new IOException("Cannot create directory " + parenFile);
            }
        }
        long allLength;
        // A stored total of 0 means no length is known yet, so the response length is used. That
        // is -1 when the response gives none (a chunked one); the bytes are then written in turn.
        if (info.getCountLength() == 0) {
            allLength = body.contentLength();
        } else {
            allLength = info.getCountLength();
        }
        // Maps only the unwritten tail. With readLength 1000 and total 5000, it maps 4000 bytes at
        // offset 1000, so writes resume there. More bytes than the region holds throw
        // BufferOverflowException.
        RandomAccessFile file = new RandomAccessFile(downFileUrl, "rwd");
        FileChannel channelOut = file.getChannel();
        try {
            //需要写入的位置
            MappedByteBuffer mappedBuffer = allLength < 0 ? null : channelOut.map(FileChannel.MapMode.READ_WRITE, info.getReadLength(), allLength - info.getReadLength());
            file.seek(info.getReadLength());

            byte[] buffer = new byte[1024 * 8];
            int len;

            while ((len = body.byteStream().read(buffer)) != -1) {
                if (mappedBuffer == null) {
                    file.write(buffer, 0, len);
                } else {
                    mappedBuffer.put(buffer, 0, len);
                }
            }
        } finally {
            body.byteStream().close();
            channelOut.close();
            file.close();
        }
    }
}
