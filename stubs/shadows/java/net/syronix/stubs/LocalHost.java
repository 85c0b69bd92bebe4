package net.syronix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Part of the stand-ins: a small HTTP server on this machine that answers for a host the app names.
 * start() points the host at it through the "net.syronix.hosts" system property that
 * ConnectionFactory2 reads; stop() puts the former value back.
 */
final class LocalHost {
    private final HttpServer server;
    private final String hosts;

    private LocalHost(HttpServer server, String hosts) {
        this.server = server;
        this.hosts = hosts;
    }

    static LocalHost start(String host, HttpHandler handler) throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        final LocalHost local = new LocalHost(server, System.getProperty("net.syronix.hosts"));
        System.setProperty("net.syronix.hosts", host + "=http://localhost:" + server.getAddress().getPort());
        return local;
    }

    void stop() {
        server.stop(0);
        if (hosts == null)
            System.clearProperty("net.syronix.hosts");
        else
            System.setProperty("net.syronix.hosts", hosts);
    }

    /** Sends the status and the body (none when null), and ends the exchange. */
    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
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
