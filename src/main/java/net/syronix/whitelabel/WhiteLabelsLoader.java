/*
 * Loads broker white labels for the favourite servers. getParams sends a signed POST of the
 * favourites list, onResponseHeaders verifies the reply, and processResponse turns the brokers
 * into key=value text that the native processLabels reads from a direct buffer. Long lists go out
 * in batches: the offset that splitBatch stores in Pagination during getParams is read back in
 * processResponse. That method queues the next request with the same Pagination until the offset
 * returns to 0, and only then processes the combined broker list. Settings keep the last update
 * time and a retry back-off in milliseconds, and a static counter tracks pending loaders.
 */
package net.syronix.whitelabel;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.syronix.brokers.BrokerInfo;
import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNetwork;
import net.syronix.tools.BrokerSignature;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.ServerEntry;
import unnamed.BrokerListData;
import unnamed.BrokerListParser;
import unnamed.PathUtils;
import unnamed.ResourceIds4;
import unnamed.ReferralApi;
import unnamed.ServerEndpoint;

public class WhiteLabelsLoader extends ReferralApi.ApiRequest {
    private Pagination paging;
    /**
     * Each loader owns 524288 bytes; put advances the position, which is then passed as the byte
     * length, and text beyond the capacity makes put throw BufferOverflowException.
     */
    private final ByteBuffer buffer = ByteBuffer.allocateDirect(524288);
    private final boolean reload;
    private final boolean silent;
    /**
     * Raised by both constructors and lowered by onFinished or by isDuplicate; isLoading reports
     * whether it is nonzero.
     */
    private static volatile int activeCount;
    private Short messageId;
    private Publisher.PublishExtra messageExtra;

    /**
     * Carries state across batched requests: offset is the index into the full favourites string
     * where the next batch starts, and servers collects the brokers of every batch so far.
     */
    public class Pagination {
        private int offset;
        private List<BrokerInfo> servers;

        public Pagination() {
            servers = new ArrayList<>();
        }
        public void addServers(List<BrokerInfo> newServers) { servers.addAll(newServers); }
        public List<BrokerInfo> getServers() { return servers; }
        public void setOffset(int newOffset) { offset = newOffset; }
    }


    public WhiteLabelsLoader(boolean reload, boolean silent, Pagination paging) {
        this.reload = reload;
        this.silent = silent;
        this.paging = paging;
        activeCount++;
    }

    /**
     * Builds a loader without paging; after loading, notifyLoaded publishes messageId with extra
     * as the message object.
     */
    public WhiteLabelsLoader(boolean reload, boolean silent, Short messageId, Publisher.PublishExtra extra) {
        this.reload = reload;
        this.silent = silent;
        this.messageId  = messageId;
        this.messageExtra = extra;
        activeCount++;
    }


    /**
     * Handles a 404: resets favourites and runs processLabels with no broker text appended.
     * Success records the update time and restores the 10-second back-off; unlike processResponse,
     * a failed native call schedules no retry.
     */
    private void clearAndLoad() {
        StringBuilder path = PathUtils.getRootPath();
        if( path == null ) {
            Journal.add("WhiteLabel", "Can't obtain terminal object. Labels loading scheduled");
            scheduleRetry(reload, silent);
            return;
        }
        Journal.add("WhiteLabel", "No actual servers, clearing...");
        ServersBase.resetFavorites(true);
        buffer.put("".getBytes(StandardCharsets.UTF_8));
        if (processLabels(buffer, buffer.position(), path.toString(), silent, reload)) {
            Settings.setLong("WhiteLabels.LastUpdate", System.currentTimeMillis());
            Settings.setLong("WhiteLabels.BackOff", 10000L);
        }
    }


    /**
     * Writes one block of ten lines per server, repeating the broker's company, website, logo and
     * limitedAccess in each; a broker with two servers gives 20 lines and one with none gives
     * nothing. Null values and a deposit of 0 become empty, limitedAccess becomes 1 or 0, and
     * addresses are joined with commas.
     */
    private String buildLabelsText(List<BrokerInfo> brokers) {
        StringBuilder servers = new StringBuilder();
        for (BrokerInfo broker : brokers) {
            for (ServerEntry srv : broker.getServers()) {
                servers.append(String.format(Locale.US, "company=%s\n", broker.getCompany()));
                servers.append(String.format(Locale.US, "website=%s\n", broker.website == null ? "" : broker.website));
                servers.append(String.format(Locale.US, "logo=%s\n", broker.logoHash == null ? "" : broker.logoHash));
                servers.append(String.format(Locale.US, "limitedAccess=%s\n", broker.limitedAccess ? 1 : 0));
                servers.append(String.format(Locale.US, "server=%s\n", srv.getName()));
                servers.append(String.format(Locale.US, "access=%s\n", TextUtils.join(",", srv.getAddresses())));
                servers.append(String.format(Locale.US, "flags=%s\n", srv.getFlags()));
                servers.append(String.format(Locale.US, "leverage=%s\n", srv.getLeverage() == null ? "" : srv.getLeverage()));
                servers.append(String.format(Locale.US, "group=%s\n", srv.getGroup() == null ? "" : srv.getGroup()));
                servers.append(String.format(Locale.US, "deposit=%s\n", srv.getDeposit() == 0 ? "" : srv.getDeposit()));
            }
        }

        return servers.toString();
    }


    private String getNetworkServerName() {
        final TerminalNetwork network = Terminal.peekInstance();
        return network == null ? null : network.networkServerName();
    }


    /**
     * Joins lines with no separator between them; any read error returns null, which makes
     * onResponseHeaders skip processing.
     */
    private String readStream(InputStream in) {
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            do {
                line = reader.readLine();
                if (line != null) out.append(line);
            } while (line != null);
        } catch (Exception ex) {
            return null;
        }
        return out.toString();
    }

    public static boolean isLoading() {
        return activeCount != 0;
    }
    private static final String BACKOFF = "WhiteLabels.BackOff";
    private static final String LAST_UPDATE = "WhiteLabels.LastUpdate";


    private boolean containsServer(List<BrokerInfo> brokers, String server) {
        // A null or empty active server counts as listed, so no warning follows.
        if( TextUtils.isEmpty(server) ) return true;

        if( brokers != null ){
            for( BrokerInfo broker : brokers ){
                if( broker != null ) {
                    for( ServerEntry entry : broker.getServers() ){
                        if( entry != null ){
                            if( server.equals(entry.getName())) return true;
                        }
                    }
                }
            }
        }

        return false;
    }


    /**
     * Each retry gets its own Timer and, after the stored back-off (10000 ms if unset), restarts
     * loading with the same flags on the timer's thread.
     */
    private static void scheduleRetry(boolean reload, boolean silent) {
        long wait = Settings.getLong(BACKOFF, 10000L);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ReferralApi.loadWhiteLabels(reload, silent);
            }
        }, wait);
    }

    private static void showToast(@NonNull String message) {
        Toast.makeText(MetaTrader5.getAppContext(), message, Toast.LENGTH_LONG).show();
    }

    private native boolean processLabels(ByteBuffer buffer, int len, String path, boolean silent, boolean reload);

    private void notifyLoaded() {
        // The flag is set at the end of every call, so event 1037 is published only from the
        // second completed load onward.
        if( Settings.getBoolean("Preferential.LabelsLoaded", false)) {
            Publisher.publish(1037);
        }
        
        if( messageId != null )
        {
            Publisher.publish(messageId, 0, 0, messageExtra);
        }
        
        Settings.setBoolean("Preferential.LabelsLoaded", true);
    }

    /**
     * Sends favourites in batches of at most 1024 characters cut at the last comma; e.g. a
     * 1500-character list with a comma at 1000 and none up to 1024 sends 1000 characters and
     * stores offset 1001 for the next request. Offset 0 marks the final batch.
     */
    private String splitBatch(String servers) {
        if( paging != null ){
            servers = servers.substring(paging.offset);
        }

        // lastIndexOf searches backwards from index 1024, so with no comma in the first 1025
        // characters the whole remainder goes as one batch.
        if (servers.length() > 1024 && servers.lastIndexOf(",", 1024) >= 0) {
            final int pos = servers.lastIndexOf(",", 1024);
            if (paging == null) paging = new Pagination();
            // Offsets count from the start of the full string, so the previous offset is added: a
            // second batch starting at 1001 and cut at 800 stores 1801.
            paging.setOffset(paging.offset + pos + 1);
            servers = servers.substring(0, pos);
        } else if( paging != null ){
            paging.setOffset(0);
        }

        return servers;
    }

    private void processResponse(String json) {
        StringBuilder path = PathUtils.getRootPath();
        if( path == null ) {
            Journal.add("WhiteLabel", "Can't obtain terminal object. Labels loading scheduled");
            scheduleRetry(reload, silent);
            return;
        }
        Journal.debug("WhiteLabel: Processing labels");
        final BrokerListData labels = new BrokerListParser().parse(json);
        // A parse failure ends here without a retry.
        if( labels == null ) {
            Journal.add("WhiteLabel", "Unexpected broker parsing error");
            return;
        }
        Terminal.detectCountry(labels.selectedBroker.country);

        List<BrokerInfo> brokers = labels.brokers;
        if( paging != null ){
            paging.addServers(brokers);
            // More batches remain: queue the next request with this Pagination and leave the
            // native step to the final one.
            if( paging.offset != 0 ){
                ReferralApi.queueWhiteLabelsWithListener(paging);
                return;
            }
            else {
                brokers = paging.getServers();
            }
        }

        ServersBase.removeUnavailableFavorites(brokers);

        String activeServer = getNetworkServerName();
        // If the connected server is missing from the result, warn through a main-looper post,
        // since Toast needs a Looper thread, and add the server back as a favourite.
        if( !containsServer(brokers, activeServer) ){
            final String message = MetaTrader5.getAppContext().getString(ResourceIds4.server_not_listed, activeServer);
            Journal.add("WhiteLabel", message);
            new Handler(Looper.getMainLooper()).post(() -> showToast(message));
            ServersBase.addFavorites(Collections.singletonList(activeServer));
        }

        final String servers = buildLabelsText(brokers);
        buffer.put(servers.getBytes(StandardCharsets.UTF_8));
        // Success stamps the update time and resets the back-off to 10 seconds; failure retries
        // after the stored back-off.
        if (processLabels(buffer, buffer.position(), path.toString(), silent, reload)) {
            Settings.setLong(LAST_UPDATE, System.currentTimeMillis());
            Settings.setLong(BACKOFF, 10000L);
        } else scheduleRetry(reload, silent);

        Journal.add("WhiteLabel", "Labels request finished");
    }

    @Override
    public boolean isDuplicate(ReferralApi.ApiRequest request) {
        // Any pending loader with the same silent flag counts as a duplicate, whatever its reload
        // flag or paging; a link's request (with a message id to publish) is never one.
        if (request instanceof WhiteLabelsLoader && messageId == null) {
            final WhiteLabelsLoader req = (WhiteLabelsLoader) request;
            if (req.silent == silent) {
                // The static count drops by one for the request judged a duplicate, offsetting one
                // constructor increment.
                activeCount--;
                return true;
            }
        }
        return false;
    }

    @Override
    public int getConnectTimeout() {
        return 20000;
    }

    @Override
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getUrl(ServerEndpoint endpoint) {
        return "https://labels.example/cdn/mobile/mt5/";
    }

    @Override
    public void onResponseHeaders(Map<String, List<String>> headers, InputStream inputStream, int responseCode) {
        // Code -1 returns at once and, unlike every other path, skips notifyLoaded.
        if (responseCode == -1) return;
        if (inputStream == null) {
            // Any reply without a body counts as a completed check: the update time is stamped and
            // the back-off reset before the code is examined.
            Settings.setLong(LAST_UPDATE, System.currentTimeMillis());
            Settings.setLong(BACKOFF, 10000L);
            if (responseCode == 304)
                Journal.debug("WhiteLabels: All labels up to date");
            else if (responseCode == 404) {
                final String server = getNetworkServerName();
                if (server != null) {
                    Journal.add("WhiteLabel", "Server " + server + " no longer exists");
                }
                clearAndLoad();
            }
            else Journal.add("WhiteLabels", "Error while loading labels. Code: %1$d", responseCode);
        } else {
            // A body without headers cannot be verified, so notifyLoaded runs and the method
            // returns.
            if (headers == null) {
                notifyLoaded();
                return;
            }
            final String json = readStream(inputStream);
            if (json != null) {
                final BrokerSignature helper = new BrokerSignature();
                // Only a body whose signature verifies against the headers is processed; a failed
                // read or check falls through to notifyLoaded with nothing loaded.
                if (helper.verify(headers, json)) {
                    processResponse(json);
                }
            }
        }
        notifyLoaded();
    }

    @Override
    public String getParams(ReferralApi api, ServerEndpoint endpoint) {
        String servers = ServersBase.getFavoritesString();
        servers = splitBatch(servers);
        // The signature covers the raw batch plus code=mt5 and is computed before URL-encoding,
        // while the body carries only the encoded batch and the signature; e.g. favourites "a,b"
        // are signed as "servers=a,b&code=mt5" and sent as "servers=a%2Cb&signature=…".
        final String a = String.format("servers=%s&code=mt5", servers);
        final BrokerSignature helper = new BrokerSignature();
        final String signature = helper.sign(a);
        try {
            servers = URLEncoder.encode(servers, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        return String.format("servers=%s&signature=%s", servers, signature);
    }

    @Override
    public int getReadTimeout() {
        return 20000;
    }

    @Override
    public void onFinished() {
        // The counter drops before event 44 is posted, so isLoading already counts this loader as
        // done when listeners receive the event.
        activeCount--;

        Publisher.publish(44);
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
