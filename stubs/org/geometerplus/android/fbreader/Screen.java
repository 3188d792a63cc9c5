// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): the size of the
// reader's screen.
package org.geometerplus.android.fbreader;

import android.app.Activity;

class Screen {
    private final Activity myActivity;

    Screen(Activity activity) {
        myActivity = activity;
    }

    int getHeight() {
        return myActivity.getResources().getDisplayMetrics().heightPixels;
    }
}
