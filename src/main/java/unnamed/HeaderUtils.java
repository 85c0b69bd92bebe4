/*
 * sendRequest builds the URL once and queues a request on ReferralApi's shared instance. On a
 * response it streams the body through a 4096-byte buffer, calling onData and then onProgress for
 * each chunk, and calls onResponse only after the stream ends without an I/O error. A code outside
 * 2xx or a missing body skips all three callbacks, so a subclass hears nothing of such answers.
 * The static helpers stand apart from this request flow.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import net.syronix.tools.Journal;

/**
 * A web request whose answer is read in chunks: the subclass builds the URL (null sends nothing)
 * and takes the body (onData), the bytes read so far (onProgress) and the end of a 2xx answer
 * (onResponse). sendRequest hands it to ReferralApi's runner. The statics give the app's User-Agent
 * and a header value in plain ASCII.
 */
public abstract class HeaderUtils {
    protected final Context context;

    protected HeaderUtils(Context context) {
        this.context = context;
    }

    protected abstract String buildUrl(int api);

    protected abstract void onData(int api, byte[] data, int offset, int length);

    protected abstract void onProgress(int api, int value);

    protected abstract void onResponse(int api);

    protected void sendRequest(final int api) {
        // The URL is computed once and captured, so getUrl ignores the endpoint and always returns
        // this string.
        final String url = buildUrl(api);
        if (url == null)
            return;
        ReferralApi.getInstance(context).queue(new ReferralApi.ApiRequest() {
            @Override
            public String getUrl(ServerEndpoint endpoint) {
                return url;
            }

            @Override
            public void onResponseHeaders(Map<String, List<String>> headers, InputStream body, int code) {
                // Integer division tests the class of the code: 204 and 299 pass, while 199 and
                // 304 do not.
                if (code / 100 != 2 || body == null)
                    return;
                final byte[] buffer = new byte[4096];
                int total = 0;
                try {
                    // The loop stops when a read returns 0 or -1. onProgress gets the running
                    // total, so chunks of 4096 and then 100 bytes report 4096 and then 4196.
                    for (int n; (n = body.read(buffer)) > 0; ) {
                        onData(api, buffer, 0, n);
                        onProgress(api, total += n);
                    }
                } catch (IOException e) {
                    // A failed read is logged with the URL and returns without onResponse, though
                    // onData may already have received earlier chunks.
                    Journal.add("Network", "%1$s: %2$s", url, e.toString());
                    return;
                }
                onResponse(api);
            }
        });
    }

    /**
     * "<app>/<version> (Android <release>; <model>)", or null when the package can't be read.
     */
    public static String buildUserAgent(Context context) {
        try {
            final String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // The app name is the application label as the package manager loads it.
            return context.getApplicationInfo().loadLabel(context.getPackageManager()) + "/" + version
                    + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The value with each character outside printable ASCII as the %XX of its UTF-8 bytes.
     */
    public static String encodeHeaderValue(String value) {
        final StringBuilder result = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            // Characters from space through tilde pass unchanged; control characters, DEL and
            // non-ASCII characters are percent-encoded.
            if (c >= 0x20 && c < 0x7f) {
                result.append(c);
            } else {
                // Each byte is masked with 0xff so %02X prints it unsigned: "é" gives %C3%A9, and
                // a tab gives %09.
                for (byte b : String.valueOf(c).getBytes(StandardCharsets.UTF_8))
                    result.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return result.toString();
    }
}
