// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a hyperlink
// control element; the plain text of this stand-in holds none.
package org.geometerplus.zlibrary.text.view;

public class ZLTextHyperlinkControlElement extends ZLTextControlElement {
    public ZLTextHyperlinkControlElement(byte kind) {
        super(kind);
    }
}
