/*
 * Formats a number to two decimals with a period separator. string2Point parses first, so text
 * that is not a number throws NumberFormatException.
 */
package com.pelnevo.farmer.utils;

import java.util.Locale;

/**
 * description：金额等数字保留两位小数，如 2.5 显示为 "2.50"
 */
public class TwoPoint {

    public static String double2Point(double value) {
        return String.format(Locale.CHINA, "%.2f", value);
    }

    public static String string2Point(String value) {
        return double2Point(Double.parseDouble(value));
    }
}
