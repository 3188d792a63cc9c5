// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): runs an action off
// the UI thread, then its follow-up on the UI thread.
package org.geometerplus.android.util;

import android.app.Activity;

public abstract class UIUtil {
    public interface Executor {
        void execute(Runnable action, Runnable uiPostAction);
    }

    /** The key names the wait message; this stand-in shows none. */
    public static Executor createExecutor(final Activity activity, final String key) {
        return new Executor() {
            @Override
            public void execute(final Runnable action, final Runnable uiPostAction) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        action.run();
                        if (uiPostAction != null) {
                            activity.runOnUiThread(uiPostAction);
                        }
                    }
                }).start();
            }
        };
    }
}
