// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): the book's text
// view.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.text.view.ZLTextParagraphCursor;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public class FBView extends ZLTextView {
    public ZLTextParagraphCursor cursor(int index) {
        return new ZLTextParagraphCursor(getModel(), index);
    }
}
