/*
 * Validation helpers built on whole-string regex matches, each of which returns false for null.
 * The rest are display formatters for dates and decimals, a tablet-size check, and an HTML wrapper
 * for WebView content.
 */
package com.pelnevo.farmer.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * description：输入校验、格式化等常用方法
 */
public class Utils {

    /**
     * 手机号：1 开头的 11 位数字
     */
    public static boolean checkPhone(String phone) {
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static boolean checkEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /**
     * 密码：6 到 16 位字母或数字
     */
    public static boolean checkPassword(String password) {
        return password != null && password.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * 是否全是数字
     */
    public static boolean isNum(String str) {
        // An empty string fails because \d+ needs at least one digit. Signs and decimal points
        // also fail.
        return str != null && str.matches("\\d+");
    }

    /**
     * 只含汉字、字母和数字，没有特殊符号
     */
    public static boolean isText(String str) {
        // The range U+4E00 to U+9FA5 covers the common CJK ideographs. Spaces and punctuation make
        // the check fail.
        return str != null && str.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+");
    }

    /**
     * 是否是平板
     */
    public static boolean isPad(Context context) {
        // Masking screenLayout leaves only the size class. LARGE and XLARGE count as a pad; NORMAL
        // and SMALL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 服务器时间显示为日期：毫秒时间戳转 yyyy-MM-dd，其余原样显示
     */
    public static String formatTime(String time) {
        if (isNum(time)) {
            // The digits are read as epoch milliseconds and shown in the device's time zone. For
            // example, "86400000" is one day after the epoch. A number past long range throws
            // NumberFormatException.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(Long.parseLong(time)));
        }
        return time == null ? "" : time;
    }

    /**
     * 保留五位小数
     */
    public static String doubleToPoint5(double value) {
        return String.format(Locale.CHINA, "%.5f", value);
    }

    /**
     * 把 HTML 片段包成适合 WebView 的页面：图片按屏幕宽度缩放
     */
    public static String getNewContent(String content, String title) {
        // The viewport meta tag sets the page width to the device width, and the img rule caps
        // images at that width. A null content gives an empty body.
        return "<html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title><style>img{max-width:100%;height:auto;}</style></head><body>"
                + (content == null ? "" : content) + "</body></html>";
    }
}
