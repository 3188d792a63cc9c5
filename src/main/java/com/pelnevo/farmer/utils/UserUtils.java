/*
 * Keeps the logged-in user in one lazily created instance. The constructor loads the user once
 * from the JSON saved under SP_USER, and every setUser writes it back, so memory and storage
 * agree.
 */
package com.pelnevo.farmer.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.pelnevo.farmer.bean.UserBean;

/**
 * description：登录用户：内存里一份，另存为 JSON（SP "sp_user"），重启后仍在
 */
public class UserUtils {
    private static final String SP_USER = "sp_user";

    private static UserUtils instance;

    private UserBean user;

    private UserUtils() {
        String json = SPUtils.getString(AppUtils.getApp(), SP_USER);
        if (!TextUtils.isEmpty(json)) {
            user = new Gson().fromJson(json, UserBean.class);
        }
    }

    /**
     * synchronized stops two threads from each building an instance and reading storage on first
     * use.
     */
    public static synchronized UserUtils getInstance() {
        if (instance == null) {
            instance = new UserUtils();
        }
        return instance;
    }

    /**
     * 未登录时为 null
     */
    public UserBean getUser() {
        return user;
    }

    public void setUser(UserBean user) {
        this.user = user;
        // Storing null removes the key, so on the next start the constructor finds nothing and
        // leaves user null.
        SPUtils.putString(AppUtils.getApp(), SP_USER, user == null ? null : new Gson().toJson(user));
    }

    public void clearUser() {
        setUser(null);
    }
}
