/*
 * Builds OkHttp request bodies from the caller's parameters plus the requester fields token,
 * deviceId and ip: JSON for ordinary calls and a multipart form for uploads. Both methods copy the
 * parameters into a new map first, so the caller's map is not changed.
 */
package com.pelnevo.farmer.utils;

import com.google.gson.Gson;
import com.pelnevo.farmer.constant.Constant;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * description：请求体：调用者的参数加上请求者（token、设备、IP）
 */
public class ParamsUtils {

    /**
     * JSON 请求体；label 只用于日志
     */
    public static RequestBody createBody(Map<String, Object> params, String label) {
        Map<String, Object> body = new HashMap<>(params);
        // Requester fields are added last, so they overwrite caller entries with the same keys;
        // for example, a token passed by the caller is replaced by the stored one.
        body.putAll(asker());
        String json = new Gson().toJson(body);
        LogUtils.printHttpLog(label, json);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
    }

    /**
     * 上传文件：File 值作为文件，其余作为表单字段
     */
    public static RequestBody createUploadPicBody(Map<String, Object> params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        Map<String, Object> fields = new HashMap<>(params);
        fields.putAll(asker());
        // Iterates a HashMap, so the parts do not follow insertion order; null values are skipped
        // entirely.
        for (Map.Entry<String, Object> entry : fields.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof File) {
                File file = (File) value;
                builder.addFormDataPart(entry.getKey(), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else if (value != null) {
                builder.addFormDataPart(entry.getKey(), String.valueOf(value));
            }
        }
        return builder.build();
    }

    private static Map<String, Object> asker() {
        Map<String, Object> asker = new HashMap<>();
        // Reads the token from preferences with an empty string as the default, so a token that
        // was never saved is sent as empty.
        asker.put("token", SPUtils.getString(AppUtils.getApp(), "sp_token", ""));
        asker.put("deviceId", Constant.DEVICE_ID);
        asker.put("ip", Constant.GRAND_IP);
        return asker;
    }
}
