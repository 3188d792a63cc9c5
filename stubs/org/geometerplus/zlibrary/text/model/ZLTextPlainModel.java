// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a text held as a
// list of plain paragraphs.
package org.geometerplus.zlibrary.text.model;

import java.util.List;

public class ZLTextPlainModel implements ZLTextModel {
    private final List<String> myParagraphs;

    public ZLTextPlainModel(List<String> paragraphs) {
        myParagraphs = paragraphs;
    }

    @Override
    public int getParagraphsNumber() {
        return myParagraphs.size();
    }

    @Override
    public String getParagraphText(int index) {
        return myParagraphs.get(index);
    }
}
