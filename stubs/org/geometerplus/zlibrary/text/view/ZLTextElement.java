// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): an element of a
// paragraph (a word, a space or a control).
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextElement {
    public static final ZLTextElement HSpace = new ZLTextElement() {};
    public static final ZLTextElement NBSpace = new ZLTextElement() {};
    public static final ZLTextElement StyleClose = new ZLTextElement() {};
}
