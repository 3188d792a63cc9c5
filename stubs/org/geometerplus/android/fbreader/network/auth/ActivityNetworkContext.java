// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): sends a request
// over HTTP (a GET, or a POST of its form fields) and hands the reply's stream to it.
package org.geometerplus.android.fbreader.network.auth;

import android.app.Activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.geometerplus.zlibrary.core.network.ZLNetworkException;
import org.geometerplus.zlibrary.core.network.ZLNetworkRequest;

public class ActivityNetworkContext {
    private final Activity myActivity;

    public ActivityNetworkContext(Activity activity) {
        myActivity = activity;
    }

    /**
     * Blocks until the reply is handled, so it runs off the UI thread. A reply other than 2xx, or
     * a failed connection, throws ZLNetworkException; doAfter runs either way.
     */
    public void perform(ZLNetworkRequest request) throws ZLNetworkException {
        boolean success = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.URL).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (request.PostParameters != null) {
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> entry : request.PostParameters.entrySet()) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
            }
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new ZLNetworkException("HTTP " + code + ": " + request.URL);
            }
            try (InputStream in = connection.getInputStream()) {
                request.handleStream(in, connection.getContentLength());
            }
            success = true;
        } catch (IOException e) {
            throw new ZLNetworkException(e + ": " + request.URL);
        } finally {
            request.doAfter(success);
        }
    }
}
