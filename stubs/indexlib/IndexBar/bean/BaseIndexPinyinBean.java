/*
 * Stand-in for the base bean of the SuspensionIndexBar library (indexlib), which no registry
 * serves under these packages: an item of an indexed list, indexed by the first letter of its
 * target text. A Chinese first character gives its pinyin initial from GB2312's first level, whose
 * characters are in pinyin order (a table of where each initial starts); other characters give "#".
 */
package indexlib.IndexBar.bean;

import java.nio.charset.Charset;

/**
 * description：an item of an IndexBar / SuspensionDecoration list
 */
public abstract class BaseIndexPinyinBean {
    /** The first GB2312 character of each initial, in order, and the initials. */
    private static final String INITIAL_STARTS = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝";
    private static final String INITIALS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /** The last character of GB2312's first level. */
    private static final int LEVEL_ONE_END = 0xD7F9;

    /** The text whose first letter indexes the item. */
    public abstract String getTarget();

    /** The item's index: "A" to "Z", or "#". */
    public String getBaseIndexTag() {
        String target = getTarget();
        if (target == null || target.trim().isEmpty()) {
            return "#";
        }
        char first = target.trim().charAt(0);
        if (first < 128) {
            return Character.isLetter(first) ? String.valueOf(Character.toUpperCase(first)) : "#";
        }
        int code = gbCode(first);
        if (code < gbCode(INITIAL_STARTS.charAt(0)) || code > LEVEL_ONE_END) {
            return "#";
        }
        int i = INITIAL_STARTS.length() - 1;
        while (code < gbCode(INITIAL_STARTS.charAt(i))) {
            i--;
        }
        return String.valueOf(INITIALS.charAt(i));
    }

    /** The character's two-byte GB2312 code, or -1 when GB2312 has no such character. */
    private static int gbCode(char c) {
        byte[] bytes = String.valueOf(c).getBytes(Charset.forName("GB2312"));
        return bytes.length == 2 ? ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff) : -1;
    }
}
