package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.syronix.finteza.Finteza;
import net.syronix.metatrader5.types.ServerRecord;

/**
 * The app's front to its analytics and to the labels service.
 */
public class ReferralApi {

    /**
     * Fetches the server labels (brokers and their servers) and hands them to the terminal;
     * reload forces a fetch of labels already loaded, silent shows no message.
     */
    public static void loadWhiteLabels(boolean reload, boolean silent) {
        // The labels loader (net.syronix.whitelabel.WhiteLabelsLoader) is joined here once it builds.
    }

    /**
     * Loads the labels for a server they don't list yet; the event (id, extra) is for its
     * subscriber to go on once they arrive, as a connect to that server.
     */
    public static void queueSymbolSync(short id, Object extra) {
        loadWhiteLabels(true, false);
    }

    public static ReferralApi getInstance(Context context) {
        return new ReferralApi();
    }

    /**
     * The referral step a demo allocation takes instead of opening an account, when fast
     * allocation is off.
     */
    public void processReferralPhase() {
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
        Finteza.event(event.getName());
    }

    /**
     * An on/off setting the user changed, for the analytics.
     */
    public static void setBoolSetting(String name, boolean value) {
        Finteza.event(name + ": " + (value ? "on" : "off"));
    }

    /**
     * A setting the user changed (its name and new value) and the screen it was changed on.
     */
    public static void logSilentSetting(String name, String value, String screen) {
        Finteza.event(name + ": " + value + ": " + screen);
    }

    public static void reportOtpLink() {
        Finteza.event("OTP Link");
    }

    public static void reportOtpUnlink() {
        Finteza.event("OTP Unlink");
    }

    public static void setServerAndLogin(String server, String login) {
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
        return server == null || server.icon == null || path == null ? null : BitmapFactory.decodeFile(path.append(server.icon).toString());
    }

    /**
     * Lets the analytics send what they queued while the app was in front; here nothing is queued.
     */
    public static void wakeWorker() {
    }
}
