package com.pelnevo.farmer;

import android.Manifest;
import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elmelix.hypermedia.dreambookplayer.FileSearchActivity;
import com.pelnevo.farmer.bean.UserBean;
import com.pelnevo.farmer.constant.Constant;
import com.pelnevo.farmer.utils.SPUtils;
import com.pelnevo.farmer.utils.UserUtils;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import server.FarmerServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support shared by the app's tests: the server replacement (one per run) that the app points
 * at, running the main looper until something has happened, and a new signed-in account.
 */
public class AppTest {
    private static FarmerServer server;
    private static int accounts;

    /** The server replacement on a free loopback port; the app's server settings point at it. */
    public static FarmerServer server() throws Exception {
        if (server == null) {
            server = FarmerServer.start(0);
        }
        Constant.BASE_URL = server.url();
        Constant.IP_URL = server.url();
        return server;
    }

    /** Runs the main looper, letting background requests finish, until done holds (10 s at most). */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the app download: storage permissions, free space on the device, and FileDownloader's download service (the app's
     * own process, see assets/filedownloader.properties) started as the system would start it.
     */
    public static void downloads() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(FileSearchActivity.root, 100000, 100000, 100000);
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 0);
    }

    /** Like waitFor, but the main looper's clock moves on too (FileDownloader delivers with a delay). */
    public static void waitPassing(BooleanSupplier done) {
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    /** Posts a JSON body to the server replacement as the app does and returns the reply's data. */
    public static String post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JsonObject reply = JsonParser.parseString(s.next()).getAsJsonObject();
            if (reply.get("code").getAsInt() != 200) {
                throw new IllegalStateException(reply.get("msg").getAsString());
            }
            return reply.get("data").getAsString();
        }
    }

    /**
     * Registers a new account by phone (userType 1, personal; 3, an organisation) with the code the
     * server "sent", logs in with it and keeps the token and the user as the login screens do.
     */
    public static UserBean signIn(int userType) throws Exception {
        String phone = String.format("139%08d", ++accounts + System.nanoTime() % 1000000 * 100);
        post("user/phoneVerification", "{\"phone\":\"" + phone + "\",\"areacode\":\"0086\"}");
        post("user/verification", "{\"account\":\"" + phone + "\",\"verifi\":\"" + server.state.codeSentTo(phone) + "\",\"type\":\"1\"}");
        post("user/register", "{\"phone\":\"" + phone + "\",\"type\":\"1\",\"password\":\"abc123\",\"userType\":\"" + userType
                + "\",\"email\":\"\",\"name\":\"" + phone + "\",\"school\":\"\"}");
        String data = post("user/login", "{\"user\":\"" + phone + "\",\"password\":\"abc123\",\"userType\":\"1\",\"type\":\"2\",\"accountType\":\""
                + (userType == 1 ? "0" : "1") + "\"}");
        JsonObject first = JsonParser.parseString(data).getAsJsonArray().get(0).getAsJsonObject();
        SPUtils.putString(RuntimeEnvironment.getApplication(), "sp_token", first.get("token").getAsString());
        UserBean user = new Gson().fromJson(first.get("user"), UserBean.class);
        UserUtils.getInstance().setUser(user);
        return user;
    }
}
