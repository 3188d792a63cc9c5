// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): the reader's
// application object, holding the actions run by id and the popup panels shown by id.
package org.geometerplus.zlibrary.core.application;

import java.util.HashMap;
import java.util.Map;

public abstract class ZLApplication {
    private static ZLApplication ourInstance;

    public static ZLApplication Instance() {
        return ourInstance;
    }

    private final Map<String, ZLAction> myIdToActionMap = new HashMap<>();
    private final Map<String, PopupPanel> myPopups = new HashMap<>();
    private PopupPanel myActivePopup;
    private Object myWindow;

    protected ZLApplication() {
        ourInstance = this;
    }

    /** The activity that shows this application. */
    public final void setWindow(Object window) {
        myWindow = window;
    }

    public final Object getWindow() {
        return myWindow;
    }

    public final void addAction(String actionId, ZLAction action) {
        myIdToActionMap.put(actionId, action);
    }

    /** Runs the action registered under the id when it is visible; an unknown id does nothing. */
    public final void runAction(String actionId, Object... params) {
        final ZLAction action = myIdToActionMap.get(actionId);
        if (action != null && action.isVisible()) {
            action.run(params);
        }
    }

    public final void showPopup(String id) {
        hideActivePopup();
        myActivePopup = myPopups.get(id);
        if (myActivePopup != null) {
            myActivePopup.show_();
        }
    }

    public final void hideActivePopup() {
        if (myActivePopup != null) {
            myActivePopup.hide_();
            myActivePopup = null;
        }
    }

    public static abstract class ZLAction {
        public boolean isVisible() {
            return true;
        }

        protected abstract void run(Object... params);
    }

    /** Registers itself under getId() with the application it is built for. */
    public static abstract class PopupPanel {
        protected PopupPanel(ZLApplication application) {
            application.myPopups.put(getId(), this);
        }

        public abstract String getId();

        protected abstract void update();

        protected abstract void show_();

        protected abstract void hide_();
    }
}
