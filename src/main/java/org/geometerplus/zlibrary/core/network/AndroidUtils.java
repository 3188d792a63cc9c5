/*
 * Removes all whitespace from a string and turns null into an empty string.
 */
package org.geometerplus.zlibrary.core.network;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidUtils {
    public static String replaceBlank(String str) {
        if (str != null) {
            // \\s already covers tab, CR and newline; the zero-length matches of \\s* are
            // harmless.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            return m.replaceAll("");
        }
        return "";
    }
}
