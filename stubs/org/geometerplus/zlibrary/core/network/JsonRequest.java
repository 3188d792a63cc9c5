// Stand-in for the e-book engine (FBReader, a renderer that is not rebuilt here): a form POST whose
// JSON reply is parsed with json-simple and handed to processResponse (a Map for an object).
package org.geometerplus.zlibrary.core.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.simple.JSONValue;

public abstract class JsonRequest extends ZLNetworkRequest {
    public JsonRequest(String url) {
        super(url, true);
    }

    public void addPostParameter(String name, String value) {
        PostParameters.put(name, value);
    }

    @Override
    public void handleStream(InputStream inputStream, int length) throws IOException {
        processResponse(JSONValue.parse(new InputStreamReader(inputStream, "UTF-8")));
    }

    public abstract void processResponse(Object response);
}
