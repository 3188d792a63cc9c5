/*
 * Stand-in for the app's backend, which can't be had: a small working replacement server.
 * It answers every endpoint of api/HttpService (accounts, catalogue, shelf, cart, reading,
 * orders and coins, friends, messages, organisations, tasks, coupons) in the reply shape
 * {"code":200,"msg":"成功","data":"<JSON text>"}, the reader's bookmark and note sync
 * (/mobile/userBookMark/*, /mobile/userNote/*), the book and resource files it serves for
 * download (/files/...), the IP/city lookup BaseActivity makes ("cityjson?ie=utf-8") and the
 * WeChat sign-in calls of api/WeChatService (/sns/oauth2/access_token, /sns/userinfo).
 * Its state lives in memory, seeded at start from stubs/server/seed.json; every answer is
 * computed from that state and what was sent. SMS and e-mail are outside services: a code or
 * password "sent" is written to stdout (and State.outbox). Alipay and WeChat Pay are billing
 * services: orders paid through them stay unpaid; only the coin balance pays here.
 * Start: java server.FarmerServer [port] (or -Dfarmer.port), on 127.0.0.1; port 0 takes a free one.
 */
package server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * description：替代服务端：路由、应答格式、启动
 */
public class FarmerServer {

    /** One endpoint: it returns the data (JSON or plain text) or throws Req.Fail. */
    public interface Api {
        Object handle(Req r);
    }

    public final State state;
    private final HttpServer http;
    private final Map<String, Api> routes = new HashMap<>();

    public FarmerServer(State state, int port) throws IOException {
        this.state = state;
        Accounts.register(routes);
        Catalogue.register(routes);
        Shelf.register(routes);
        Orders.register(routes);
        Social.register(routes);
        Organization.register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts a server on 127.0.0.1 with the seed at its usual place; port 0 takes a free port. */
    public static FarmerServer start(int port) throws Exception {
        FarmerServer server = new FarmerServer(State.load(null), port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The address the app's setting farmer.server takes, ending in "/". */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("farmer.port", "8866"));
        FarmerServer server = start(port);
        System.out.println("Farmer server listening on " + server.url());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            byte[] raw = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            synchronized (state) {
                Req r = new Req(state, ex, raw);
                if (path.startsWith("files/")) {
                    Files.serve(r, path.substring(6));
                } else if (path.startsWith("share/")) {
                    send(ex, 200, "text/html; charset=utf-8", Catalogue.sharePage(r, path.substring(6)));
                } else if (path.equals("cityjson")) {
                    send(ex, 200, "application/javascript; charset=utf-8", Outside.city(r));
                } else if (path.startsWith("sns/")) {
                    send(ex, 200, "application/json; charset=utf-8", Outside.sns(r, path.substring(4)));
                } else if (path.startsWith("mobile/")) {
                    send(ex, 200, "application/json; charset=utf-8", Sync.handle(r, path.substring(7)));
                } else {
                    api(r, path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private void api(Req r, String path) throws IOException {
        Api api = routes.get(path);
        String reply;
        try {
            if (api == null) {
                throw new Req.Fail("接口不存在: " + path);
            }
            Object data = api.handle(r);
            String text = data == null ? "" : data instanceof JsonElement ? data.toString() : String.valueOf(data);
            reply = Req.obj("code", 200, "msg", "成功", "data", text).toString();
        } catch (Req.Fail f) {
            reply = Req.obj("code", 400, "msg", f.getMessage(), "data", "").toString();
        }
        send(r.ex, 200, "application/json; charset=utf-8", reply);
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }
}
