// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a bookmark or a
// note, with the chapter position and server id (guid) that the app syncs.
package org.geometerplus.fbreader.book;

public class Bookmark {
    private long myId;
    public final long BookId;
    private String myText;
    private final String myOriginalText;
    public final int StartParagraph;

    private String myType;
    private int myGuid;
    private String myChapterName;
    private int myIsDelete;
    private int myChapterIndex;
    private int myChapterStartOffset;
    private int myChapterEndOffset;

    /** An id of -1 is a bookmark not saved yet. Of the position, only the start paragraph is kept. */
    public Bookmark(long id, String uid, String versionUid, long bookId, String title, String text, String originalText,
                    long created, Long modified, Long accessed, String modelId,
                    int startPara, int startElem, int startChar, int endPara, int endElem, int endChar,
                    boolean visible, int styleId) {
        myId = id;
        BookId = bookId;
        myText = text;
        myOriginalText = originalText;
        StartParagraph = startPara;
    }

    public long getId() {
        return myId;
    }

    public void setId(long id) {
        myId = id;
    }

    public String getText() {
        return myText;
    }

    public void setText(String text) {
        myText = text;
    }

    public String getOriginalText() {
        return myOriginalText;
    }

    /** "1" for a bookmark; a note has none. */
    public String getType() {
        return myType;
    }

    public void setType(String type) {
        myType = type;
    }

    public int getGuid() {
        return myGuid;
    }

    public void setGuid(int guid) {
        myGuid = guid;
    }

    public String getChapterName() {
        return myChapterName;
    }

    public void setChapterName(String chapterName) {
        myChapterName = chapterName;
    }

    public int getIsDelete() {
        return myIsDelete;
    }

    public void setIsDelete(int isDelete) {
        myIsDelete = isDelete;
    }

    public int getChapterIndex() {
        return myChapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        myChapterIndex = chapterIndex;
    }

    public int getChapterStartOffset() {
        return myChapterStartOffset;
    }

    public void setChapterStartOffset(int offset) {
        myChapterStartOffset = offset;
    }

    public int getChapterEndOffset() {
        return myChapterEndOffset;
    }

    public void setChapterEndOffset(int offset) {
        myChapterEndOffset = offset;
    }
}
