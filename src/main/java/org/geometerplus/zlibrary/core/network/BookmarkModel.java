/*
 * Holds a list of bookmark or note records and turns each record into JSON text by string
 * concatenation. BookmarkModel only wraps the list. DataBean carries the fields through getters
 * and setters. Its two serializers write keys in a fixed order and pass chapterName,
 * summary_content and note_content through esc.
 */
package org.geometerplus.zlibrary.core.network;

import java.util.List;

public class BookmarkModel {
    /**
     * Stays null until setData is called.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * The field names match the JSON keys that the serializers write, including the mix of
     * snake_case and camelCase.
     */
    public static class DataBean {
        private int guid;
        private String summary_content;
        private int endChapterOffset;
        private String chapterName;
        private String note_content;
        private String platform;
        private int is_delete;
        private int chapter_index;
        private int startChapterOffset;

        private static String esc(String s) {
            if (s == null) return "null";
            StringBuilder sb = new StringBuilder();
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            return sb.toString();
        }

        /**
         * Int fields are written unquoted and strings are quoted. For example, guid 3 with
         * chapterName Ch"1 starts {"guid": 3,"chapterName":"Ch\"1",. note_content is left out.
         */
        public String bookmarkToString(){
            String json = "{\"guid\": "+this.guid + "," +
                    "\"chapterName\":\"" +esc(this.chapterName) + "\"," +
                    "\"is_delete\":" +this.is_delete + "," +
                    "\"chapter_index\":" +this.chapter_index + "," +
                    "\"startChapterOffset\":" +this.startChapterOffset + "," +
                    "\"endChapterOffset\":" +this.endChapterOffset + "," +
                    "\"summary_content\":\"" +esc(this.summary_content) + "\"," +
                    "\"platform\":\"" +this.platform + "\"" +
                    "}";
            return json;
        }
        /**
         * Same layout as bookmarkToString, plus note_content, which is escaped and placed between
         * summary_content and platform.
         */
        public String userNoteToString(){
            String json = "{\"guid\": "+this.guid + "," +
                    "\"chapterName\":\"" +esc(this.chapterName) + "\"," +
                    "\"is_delete\":" +this.is_delete + "," +
                    "\"chapter_index\":" +this.chapter_index + "," +
                    "\"startChapterOffset\":" +this.startChapterOffset + "," +
                    "\"endChapterOffset\":" +this.endChapterOffset + "," +
                    "\"summary_content\":\"" +esc(this.summary_content) + "\"," +
                    "\"note_content\":\"" +esc(this.note_content) + "\"," +
                    "\"platform\":\"" +this.platform + "\"" +
                    "}";
            return json;
        }
        public String getChapterName() {
            return chapterName;
        }

        public void setChapterName(String chapterName) {
            this.chapterName = chapterName;
        }

        public String getNote_content() {
            return note_content;
        }

        public void setNote_content(String note_content) {
            this.note_content = note_content;
        }

        public int getIs_delete() {
            return is_delete;
        }

        public void setIs_delete(int is_delete) {
            this.is_delete = is_delete;
        }

        public int getGuid() {
            return guid;
        }

        public void setGuid(int guid) {
            this.guid = guid;
        }

        public int getChapter_index() {
            return chapter_index;
        }

        public void setChapter_index(int chapter_index) {
            this.chapter_index = chapter_index;
        }

        public int getStartChapterOffset() {
            return startChapterOffset;
        }

        public void setStartChapterOffset(int startChapterOffset) {
            this.startChapterOffset = startChapterOffset;
        }

        public int getEndChapterOffset() {
            return endChapterOffset;
        }

        public void setEndChapterOffset(int endChapterOffset) {
            this.endChapterOffset = endChapterOffset;
        }

        public String getSummary_content() {
            return summary_content;
        }

        public void setSummary_content(String summary_content) {
            this.summary_content = summary_content;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }
    }
}
