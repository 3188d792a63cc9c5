// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): an action of the
// reader, run by id through FBReaderApp.runAction.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

abstract class FBAndroidAction extends ZLApplication.ZLAction {
    protected final FBReader BaseActivity;
    protected final FBReaderApp Reader;

    FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
        BaseActivity = baseActivity;
        Reader = fbreader;
    }
}
