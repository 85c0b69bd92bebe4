package net.syronix.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's web API host (ServerEndpoint's default address) as far as the push
 * token's binding goes (GcmBindRequest, sent by FcmService): a LocalHost server.
 * GET /gcm/bind with the device's hid and its token binds the token to a SyroNixID and answers
 * "uid=<ID>" (hex): an ID the request names that this server gave stays; else the device keeps the
 * ID it has; a new device gets the next one. Without hid or token the answer is 400, another path
 * 404.
 */
public final class ApiServer {
    public static final String HOST = "api.trading-app.example";
    /** The token bound to each ID. */
    public static final Map<String, String> tokens = new LinkedHashMap<>();
    private static final Map<String, String> devices = new HashMap<>();
    private static long nextId;
    private static LocalHost local;

    private ApiServer() {}

    public static synchronized void start() throws IOException {
        tokens.clear();
        devices.clear();
        nextId = 0x7E1100;
        local = LocalHost.start(HOST, ApiServer::answer);
    }

    public static synchronized void stop() {
        if (local != null)
            local.stop();
        local = null;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        final Map<String, String> query = new HashMap<>();
        final String raw = exchange.getRequestURI().getRawQuery();
        for (String field : raw == null ? new String[0] : raw.split("&")) {
            final String[] pair = field.split("=", 2);
            if (pair.length == 2)
                query.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
        }
        final String hid = query.get("hid"), token = query.get("token");
        byte[] body = null;
        int status;
        if (!"/gcm/bind".equals(exchange.getRequestURI().getPath())) {
            status = 404;
        } else if (hid == null || token == null || token.isEmpty()) {
            status = 400;
        } else {
            synchronized (ApiServer.class) {
                String uid = query.get("uid");
                if (uid == null || !tokens.containsKey(uid))
                    uid = devices.get(hid);
                if (uid == null)
                    uid = Long.toHexString(nextId++).toUpperCase(Locale.ROOT);
                devices.put(hid, uid);
                tokens.put(uid, token);
                body = ("uid=" + uid).getBytes(StandardCharsets.UTF_8);
            }
            status = 200;
        }
        LocalHost.send(exchange, status, body);
    }
}
