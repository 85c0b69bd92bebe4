package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics' observer of the app's web requests, an outside analytics service:
 * it keeps each request it is told of (address, cookie, User-Agent) in memory and sends nothing.
 */
public final class RequestObserver {
    private static final RequestObserver instance = new RequestObserver();
    private final List<String> requests = new ArrayList<>();

    private RequestObserver() {}

    public static RequestObserver get(Context context) {
        return instance;
    }

    public synchronized void onRequest(String uri, String cookie, String userAgent) {
        requests.add(uri + " " + cookie + " " + userAgent);
    }
}
