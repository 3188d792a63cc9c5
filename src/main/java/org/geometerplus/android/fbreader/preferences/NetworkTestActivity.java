/*
 * A test screen whose button handler sends a bookmark-save POST through an activity-bound network
 * context and logs the JSON reply. Each of the three request builders wraps building the request
 * and calling myNetworkContext.perform in a Runnable, which it hands to an executor from
 * UIUtil.createExecutor. get parses a raw GET stream itself. post and post1 rely on JsonRequest to
 * parse the response and pass the result to processResponse.
 */
package org.geometerplus.android.fbreader.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

import org.geometerplus.android.fbreader.network.auth.ActivityNetworkContext;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.zlibrary.core.network.JsonRequest;
import org.geometerplus.zlibrary.core.network.NetworkUrl;
import org.geometerplus.zlibrary.core.network.ZLNetworkException;
import org.geometerplus.zlibrary.core.network.ZLNetworkRequest;
import org.geometerplus.zlibrary.ui.android.R;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONValue;

public class NetworkTestActivity extends Activity {
    /**
     * Bound to this activity and shared by all three request builders; every request goes through
     * its perform method.
     */
    private final ActivityNetworkContext myNetworkContext = new ActivityNetworkContext(this);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_test);
    }
    /**
     * The public void method(View) signature is the form Android requires for click handlers
     * declared in a layout's onClick attribute.
     */
    public void onNetwork(View view) {
         // Sends the bookmark-save request built in post1.
         post1();
    }

    private void get() {
        // A new executor labelled "tryConnect" is created on each call, and null is passed for the
        // runAfter callback.
        UIUtil.createExecutor(NetworkTestActivity.this, "tryConnect").execute(new Runnable() {
            public void run() {
                try {
                    ZLNetworkRequest.Get request = new ZLNetworkRequest.Get("http://ip.taobao.com/service/getIpInfo.php?ip=203.0.113.33") {
                        @Override
                        public void handleStream(InputStream inputStream, int contentLength) throws IOException, ZLNetworkException {
                            // json-simple parses a JSON object into a Map, so this cast holds only
                            // when the body's top level is an object.
                            Map<String, Object> map = (Map<String, Object>) JSONValue.parse(new InputStreamReader(inputStream));
                            // The Map is wrapped in an org.json JSONObject so that getJSONObject
                            // can be used below.
                            final JSONObject response = new JSONObject(map);
                            Log.d("NetTest", "response=" + response.toString());
                            // getJSONObject throws JSONException when "data" is absent or not an
                            // object; catching it here keeps handleStream from failing after the
                            // whole response has been logged.
                            try{
                                Log.d("NetTest", "response=" + response.getJSONObject("data").toString());

                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    };
                    myNetworkContext.perform(request);
                } catch (ZLNetworkException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {

                        }
                    });
                }
            }
        }, null /*runAfter*/);
    }
    private void post() {
        UIUtil.createExecutor(NetworkTestActivity.this, "tryConnect").execute(new Runnable() {
            public void run() {
                try {
                    JsonRequest request = new JsonRequest("http://www.api.example:8080/app-api/v1/login/update") {
                        @Override
                        public void processResponse(Object response) {
                            // JsonRequest passes the parsed body as an Object; the cast assumes a
                            // top-level JSON object.
                            Map<String, Object> map = (Map<String, Object>)response;
                            Log.d("NetTest", "response=" + new JSONObject(map).toString());
                        }

                    };
                    // Parameters must be added before perform is called, because perform is what
                    // sends them.
                    request.addPostParameter("platform","android");
                    request.addPostParameter("version","1.0.0");
                    request.addPostParameter("timestamp","1462546516248");
                    request.addPostParameter("phone","15500000000");
                    request.addPostParameter("smscode","1234");
                    myNetworkContext.perform(request);
                } catch (ZLNetworkException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {

                        }
                    });
                }
            }
        }, null /*runAfter*/);
    }
    private void post1() {
        UIUtil.createExecutor(NetworkTestActivity.this, "tryConnect").execute(new Runnable() {
            public void run() {
                try {
                    // The target is built from the server base URL in NetworkUrl when that class
                    // is initialised.
                    JsonRequest request = new JsonRequest(NetworkUrl.BOOKMARK_SAVE_URL) {
                        @Override
                        public void processResponse(Object response) {
                            Map<String, Object> map = (Map<String, Object>)response;
                            Log.d("NetTest", "response=" + new JSONObject(map).toString());
                        }
                        @Override
                        public void doAfter(boolean success) {
                            Log.d("NetTest", "success=" + success);
                        }
                    };
                    // All values are strings: user and book ids, chapter index, start and end
                    // offsets within the chapter, summary text and platform.
                    request.addPostParameter("userId","7");
                    request.addPostParameter("bookId","7");
                    request.addPostParameter("chapterIndex","1");
                    request.addPostParameter("startchapteroffset","4");
                    request.addPostParameter("endchapteroffset","23");
                    request.addPostParameter("summaryContent","1.0.0");
                    request.addPostParameter("platform","Android");
                    myNetworkContext.perform(request);
                } catch (ZLNetworkException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {

                        }
                    });
                }
            }
        }, null /*runAfter*/);
    }
}
