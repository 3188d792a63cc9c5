package com.pelnevo.farmer.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * description：Activity 销毁时断开 InputMethodManager 对其 View 的引用，防止内存泄漏
 */
public class LeakUtils {

    public static void fixInputMethodManagerLeak(Context context) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        for (String name : new String[]{"mCurRootView", "mServedView", "mNextServedView"}) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(imm);
                // Only views of this context are released; a view of another window stays.
                if (value instanceof View && ((View) value).getContext() == context) {
                    field.set(imm, null);
                }
            } catch (Exception e) {
                // The field is absent on this Android version.
            }
        }
    }
}
