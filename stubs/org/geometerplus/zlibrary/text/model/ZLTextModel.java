// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a book's text.
package org.geometerplus.zlibrary.text.model;

public interface ZLTextModel {
    int getParagraphsNumber();

    /** The paragraph's text, its words joined by single spaces. */
    String getParagraphText(int index);
}
