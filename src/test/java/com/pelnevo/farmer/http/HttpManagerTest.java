/*
 * Tests HttpManager through CityListApi against a JDK HttpServer on a loopback port. setUp points
 * Constant.BASE_URL at that server, stores a token in preferences and builds an
 * RxAppCompatActivity host. The server's handler records the path and body of the last request and
 * replies with whatever reply a test set beforehand. call pumps the main looper until onNext or
 * onError sets result, up to ten seconds. The third test calls RetrofitUtil.writeCache directly,
 * with no server.
 */
package com.pelnevo.farmer.http;

import android.app.Application;
import android.os.Looper;

import com.pelnevo.farmer.api.CityListApi;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.http.download.DownInfo;
import com.pelnevo.farmer.http.listener.HttpOnNextListener;
import com.pelnevo.farmer.http.utils.RetrofitUtil;
import com.pelnevo.farmer.utils.AppUtils;
import com.pelnevo.farmer.utils.SPUtils;
import com.sun.net.httpserver.HttpServer;
import com.trello.rxlifecycle.components.support.RxAppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import okio.Buffer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The http layer through CityListApi against a server on loopback, and the download writer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpManagerTest {
    private HttpServer server;
    private String reply;
    /**
     * requestPath and requestBody are written on the server's thread and read by the test after
     * call returns.
     */
    private String requestPath;
    private String requestBody;
    private RxAppCompatActivity activity;
    /**
     * Stays null until a callback runs: it then holds a String from onNext or a Throwable from
     * onError.
     */
    private Object result;

    /** RxAppCompatActivity is abstract. */
    public static class HostActivity extends RxAppCompatActivity {
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building the base url.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requestPath = exchange.getRequestURI().getPath();
            requestBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The body length is known, so the reply is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        // BASE_URL is static and is set again for each test's new port. The trailing slash lets
        // relative paths such as user/selectCity follow it.
        Constant.BASE_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Application app = RuntimeEnvironment.getApplication();
        AppUtils.init(app);
        // The http layer is expected to add this token to the request body, as the success test
        // asserts.
        SPUtils.putString(app, "sp_token", "tok-1");
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class);
        // The theme is set before setup because AppCompat activities need a Theme.AppCompat to
        // create their views.
        controller.get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        activity = controller.setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void successReachesOnNextWithTheDataAndSendsTheToken() throws Exception {
        // The data field is itself a JSON string holding an escaped array. onNext receives that
        // string as it stands, without parsing it.
        reply = "{\"code\":200,\"msg\":\"成功\",\"data\":\"[{\\\"name\\\":\\\"北京\\\"}]\"}";
        Map<String, Object> params = new HashMap<>();
        params.put("countryId", "1");
        call(params);
        assertEquals("[{\"name\":\"北京\"}]", result);
        assertEquals("/user/selectCity", requestPath);
        // The token and the caller's params travel as fields of one JSON body.
        assertTrue(requestBody, requestBody.contains("\"token\":\"tok-1\""));
        assertTrue(requestBody, requestBody.contains("\"countryId\":\"1\""));
    }

    @Test
    public void failureReachesOnErrorWithTheServersMessage() throws Exception {
        // A code other than 200 reaches onError, with the server's msg as the exception message.
        reply = "{\"code\":401,\"msg\":\"TOKEN已过期\",\"data\":null}";
        call(null);
        assertTrue(String.valueOf(result), result instanceof Throwable);
        assertEquals("TOKEN已过期", ((Throwable) result).getMessage());
    }

    @Test
    public void aDownloadOfUnknownLengthIsWrittenWhole() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "down/book.epub");
        byte[] bytes = "chunked body".getBytes(StandardCharsets.UTF_8);
        // A content length of -1 means the length is unknown, as with a chunked reply. The writer
        // has to copy to the end of the stream rather than count bytes.
        RetrofitUtil.writeCache(ResponseBody.create(null, -1, new Buffer().write(bytes)), file, new DownInfo());
        assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
    }

    private void call(Map<String, Object> params) throws InterruptedException {
        HttpManager.getInstance().doHttpDeal(new CityListApi(new HttpOnNextListener<String>() {
            @Override
            public void onNext(String s) {
                result = s;
            }

            @Override
            public void onError(Throwable e) {
                result = e;
            }
        }, activity, params));
        // If no callback runs within ten seconds, result stays null and the test's assertions
        // fail.
        long deadline = System.currentTimeMillis() + 10000;
        while (result == null && System.currentTimeMillis() < deadline) {
            // Idling the main looper runs callbacks posted to the main thread. The short sleep
            // gives the network threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
