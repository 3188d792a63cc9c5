// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): its tree of UI
// texts, holding the keys the app's files look up.
package org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;
import java.util.Map;

public class ZLResource {
    private static final Map<String, String> VALUES = new HashMap<>();

    static {
        VALUES.put("mainMenuPopup/seekbar", "阅读进度");
        VALUES.put("mainMenuPopup/catalogNote", "目录");
        VALUES.put("mainMenuPopup/bookpop_bookmark", "书签");
        VALUES.put("mainMenuPopup/display", "日间/夜间");
        VALUES.put("mainMenuPopup/option", "跳转");
        VALUES.put("mainMenuPopup/search", "搜索");
        VALUES.put("mainMenuPopup/back", "返回");
    }

    private final String myKey;

    private ZLResource(String key) {
        myKey = key;
    }

    public static ZLResource resource(String key) {
        return new ZLResource(key);
    }

    public ZLResource getResource(String key) {
        return new ZLResource(myKey + "/" + key);
    }

    /** "????????" for a key that has no text. */
    public String getValue() {
        String value = VALUES.get(myKey);
        return value != null ? value : "????????";
    }
}
