// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): one paragraph of
// a text model, as its elements: words with a space between each two.
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

public class ZLTextParagraphCursor {
    public final ZLTextModel Model;
    public final int Index;

    public ZLTextParagraphCursor(ZLTextModel model, int index) {
        Model = model;
        Index = index;
    }

    public ArrayList<ZLTextElement> getMyElements() {
        final ArrayList<ZLTextElement> elements = new ArrayList<>();
        for (String word : Model.getParagraphText(Index).split(" ")) {
            if (!elements.isEmpty()) {
                elements.add(ZLTextElement.HSpace);
            }
            elements.add(new ZLTextWord(word));
        }
        return elements;
    }
}
