// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a popup panel
// whose window, a SimpleLinearLayoutPopupWindow, is built into the reader's root layout when the
// panel is shown.
package org.geometerplus.android.fbreader;

import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

abstract class PopupPanelLinearlayout extends ZLApplication.PopupPanel {
    protected final FBReaderApp Application;
    protected SimpleLinearLayoutPopupWindow myWindow;

    PopupPanelLinearlayout(FBReaderApp application) {
        super(application);
        Application = application;
    }

    public abstract void createControlPanel(FBReader activity, RelativeLayout root);

    @Override
    protected void show_() {
        final FBReader activity = (FBReader) Application.getWindow();
        createControlPanel(activity, activity.getRoot());
        myWindow.show();
        update();
    }

    @Override
    protected void hide_() {
        if (myWindow != null) {
            myWindow.hide();
        }
    }
}
