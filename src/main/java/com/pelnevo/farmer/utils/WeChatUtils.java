/*
 * Holds the WeChat OpenSDK handle for the app; the first getApi creates and registers it, and
 * later calls reuse it. It also turns a Bitmap into PNG bytes for share thumbnails.
 */
package com.pelnevo.farmer.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * description：微信 OpenSDK：注册应用、取 IWXAPI、分享缩略图
 */
public class WeChatUtils {
    /** 微信开放平台的应用 id */
    public static final String APP_ID = "wx0000000000000000";
    /** 微信开放平台的应用密钥（用授权 code 换 access_token） */
    public static final String APP_SECRET = "";

    private static IWXAPI api;

    /**
     * 将应用注册到微信
     */
    public static void regToWx(Context context) {
        // The application context is used so the static handle does not keep an Activity alive.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static IWXAPI getApi(Context context) {
        if (api == null) {
            regToWx(context);
        }
        return api;
    }

    /**
     * 图片转 PNG 字节，needRecycle 时用完回收图片
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has written every byte, so the returned array is
        // complete. When needRecycle is true, the caller must not draw bmp again.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
