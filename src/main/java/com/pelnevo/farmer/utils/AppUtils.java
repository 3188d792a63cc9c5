/*
 * Keeps the Application in a static field; getApp returns null until init has run, so init must
 * come first.
 */
package com.pelnevo.farmer.utils;

import android.app.Application;
import android.content.Context;

/**
 * description：保存 Application，供没有 Context 的地方使用
 */
public class AppUtils {
    private static Application app;

    public static void init(Application application) {
        app = application;
    }

    public static Context getApp() {
        return app;
    }
}
