/*
 * The envelope that Gson fills from the response body by field name. It has no setters, and only
 * code 200 counts as success.
 */
package com.pelnevo.farmer.http.api;

/**
 * description：服务器返回的数据：{"code":200,"msg":"...","data":"..."}，code 200 表示成功
 */
public class BaseResultEntity<T> {
    public static final int SUCCESS = 200;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
