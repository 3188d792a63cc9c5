// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a control
// element; the plain text of this stand-in holds none.
package org.geometerplus.zlibrary.text.view;

public class ZLTextControlElement extends ZLTextElement {
    public final byte Kind;

    public ZLTextControlElement(byte kind) {
        Kind = kind;
    }
}
