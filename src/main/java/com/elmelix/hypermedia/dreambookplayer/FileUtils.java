/*
 * Formats a byte count with two decimals as B, KB, MB or GB in 1024 steps, using the default
 * locale; negatives give "0B". For example, 1536 gives 1536/1024 = 1.5, so "1.50KB".
 */
package com.elmelix.hypermedia.dreambookplayer;

import java.util.Locale;

public class FileUtils {
    public static String getFileSize(long value) {
        String result;
        if (value < 0) {
            result = "0B";
        } else if (value < 1024) {
            result = String.format(Locale.getDefault(), "%.2fB", (double) value);
        } else if (value < 1048576) {
            result = String.format(Locale.getDefault(), "%.2fKB", (double) value / 1024);
        } else if (value < 1073741824) {
            result = String.format(Locale.getDefault(), "%.2fMB", (double) value / 1048576);
        } else {
            result = String.format(Locale.getDefault(), "%.2fGB", (double) value / 1073741824);
        }

        return result;
    }
}
