package standin;

import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the platform's push endpoint /notification/listenWebSocket (the app connects to
 * lp_url + ":80/notification/listenWebSocket"). A client logs in with {"type":"login","value":{"user_name":..}};
 * the connection is then kept for that user, the frames queued for him in Store.outbox are sent and taken
 * out, and so is every later frame. {"type":"heartbeat"} is answered with the same frame.
 */
public class PushServer extends WebSocketServer implements Api.Push {

    static final String PATH = "/notification/listenWebSocket";

    private final Api api;
    private final Map<String, WebSocket> byUser = new ConcurrentHashMap<>();
    private final Map<WebSocket, String> users = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile boolean listening;

    PushServer(Api api, InetSocketAddress address) {
        super(address);
        this.api = api;
    }

    /** starts listening; false when the address could not be taken within a few seconds */
    boolean startAndWait() throws InterruptedException {
        start();
        started.await(5, TimeUnit.SECONDS);
        return listening;
    }

    @Override
    public void onStart() {
        listening = true;
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!PATH.equals(handshake.getResourceDescriptor())) {
            conn.close(1008, "no such path");
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject frame = Api.parseObject(message);
        String type = frame.has("type") ? frame.get("type").getAsString() : "";
        if ("heartbeat".equals(type)) {
            conn.send(message);
        } else if ("login".equals(type)) {
            JsonObject value = frame.has("value") && frame.get("value").isJsonObject() ? frame.getAsJsonObject("value") : new JsonObject();
            Store.User u = api.store.userByName(value.has("user_name") ? value.get("user_name").getAsString() : null);
            if (u == null) {
                conn.close(1008, "unknown user");
                return;
            }
            synchronized (api) {
                // the latest login of a user gets his frames
                byUser.put(u.id, conn);
                users.put(conn, u.id);
                List<String> queued = api.store.outbox.remove(u.id);
                if (queued != null) {
                    for (String f : queued) {
                        conn.send(f);
                    }
                }
            }
        }
    }

    /** called by Api with the frame already queued in the outbox: sent at once when the user is connected */
    @Override
    public void send(String userId, String frame) {
        synchronized (api) {
            WebSocket conn = byUser.get(userId);
            if (conn != null && conn.isOpen()) {
                conn.send(frame);
                List<String> queued = api.store.outbox.get(userId);
                if (queued != null) {
                    queued.remove(frame);
                }
            }
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String userId = users.remove(conn);
        if (userId != null) {
            byUser.remove(userId, conn);
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            System.err.println("push server: " + ex);
            started.countDown();
        }
    }
}
