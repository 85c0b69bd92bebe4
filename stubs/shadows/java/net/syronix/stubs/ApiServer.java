package net.syronix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app's web API host (ServerEndpoint's default address) as far as the push
 * token's binding goes (GcmBindRequest, sent by FcmService): a small HTTP server on this machine.
 * GET /gcm/bind with the device's hid and its token binds the token to a SyroNixID and answers
 * "uid=<ID>" (hex): an ID the request names that this server gave stays; else the device keeps the
 * ID it has; a new device gets the next one. Without hid or token the answer is 400, another path
 * 404. start() points the host at it through the "net.syronix.hosts" system property that
 * ConnectionFactory2 reads; stop() puts the former value back.
 */
public final class ApiServer {
    public static final String HOST = "api.trading-app.example";
    /** The token bound to each ID. */
    public static final Map<String, String> tokens = new LinkedHashMap<>();
    private static final Map<String, String> devices = new HashMap<>();
    private static long nextId;
    private static HttpServer server;
    private static String hosts;

    private ApiServer() {}

    public static synchronized void start() throws IOException {
        tokens.clear();
        devices.clear();
        nextId = 0x7E1100;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ApiServer::answer);
        server.start();
        hosts = System.getProperty("net.syronix.hosts");
        System.setProperty("net.syronix.hosts", HOST + "=http://localhost:" + server.getAddress().getPort());
    }

    public static synchronized void stop() {
        if (server == null)
            return;
        server.stop(0);
        server = null;
        if (hosts == null)
            System.clearProperty("net.syronix.hosts");
        else
            System.setProperty("net.syronix.hosts", hosts);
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
        try {
            exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
            if (body != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }
}
