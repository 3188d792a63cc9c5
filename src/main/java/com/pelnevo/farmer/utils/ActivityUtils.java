/*
 * Tracks activities in a static stack shared by every ActivityUtils object, so all callers see the
 * same stack whichever object they use. Entries are appended by addActivity and taken out by
 * removeActivity. getTopActivity returns the last one added. removeAllActivity calls finish on
 * each entry but leaves the stack itself untouched.
 */
package com.pelnevo.farmer.utils;

import android.app.Activity;

import java.util.Stack;

public class ActivityUtils {

    /**
     * Created on the first addActivity; the other methods expect it to exist by then.
     */
    private static Stack<Activity> mActivityStack;
    public static ActivityUtils instance;

    private ActivityUtils() {

    }

    public static ActivityUtils getActivityInstance() {
        if (instance == null) {
            return new ActivityUtils();
        } else {
            return instance;
        }
    }

    /**
     * activity栈 添加 activity
     *
     * @param activity 添加
     */
    public void addActivity(Activity activity) {
        if (mActivityStack == null) {
            mActivityStack = new Stack<>();
        }
        mActivityStack.add(activity);
    }

    /**
     * 从 activity栈 移除 activity
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        if (activity != null) {
            mActivityStack.remove(activity);
        }
    }

    /**
     * 获取当前显示的activity
     *
     * @return
     */
    public Activity getTopActivity() {
        // An empty stack gives null rather than an index error.
        if (mActivityStack.isEmpty()) {
            return null;
        }
        //获取栈顶activity
        return mActivityStack.get(mActivityStack.size() - 1);
    }

    public void removeAllActivity() {
        if (null != mActivityStack && mActivityStack.size() > 0) {
            // Only finishes activities; entries leave the stack only through removeActivity.
            for (Activity activity : mActivityStack) {
                activity.finish();
            }
        }
    }
}
