// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a word.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextWord extends ZLTextElement {
    public final String Text;
    public final int Length;

    public ZLTextWord(String text) {
        Text = text;
        Length = text.length();
    }
}
