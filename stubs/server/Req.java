package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：一次请求：请求体（JSON、表单或 multipart）、查询参数、请求者（token）、分页和 JSON 小工具
 */
public class Req {

    /** A refusal: the reply carries msg with a code other than 200. */
    public static class Fail extends RuntimeException {
        public Fail(String msg) {
            super(msg);
        }
    }

    static final Gson GSON = new Gson();

    final State st;
    final HttpExchange ex;
    final JsonObject body = new JsonObject();
    /** Uploaded files of a multipart body, by field name: the file name and its bytes. */
    final Map<String, Object[]> files = new HashMap<>();
    /** This server's address as the asker reaches it, ending in "/". */
    final String base;

    Req(State st, HttpExchange ex, byte[] raw) {
        this.st = st;
        this.ex = ex;
        String host = ex.getRequestHeaders().getFirst("Host");
        this.base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/";
        form(ex.getRequestURI().getRawQuery());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(raw, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/")) {
            multipart(raw, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (text.trim().startsWith("{")) {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            json.entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
        } else {
            form(text);
        }
    }

    private void form(String text) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                body.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private void multipart(byte[] raw, String boundary) {
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                files.put(name, new Object[]{fileName, content.getBytes(StandardCharsets.ISO_8859_1)});
            } else if (name != null) {
                body.addProperty(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        int at = head.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = head.indexOf(";" + key + "=\"");
        }
        return at < 0 ? null : head.substring(at + key.length() + 3, head.indexOf('"', at + key.length() + 3));
    }

    // ---- values sent ----

    String str(String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    int num(String key, int def) {
        return (int) dbl(key, def);
    }

    double dbl(String key, double def) {
        try {
            return Double.parseDouble(str(key));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** A comma-joined list of ids, without the empty ones. */
    List<String> ids(String key) {
        List<String> list = new ArrayList<>();
        for (String s : str(key).split(",")) {
            if (!s.trim().isEmpty()) {
                list.add(s.trim());
            }
        }
        return list;
    }

    /** The value, or a refusal naming what is missing. */
    String need(String key, String what) {
        String v = str(key);
        if (v.isEmpty()) {
            throw new Fail("请输入" + what);
        }
        return v;
    }

    // ---- the asker ----

    /** The asker from the token that ParamsUtils adds, or null when none is signed in. */
    State.User userOrNull() {
        State.Token t = st.tokens.get(str("token"));
        if (t == null || System.currentTimeMillis() - t.created > State.TOKEN_LIFE) {
            return null;
        }
        return st.users.get(t.userId);
    }

    State.User user() {
        State.User u = userOrNull();
        if (u == null) {
            throw new Fail(str("token").isEmpty() ? "请先登录" : "TOKEN已过期");
        }
        return u;
    }

    // ---- paging, times, JSON ----

    /** A page of the list: "page" is an item offset (offset true) or a page index; "length" 0 is all. */
    <T> List<T> page(List<T> all, boolean offset) {
        int length = num("length", 10);
        if (length <= 0) {
            return all;
        }
        int from = offset ? num("page", 0) : num("page", 0) * length;
        return new ArrayList<>(all.subList(Math.min(Math.max(from, 0), all.size()), Math.min(Math.max(from, 0) + length, all.size())));
    }

    /** Any date-time text as the app writes it ("2024-3-5.00:00:00", "yyyy-MM-dd-HH:mm:ss"), or def. */
    static long millis(String text, long def) {
        String[] p = text == null ? new String[0] : text.trim().split("\\D+");
        if (p.length < 3 || p[0].isEmpty()) {
            return def;
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        int[] v = new int[6];
        for (int i = 0; i < 6 && i < p.length; i++) {
            v[i] = Integer.parseInt(p[i]);
        }
        c.set(v[0], v[1] - 1, v[2], v[3], v[4], v[5]);
        return c.getTimeInMillis();
    }

    /** A JSON object from keys and values, in order. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static JsonArray arr(JsonElement one) {
        JsonArray a = new JsonArray();
        a.add(one);
        return a;
    }
}
