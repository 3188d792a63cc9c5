// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a failed request.
package org.geometerplus.zlibrary.core.network;

public class ZLNetworkException extends Exception {
    public ZLNetworkException(String message) {
        super(message);
    }
}
