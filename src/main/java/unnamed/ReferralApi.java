/*
 * Combines two roles: static methods that forward analytics events and properties, and a lazily
 * created single instance that runs web requests. queue adds a request unless an equal one is
 * already queued or waiting, and starts one daemon worker on first use. work takes requests in
 * order, parks persistent ones while offline, then calls send and onFinished. send builds the URL
 * or form body, attaches any stored validators, and passes status, headers and body to the request
 * before disconnecting.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.syronix.finteza.Finteza;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;
import net.syronix.whitelabel.WhiteLabelsLoader;

/**
 * The app's front to its analytics, and the runner of its web requests: requests queue here and
 * one background thread sends them in turn over HttpURLConnection and hands each answer back to
 * its request (status, headers, body). An answer's ETag and Last-Modified are kept, and the same
 * request sends them back (If-None-Match, If-Modified-Since), so that an unchanged answer comes as
 * 304 with no body.
 */
public class ReferralApi {

    /**
     * Fetches the server labels (brokers and their servers) and hands them to the terminal;
     * reload forces a fetch of labels already loaded, silent shows no message.
     */
    public static void loadWhiteLabels(boolean reload, boolean silent) {
        // The loader is queued like any other request, so it shares the single worker and goes
        // through the same duplicate check.
        getInstance(null).queue(new WhiteLabelsLoader(reload, silent, null));
    }

    /**
     * Loads the labels for a server they don't list yet; the event (id, extra) is published once
     * they arrive, for its subscriber to go on, as a connect to that server.
     */
    public static void queueSymbolSync(short id, Publisher.PublishExtra extra) {
        getInstance(null).queue(new WhiteLabelsLoader(true, false, id, extra));
    }

    /**
     * The next batch of a long favourites list, with the brokers of the batches before it.
     */
    public static void queueWhiteLabelsWithListener(WhiteLabelsLoader.Pagination paging) {
        getInstance(null).queue(new WhiteLabelsLoader(true, false, paging));
    }

    /**
     * Synchronized on the class, so two threads cannot create two instances; every call after the
     * first returns the same one.
     */
    public static synchronized ReferralApi getInstance(Context context) {
        if (instance == null)
            instance = new ReferralApi();
        return instance;
    }

    public synchronized void queue(ApiRequest request) {
        // A request equal to one already queued or parked offline is dropped; isDuplicate is
        // called on the new request, with each pending one as the argument.
        for (ApiRequest pending : queue)
            if (request.isDuplicate(pending))
                return;
        for (ApiRequest pending : waiting)
            if (request.isDuplicate(pending))
                return;
        queue.add(request);
        // Only the first queued request starts the worker; later ones just wake it through
        // notifyAll.
        if (worker == null) {
            worker = new Thread(this::work, "ReferralApi");
            worker.setDaemon(true);
            worker.start();
        }
        notifyAll();
    }

    private void work() {
        while (true) {
            ApiRequest request;
            synchronized (this) {
                // Waits on this instance's monitor, which queue's notifyAll wakes; an interrupt
                // ends the worker.
                while (queue.isEmpty()) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                request = queue.removeFirst();
                // A persistent request met while offline moves to waiting instead of being sent,
                // and the loop goes on to the next one; wakeWorker brings it back.
                if (request.isPersistent() && !ConnectivityMonitor.isConnected()) {
                    waiting.add(request);
                    continue;
                }
            }
            // Sending happens outside the lock, so new requests can be queued while one is in
            // flight.
            try {
                send(request);
            } catch (RuntimeException e) {
                Journal.add("Network", "Request failed: %1$s", e.toString());
            }
            request.onFinished();
        }
    }

    private void send(ApiRequest request) {
        // no scanned point is handed on here: requests go to the default one
        ServerEndpoint endpoint = new ServerEndpoint(0);
        String url = request.getUrl(endpoint);
        String params = request.getParams(this, endpoint);
        String method = request.getMethod();
        boolean post = "POST".equals(method);
        // For methods other than POST, the parameters go into the query: x/y with a=1 becomes
        // x/y?a=1, and x/y?b=2 becomes x/y?b=2&a=1.
        if (!post && params != null)
            url += (url.contains("?") ? "&" : "?") + params;
        // The key hashes the method, the final URL and, for POST, the body, so the same request
        // finds its stored validators again.
        String key = "Api.Validators." + Integer.toHexString((method + " " + url + " " + (post ? params : "")).hashCode());
        HttpURLConnection connection = null;
        Map<String, List<String>> headers = null;
        InputStream body = null;
        int code;
        try {
            connection = ConnectionFactory2.open(new URL(url));
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setRequestMethod(method);
            // Turning off the platform's HTTP cache leaves revalidation to the validators handled
            // here.
            connection.setUseCaches(false);
            // The stored value is the ETag and Last-Modified joined by a newline. The default
            // newline splits, with limit -1, into two empty strings, so a first request sends
            // neither header.
            String[] validators = Settings.getString(key, "\n").split("\n", -1);
            if (!validators[0].isEmpty())
                connection.setRequestProperty("If-None-Match", validators[0]);
            if (!validators[1].isEmpty())
                connection.setRequestProperty("If-Modified-Since", validators[1]);
            if (post && params != null) {
                connection.setDoOutput(true);
                // Parameters are written as UTF-8 form data, and the stream is closed before the
                // response is read.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            headers = connection.getHeaderFields();
            // Only a 2xx answer gets a body and refreshes the validators; a 304 keeps the stored
            // ones and reaches the request with a null body.
            if (code / 100 == 2) {
                body = connection.getInputStream();
                String etag = connection.getHeaderField("ETag");
                String modified = connection.getHeaderField("Last-Modified");
                // Missing headers are stored as empty strings, so a later request leaves that
                // header out.
                Settings.setString(key, (etag == null ? "" : etag) + "\n" + (modified == null ? "" : modified));
            }
        } catch (IOException e) {
            // Any I/O failure, whether connecting, writing or reading the status, becomes code -1
            // with null headers and no body.
            Journal.add("Network", "%1$s: %2$s", url, e.toString());
            code = -1;
            headers = null;
        }
        // Disconnects only after the request has handled the answer, because the body stream is
        // read inside onResponseHeaders.
        try {
            request.onResponseHeaders(headers, body, code);
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * Loads the labels for a server they don't list yet; the event (id, extra) is for its
     * subscriber to go on once they arrive, as a connect to that server.
     */
    public static void queueSymbolSync(short id, Object extra) {
        // Forces a reload of the labels, with their messages shown.
        loadWhiteLabels(true, false);
    }

    /**
     * The referral step a demo allocation takes instead of opening an account, when fast
     * allocation is off.
     */
    public void processReferralPhase() {
        // Sends one analytics event and does nothing else for the referral step.
        Finteza.event("Referral Phase");
    }

    public static void reportAccountAdd() {
        Finteza.event("Account Add");
    }

    public static void reportAccountDelete() {
        Finteza.event("Account Delete");
    }

    public static void reportAccountDemo() {
        Finteza.event("Account Demo");
    }

    public static void reportAccountPreliminary() {
        Finteza.event("Account Preliminary");
    }

    /**
     * An action the user took (the label tells which), for the analytics.
     */
    public static void logSilentPair(String action, String label) {
        // Joins the label after ": ", so action "Buy" and label "Chart" send "Buy: Chart".
        Finteza.event(action + ": " + label);
    }

    /**
     * A trade action (buy, sell, close) and the screen it was taken on, for the analytics.
     */
    public static void sendEvent(String action, String screen) {
        Finteza.event(action + ": " + screen);
    }

    /**
     * An event of the app (a screen opened), for the analytics.
     */
    public static void reportEvent(AnalyticsEvent2 event) {
        // Sends only the event's name.
        Finteza.event(event.getName());
    }

    /**
     * An on/off setting the user changed, for the analytics.
     */
    public static void setBoolSetting(String name, boolean value) {
        // Appends "on" or "off", so name "Sound" set to true sends "Sound: on".
        Finteza.event(name + ": " + (value ? "on" : "off"));
    }

    /**
     * A setting the user changed (its name and new value) and the screen it was changed on.
     */
    public static void logSilentSetting(String name, String value, String screen) {
        // Three parts joined by ": ", for example "Theme: Dark: Settings".
        Finteza.event(name + ": " + value + ": " + screen);
    }

    /**
     * The push token's binding: whether it gave an ID, and the ID.
     */
    public static void reportMqidResult(boolean success, String mqid) {
        // Sends "MQID Received" or "MQID Failed", by the outcome.
        Finteza.event("MQID " + (success ? "Received" : "Failed"));
    }

    public static void reportOtpLink() {
        Finteza.event("OTP Link");
    }

    public static void reportOtpUnlink() {
        Finteza.event("OTP Unlink");
    }

    public static void setServerAndLogin(String server, String login) {
        // Sets two analytics properties instead of sending an event.
        AnalyticsTracker.setProperty("server", server);
        AnalyticsTracker.setProperty("login", login);
    }

    /**
     * An action on an item (news_favorite add/delete) with its source, for the analytics.
     */
    public static void logSilentTripleTwo(String action, String label, String source) {
        Finteza.event(action + ": " + label);
    }

    /**
     * The server's icon, the file its record names under the bases' folder; null when there is
     * none. Both sizes read the same file.
     */
    public static Bitmap loadServerIcon(ServerRecord server, boolean large) {
        StringBuilder path = PathUtils.getBasePath();
        // A null server, no icon name or no base path gives null without touching the disk;
        // otherwise the icon name is appended to the base path and the file is decoded on the
        // calling thread.
        return server == null || server.icon == null || path == null ? null : BitmapFactory.decodeFile(path.append(server.icon).toString());
    }

    /**
     * Sends again the persistent requests that waited for the network.
     */
    public static void wakeWorker() {
        ReferralApi api = getInstance(null);
        // Holding the instance lock across the copy, the clear and the re-queue stops the worker
        // from parking a request in between. waiting is cleared first, so queue's duplicate check
        // does not find the requests being moved.
        synchronized (api) {
            List<ApiRequest> requests = new ArrayList<>(api.waiting);
            api.waiting.clear();
            for (ApiRequest request : requests)
                api.queue(request);
        }
    }
    /**
     * Created by the first getInstance call and kept from then on.
     */
    private static ReferralApi instance;
    /**
     * Pending requests in arrival order, guarded by the instance lock; the worker takes them from
     * the front.
     */
    private final LinkedList<ApiRequest> queue = new LinkedList<>();
    /** Persistent requests taken up while there was no network; wakeWorker queues them again. */
    private final List<ApiRequest> waiting = new ArrayList<>();
    /**
     * Set by the first queue call; nothing here clears it.
     */
    private Thread worker;

    /**
     * A web request: where it goes, how, what it sends, and what it does with the answer.
     */
    public abstract static class ApiRequest {
        /**
         * Called on the worker thread each time the request is sent, with a new default endpoint.
         */
        public abstract String getUrl(ServerEndpoint endpoint);

        /**
         * The answer: status, headers, and the body when the status is 2xx (else null); status -1
         * with no headers when no answer came.
         */
        public abstract void onResponseHeaders(Map<String, List<String>> headers, InputStream inputStream, int responseCode);

        public String getMethod() {
            return "GET";
        }

        /**
         * Form-encoded parameters: the body of a POST, the query of other methods; null for none.
         */
        public String getParams(ReferralApi api, ServerEndpoint endpoint) {
            // Null leaves the URL unchanged and sends no body, even for POST.
            return null;
        }

        /**
         * Both timeouts are in milliseconds, as HttpURLConnection takes them, so 10000 is ten
         * seconds.
         */
        public int getConnectTimeout() {
            return 10000;
        }

        public int getReadTimeout() {
            return 10000;
        }

        /**
         * Runs after the answer was handled, or when the request got no answer.
         */
        public void onFinished() {
        }

        /**
         * True drops this request: a request already queued does its work.
         */
        public boolean isDuplicate(ApiRequest request) {
            // The default never matches, so every request is queued, even an identical one.
            return false;
        }

        /**
         * A persistent request waits while there is no network, instead of failing.
         */
        public boolean isPersistent() {
            // By default a request is sent even while offline, and ends with code -1 when no
            // connection is made.
            return false;
        }
    }

    // The chart screens' analytics.

    /** An action (the label tells more) and where it was taken. */
    public static void logSilentTriple(String action, String label, String source) {
        // Joins three parts with ": ", so ("Open", "EURUSD", "Chart") sends "Open: EURUSD: Chart".
        Finteza.event(action + ": " + label + ": " + source);
    }

    /** What was done (add, change, delete) to a chart object of a type, on a screen. */
    public static void logSilentTripleThree(String type, String action, String screen) {
        // The action comes right after the prefix: type "Trend", action "Add" and screen "Chart"
        // give "Object Add: Trend: Chart".
        Finteza.event("Object " + action + ": " + type + ": " + screen);
    }

    public static void setPeriod(String period, String source) {
        // Period and source follow a fixed prefix, for example "Chart Period: H1: Toolbar".
        Finteza.event("Chart Period: " + period + ": " + source);
    }

    public static void setChartLineType(String screen, int type) {
        AnalyticsTracker.setProperty("chart_type", String.valueOf(type));
    }

    public static void setChartVolumes(int volumes) {
        AnalyticsTracker.setProperty("chart_volumes", String.valueOf(volumes));
    }

    public static void reportIndicator(String name) {
        Finteza.event("Indicator Add: " + name);
    }

    public static void reportIndicatorDelete(String name) {
        Finteza.event("Indicator Delete: " + name);
    }
}
