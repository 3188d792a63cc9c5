// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): its Application
// base, which the app's MyApplacation extends. The stand-in needs no set-up.
package org.geometerplus.android.fbreader;

import android.app.Application;

public class FBReaderApplication extends Application {
}
