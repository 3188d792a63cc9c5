package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * description：阅读器书签与笔记同步（NetworkUtil 的 /mobile/userBookMark/* 与 /mobile/userNote/*）：
 * 表单参数进，普通 JSON 出（addList、updateList、deleteList 或 id）
 */
public class Sync {

    static String handle(Req r, String path) {
        boolean note = path.startsWith("userNote/");
        String action = path.substring(path.indexOf('/') + 1);
        int userId = r.num("userId", 0);
        String bookId = r.str("bookId");
        JsonObject out = new JsonObject();
        if (action.equals("synchronous")) {
            sync(r, userId, bookId, note, out);
        } else if (action.equals("save")) {
            out.addProperty("id", save(r, userId, bookId, note).id);
        } else if (action.equals("delete")) {
            r.st.marks.removeIf(m -> m.userId == userId && m.bookId.equals(bookId) && m.note == note && String.valueOf(m.id).equals(r.str("guid")));
            out.addProperty("id", r.num("guid", 0));
        } else {
            throw new Req.Fail("接口不存在: " + path);
        }
        return out.toString();
    }

    static JsonObject json(State.Mark m) {
        return Req.obj("id", m.id, "chapterName", m.chapterName, "is_delete", 0, "chapter_index", m.chapterIndex,
                "startChapterOffset", m.start, "endChapterOffset", m.end, "summary_content", m.summary,
                "note_content", m.noteContent, "platform", m.platform);
    }

    static State.Mark save(Req r, int userId, String bookId, boolean note) {
        for (State.Mark m : r.st.marks) {
            if (note && m.note && m.userId == userId && m.bookId.equals(bookId) && String.valueOf(m.id).equals(r.str("id"))) {
                m.noteContent = r.str("noteContent");
                return m;
            }
        }
        if (note && !r.str("id").isEmpty()) {
            throw new Req.Fail("笔记不存在: " + r.str("id"));
        }
        State.Mark m = new State.Mark();
        m.id = r.st.id();
        m.userId = userId;
        m.bookId = bookId;
        m.note = note;
        m.chapterName = r.str("chapterName");
        m.chapterIndex = r.num("chapterIndex", 0);
        m.start = r.num("startchapteroffset", 0);
        m.end = r.num("endchapteroffset", 0);
        m.summary = r.str("summaryContent");
        m.noteContent = r.str("noteContent");
        m.platform = r.str("platform");
        r.st.marks.add(m);
        return m;
    }

    /**
     * The reader's list (cList) against the server's: new local entries (guid 0) are stored and
     * sent back with their ids, entries deleted locally go, entries gone here are deleted there,
     * and what the reader lacks (or holds in an older note text) is sent to it. The reader's note
     * list holds its bookmarks too: an id held here as a bookmark is left out of the note sync.
     */
    static void sync(Req r, int userId, String bookId, boolean note, JsonObject out) {
        JsonArray add = new JsonArray(), update = new JsonArray(), delete = new JsonArray();
        Set<Integer> known = new HashSet<>();
        List<State.Mark> made = new ArrayList<>();
        String text = r.str("cList");
        for (JsonElement e : text.isEmpty() ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            int guid = c.get("guid").getAsInt();
            if (note && r.st.marks.stream().anyMatch(x -> x.id == guid && !x.note)) {
                continue;
            }
            State.Mark m = r.st.marks.stream().filter(x -> x.id == guid && x.userId == userId && x.bookId.equals(bookId) && x.note == note)
                    .findFirst().orElse(null);
            boolean deleted = c.has("is_delete") && c.get("is_delete").getAsInt() == 1;
            if (guid == 0 && !deleted) {
                m = new State.Mark();
                m.id = r.st.id();
                m.userId = userId;
                m.bookId = bookId;
                m.note = note;
                m.chapterName = value(c, "chapterName");
                m.chapterIndex = c.get("chapter_index").getAsInt();
                m.start = c.get("startChapterOffset").getAsInt();
                m.end = c.get("endChapterOffset").getAsInt();
                m.summary = value(c, "summary_content");
                m.noteContent = value(c, "note_content");
                m.platform = value(c, "platform");
                r.st.marks.add(m);
                made.add(m);
                add.add(json(m));
            } else if (guid != 0 && (deleted || m == null)) {
                r.st.marks.remove(m);
                delete.add(Req.obj("id", guid));
            } else if (m != null) {
                known.add(guid);
                if (note && !m.noteContent.equals(value(c, "note_content"))) {
                    update.add(json(m));
                }
            }
        }
        for (State.Mark m : r.st.marks) {
            if (m.userId == userId && m.bookId.equals(bookId) && m.note == note && !known.contains(m.id) && !made.contains(m)) {
                add.add(json(m));
            }
        }
        out.add("addList", add);
        if (note) {
            out.add("updateList", update);
        }
        out.add("deleteList", delete);
    }

    static String value(JsonObject c, String key) {
        return c.has(key) && !c.get(key).isJsonNull() ? c.get(key).getAsString() : "";
    }
}
