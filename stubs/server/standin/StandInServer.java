package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the school platform's servers (area config, API, SSO, TMS, upload, CMS), in memory and
 * seeded from stubs/server/seed.json (or the file named by -Dstandin.seed, or /seed.json on the class
 * path). Runs are pointed at it with http.proxyHost/http.proxyPort, so placeholder hosts
 * (config.example, cms.example) reach it too: requests are matched on the path only.
 *
 * Seeded users (user_name / plain password): t_zhang / zhang123 (teacher, 张老师), p_wang / wang123
 * (parent of 王小明, S1001), p_li / li123 (parent of 李小红, S1002); all in class 三年级一班, group 501.
 * The student 王小明 has his own account: S1001 / ming123 (its user id is the student account).
 *
 * Push: frames for a user are queued in Store.outbox and handed to Api.Push; PushServer serves them on
 * ws://127.0.0.1:80/notification/listenWebSocket (the app appends ":80" to the area config's lp_url).
 */
public class StandInServer {

    public static class Part {
        public String name, filename;
        public byte[] data;
    }

    public static class Req {
        public String method, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final List<Part> files = new ArrayList<>();

        public String p(String name) {
            return params.get(name);
        }

        public int i(String name) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return 0;
            }
        }

        /** the JSON object the SSO calls carry in their one "data" parameter */
        public JsonObject data() {
            return params.get("data") == null ? new JsonObject() : Api.parseObject(params.get("data"));
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Api api;
    private final PushServer pushServer;

    private StandInServer(int port, Store store) throws IOException, InterruptedException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        api = new Api(store, "http://127.0.0.1:" + http.getAddress().getPort());
        http.createContext("/", this::serve);
        http.setExecutor(executor);
        http.start();
        // the app connects to lp_url + ":80"; when another stand-in on this machine holds 127.0.0.1:80,
        // the next loopback address is taken
        PushServer push = null;
        for (int i = 1; push == null && i < 10; i++) {
            push = new PushServer(api, new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, (byte) i}), 80));
            push = push.startAndWait() ? push : null;
        }
        if (push == null) {
            throw new IOException("push server: no loopback address free on port 80");
        }
        pushServer = push;
        api.push = push;
        api.pushUrl = "ws://" + push.getAddress().getAddress().getHostAddress();
    }

    /** port 0 takes any free port */
    public static StandInServer start(int port) {
        try {
            return new StandInServer(port, Store.load());
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public Store getStore() {
        return api.store;
    }

    public void setPush(Api.Push push) {
        api.push = push;
    }

    /** queues a frame for a user and pushes it, as the platform does when it publishes for him (school-number messages) */
    public void push(String userId, Map<String, Object> frame) {
        synchronized (api) {
            api.push(userId, frame);
        }
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            pushServer.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server on http://127.0.0.1:" + server.getPort() + ", push on " + server.api.pushUrl);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Req req = new Req();
            req.method = exchange.getRequestMethod();
            req.path = exchange.getRequestURI().getPath();
            parseForm(exchange.getRequestURI().getRawQuery(), req.params);
            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), req);
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), req.params);
            }
            Object result = api.handle(req);
            if (result == null) {
                send(exchange, 404, "text/plain; charset=UTF-8", ("no such path: " + req.path).getBytes(StandardCharsets.UTF_8));
            } else if (result instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) result);
            } else if (result instanceof String) {
                send(exchange, 200, "text/plain; charset=UTF-8", ((String) result).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=UTF-8", Api.GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    /** text parts go to params, file parts (those with a filename) to files */
    private static void parseMultipart(byte[] body, String boundary, Req req) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headersStart);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                Part part = new Part();
                part.name = name;
                part.filename = filename;
                part.data = data;
                req.files.add(part);
            } else if (name != null) {
                req.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            at = headers.indexOf(";" + key + "=\"");
        }
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
