/*
 * Each request reads and parses brokers.json from the classpath again, then calls back on the
 * calling thread before it returns; the Context is not kept. A search matches the trimmed,
 * lower-cased text against the company and each server name, so an empty query lists every broker.
 * No match still reaches onBrokersLoaded with an empty list; only a missing or malformed file
 * reaches onLoadFailed.
 */
package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.syronix.brokers.BrokerInfo;

/**
 * Stand-in for the online broker directory that the app searches by name and asks for one
 * broker's details (the directory can't be had here). Its brokers, with their details and trade
 * servers, come from the data file brokers.json beside it; it connects nowhere.
 */
public class BrokerRepository {
    private final BrokerLoaderCallbacks callbacks;

    public BrokerRepository(Context context, BrokerLoaderCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The brokers whose company or a server's name holds the text; none is a failure.
     */
    public void requestBrokers(String text) {
        List<BrokerInfo> found = new ArrayList<>();
        String query = text.trim().toLowerCase(Locale.ROOT);
        try {
            for (BrokerInfo broker : brokers()) {
                boolean match = broker.getCompany().toLowerCase(Locale.ROOT).contains(query);
                for (ServerEntry server : broker.getServers())
                    match |= server.getName().toLowerCase(Locale.ROOT).contains(query);
                if (match)
                    found.add(broker);
            }
        } catch (IOException | JSONException e) {
            callbacks.onLoadFailed();
            return;
        }
        callbacks.onBrokersLoaded(text, found);
    }

    /**
     * The broker of that company, or null when the directory has none.
     */
    public void requestBroker(String company, LoadCallback<BrokerInfo> callback) {
        try {
            for (BrokerInfo broker : brokers())
                if (broker.getCompany().equals(company)) {
                    callback.onResult(broker);
                    return;
                }
            callback.onResult(null);
        } catch (IOException | JSONException e) {
            callback.onError(e);
        }
    }

    private static List<BrokerInfo> brokers() throws IOException, JSONException {
        JSONArray list;
        try (InputStream in = BrokerRepository.class.getResourceAsStream("/brokers.json")) {
            if (in == null)
                throw new IOException("brokers.json is missing");
            java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                data.write(buffer, 0, n);
            list = new JSONObject(new String(data.toByteArray(), StandardCharsets.UTF_8)).getJSONArray("brokers");
        }
        List<BrokerInfo> brokers = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject b = list.getJSONObject(i);
            List<ServerEntry> servers = new ArrayList<>();
            JSONArray items = b.getJSONArray("servers");
            for (int j = 0; j < items.length(); j++) {
                JSONObject s = items.getJSONObject(j);
                List<String> addresses = new ArrayList<>();
                JSONArray a = s.optJSONArray("addresses");
                for (int k = 0; a != null && k < a.length(); k++)
                    addresses.add(a.getString(k));
                servers.add(new ServerEntry(s.getString("name"), addresses, s.optInt("access"), s.optString("ports", null),
                        s.optString("phones", null), s.optInt("expirationYears")));
            }
            brokers.add(new BrokerInfo(b.optString("regNumber", null), b.getString("company"), b.optString("regAddress", null),
                    b.optString("officesLocation", null), b.optString("website", null), b.optString("genericEmail", null),
                    b.optString("abuseEmail", null), b.optString("phone", null), b.optString("abuseUrl", null),
                    b.optBoolean("limitedAccess"), b.optString("logoHash", null), servers));
        }
        return brokers;
    }
}
