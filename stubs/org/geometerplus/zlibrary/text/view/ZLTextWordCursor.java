// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a position in the
// text, a paragraph and an element in it.
package org.geometerplus.zlibrary.text.view;

public class ZLTextWordCursor {
    public final int ParagraphIndex;
    public final int ElementIndex;

    public ZLTextWordCursor(int paragraphIndex, int elementIndex) {
        ParagraphIndex = paragraphIndex;
        ElementIndex = elementIndex;
    }

    public ZLTextWordCursor(ZLTextWordCursor cursor) {
        this(cursor.ParagraphIndex, cursor.ElementIndex);
    }
}
