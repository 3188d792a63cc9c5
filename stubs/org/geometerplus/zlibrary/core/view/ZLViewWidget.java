// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): the widget that
// shows the text view's current page.
package org.geometerplus.zlibrary.core.view;

public interface ZLViewWidget {
    void reset();

    void repaint();
}
