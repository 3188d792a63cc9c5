// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a request that
// ActivityNetworkContext.perform sends, handing the reply's stream to handleStream.
package org.geometerplus.zlibrary.core.network;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ZLNetworkRequest {
    public final String URL;
    /** The form fields of a POST; null for a GET. */
    public final Map<String, String> PostParameters;

    protected ZLNetworkRequest(String url, boolean post) {
        URL = url;
        PostParameters = post ? new LinkedHashMap<String, String>() : null;
    }

    public abstract void handleStream(InputStream inputStream, int length) throws IOException, ZLNetworkException;

    /** Called after every perform, with whether the reply was handled. */
    public void doAfter(boolean success) {
    }

    public static abstract class Get extends ZLNetworkRequest {
        public Get(String url) {
            super(url, false);
        }
    }
}
