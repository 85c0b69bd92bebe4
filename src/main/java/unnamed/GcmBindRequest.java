/*
 * Sends this device's id and a subclass-supplied token to a server and stores the user id it
 * returns. bind clears the buffer and calls sendRequest(0). buildUrl assembles the query string,
 * onData appends UTF-8 chunks to responseBuffer, and onResponse parses a body of the form
 * uid=<value>. On a valid body it resets the GCM status and backoff settings, stores the id in
 * AccountsBase and the repository, and publishes event 1009.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.TerminalNative;
import net.syronix.tools.ExceptionHandler;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

public abstract class GcmBindRequest extends HeaderUtils {

    private final ChatRepository accountStore;
    protected StringBuilder responseBuffer = new StringBuilder();

    public GcmBindRequest(Context context, ChatRepository accountStore) {
        super(context);
        this.accountStore = accountStore;
    }

    public void bind() {
        Journal.add("GCM", "Bind request started");
        // The buffer is cleared before each request so that text from an earlier response is not
        // parsed again.
        responseBuffer.setLength(0);
        sendRequest(0);
        Journal.add("GCM", "Bind request finished");
    }

    @Override
    protected void onData(int api, byte[] cookies, int offset, int length) {
        responseBuffer.append(new String(cookies, offset, length, StandardCharsets.UTF_8));
    }

    @Override
    protected String buildUrl(int i) {
        try {
            String mqid = Settings.getUid();
            StringBuilder url = new StringBuilder(getBaseUrl());

            String hid = TerminalNative.getDeviceID();
            String token = getToken();

            // Without a device id and a non-empty token, no URL is built and null is returned.
            if (hid != null && !TextUtils.isEmpty(token)) {
                url.append("?");
                url.append("hid=").append(hid);
                url.append("&token=").append(URLEncoder.encode(token, "UTF-8"));

                if (!TextUtils.isEmpty(mqid)) {
                    url.append("&uid=").append(mqid);
                }

                url.append("&user=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
                url.append("&device=").append(URLEncoder.encode(Build.BRAND, "UTF-8"));
                url.append("&os_build=").append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
                url.append("&app_build=").append(URLEncoder.encode(String.valueOf(ExceptionHandler.getVersionCode()), "UTF-8"));
                url.append("&lang=").append(Locale.getDefault().getLanguage());
                return url.toString();
            }
        }
        catch (UnsupportedEncodingException ignored) { /* not used */ }
        return null;
    }

    @Override
    protected void onProgress(int api, int value) {
        /* not used */
    }

    @Override
    protected synchronized void onResponse(int api) {
        String response = responseBuffer.toString();
        // An empty body, or any body not starting with uid=, returns early and changes no
        // settings.
        boolean validUid = !TextUtils.isEmpty(response);
        if (validUid) {
            validUid =  response.startsWith("uid=");
        }
        if (!validUid) {
            return;
        }

        // For example, the body uid=ABC123 gives ABC123, while the body uid= gives an empty id
        // that is still stored but never reported below.
        String uid = response.substring(4);
        // Read before setMqid and updateSession run, so the comparison below uses the value held
        // before this response.
        String current = Settings.getUid();

        Settings.putInt("GCM.Status", 0);
        // A successful bind puts the status back to 0 and the backoff back to 2000.
        Settings.putLong("GCM.BindBackoff", 2000L);
        AccountsBase.setMqid(uid);
        accountStore.updateSession(uid);

        if (!TextUtils.isEmpty(uid) && !uid.equals(current)) {
            ReferralApi.reportMqidResult(true, uid);
        }
        Publisher.publish(1009);
    }

    protected abstract String getBaseUrl();
    protected abstract String getToken();
}
