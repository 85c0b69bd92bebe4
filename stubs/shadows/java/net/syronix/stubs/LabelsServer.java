package net.syronix.stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the labels host that WhiteLabelsLoader names: a LocalHost server that answers the
 * labels request from labels.json. The request is a form: servers (comma-separated) and signature (the SHA-256 hex of
 * "servers=<list>&code=mt5"). The answer: 400 for a bad signature; 404 when a requested server is
 * one the file lists as removed; else the brokers with a requested server and the country, as
 * JSON, with the SHA-256 hex of the body in its "signature" header and an ETag, or 304 with no
 * body when the request's If-None-Match is that ETag.
 */
public final class LabelsServer {
    public static final String HOST = "labels.example";
    /** The answers given, in order: the status and the servers asked for, e.g. "200 SyroNix-Demo". */
    public static final List<String> answers = new ArrayList<>();
    private static LocalHost local;

    private LabelsServer() {}

    public static synchronized void start() throws IOException {
        answers.clear();
        local = LocalHost.start(HOST, LabelsServer::answer);
    }

    public static synchronized void stop() {
        if (local != null)
            local.stop();
        local = null;
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String servers = "", signature = "";
        for (String field : form.split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2 && pair[0].equals("servers"))
                servers = URLDecoder.decode(pair[1], "UTF-8");
            else if (pair.length == 2 && pair[0].equals("signature"))
                signature = pair[1];
        }
        List<String> asked = Arrays.asList(servers.split(","));
        try {
            JSONObject data = data();
            byte[] body = null;
            int status;
            if (!digest("servers=" + servers + "&code=mt5").equals(signature)) {
                status = 400;
            } else if (contains(data.getJSONArray("removed"), asked)) {
                status = 404;
            } else {
                JSONArray brokers = new JSONArray();
                JSONArray all = data.getJSONArray("brokers");
                for (int i = 0; i < all.length(); i++) {
                    JSONArray list = all.getJSONObject(i).getJSONArray("servers");
                    List<String> names = new ArrayList<>();
                    for (int j = 0; j < list.length(); j++)
                        names.add(list.getJSONObject(j).getString("name"));
                    if (names.stream().anyMatch(asked::contains))
                        brokers.put(all.getJSONObject(i));
                }
                String json = new JSONObject().put("brokers", brokers)
                        .put("selectedBroker", new JSONObject().put("country", data.getString("country"))).toString();
                String etag = "\"" + digest(json).substring(0, 16) + "\"";
                exchange.getResponseHeaders().set("ETag", etag);
                if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                    status = 304;
                } else {
                    status = 200;
                    body = json.getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
                    exchange.getResponseHeaders().set("signature", digest(json));
                }
            }
            synchronized (LabelsServer.class) {
                answers.add(status + " " + servers);
            }
            LocalHost.send(exchange, status, body);
        } catch (JSONException e) {
            exchange.close();
            throw new IOException(e);
        }
    }

    private static boolean contains(JSONArray names, List<String> asked) throws JSONException {
        for (int i = 0; i < names.length(); i++)
            if (asked.contains(names.getString(i)))
                return true;
        return false;
    }

    private static JSONObject data() throws IOException, JSONException {
        try (InputStream in = LabelsServer.class.getResourceAsStream("/labels.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
