/*
 * Sets up process-wide state at start: the main-thread handler that turns queued messages into
 * Publisher notifications, the native terminal library, the connectivity monitor and the injection
 * component. onCreate fixes the order: the static context must be set before loadNative, because
 * Terminal.initialize receives it. The campaign check runs only when the native library loaded and
 * the check is not yet marked done. The static fields stay set for the life of the process and are
 * read through the static getters by code that holds no Context of its own.
 */
package net.syronix.metatrader5;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.work.Configuration;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import dagger.hilt.internal.GeneratedComponentManager;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.AccountRegistration;
import unnamed.ConnectivityMonitor;
import unnamed.LoadError;

/**
 * The application: loads the terminal's native library, delivers the events published on the one
 * event bus to their subscribers on the main thread, follows the network, and is the root of the
 * dependency injection: its component injects the activities and screens. WorkManager starts on
 * its first use with the default configuration. On the first start it checks the campaign the
 * app was installed from.
 */
public class MetaTrader5 extends Application implements GeneratedComponentManager<Object>, Configuration.Provider {
    /**
     * Assigned in onCreate before loadNative runs; getAppContext returns null before that.
     */
    private static Context appContext;
    /**
     * False when either loadLibrary or Terminal.initialize threw UnsatisfiedLinkError.
     */
    private static boolean nativeLoaded;
    /**
     * The running instance, assigned in onCreate.
     */
    public static MetaTrader5 publisher;
    /** The link handler of the main activity, set when it is created. */
    private static TerminalHelper listener;
    /**
     * Created once in onCreate and returned by generatedComponent, which therefore gives null
     * before onCreate.
     */
    private AppComponent component;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        publisher = this;
        // Messages posted to this handler are dispatched on the main looper, so subscribers run on
        // the UI thread whatever thread published the event.
        Publisher.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message's what, arg1, arg2 and obj are forwarded unchanged as the event id
                // and its three arguments.
                Publisher.notifyHandlers(msg.what, msg.arg1, msg.arg2, msg.obj);
                // Called only after notifyHandlers has returned for this message.
                Publisher.clearLast(msg);
            }
        });
        // Needs appContext, assigned above, because loadNative passes it to Terminal.initialize.
        nativeLoaded = loadNative();
        ConnectivityMonitor.register(this);
        component = new AppComponent();
        // When the library failed, the check is skipped and the flag stays unset, so a later start
        // tries again.
        if (nativeLoaded && !AccountRegistration.isCampaignChecked())
            checkInstallCampaign();
    }

    /**
     * Asks the store for the install referrer and hands its utm source and campaign to the
     * terminal. The campaign counts as checked once the store has answered, whatever it answered
     * (no store, an old one, no referrer); the demo offer waits for that.
     */
    private void checkInstallCampaign() {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(this).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Any other response code (service unavailable, feature not supported and so on)
                // skips the lookup but still marks the check done below.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        // The referrer is a bare query string such as utm_source=a&utm_campaign=b;
                        // the leading "?" lets Uri parse it so getQueryParameter can pick both
                        // values, either of which is null when absent.
                        Uri referrer = Uri.parse("?" + client.getInstallReferrer().getInstallReferrer());
                        Terminal.trackPreferentialSource(referrer.getQueryParameter("utm_source"), referrer.getQueryParameter("utm_campaign"));
                    } catch (RemoteException e) {
                        Journal.add("Terminal", "Install referrer failed: %1$s", e.getMessage());
                    }
                    // Reached after a successful read and also after a caught RemoteException,
                    // since the catch falls through to here.
                    client.endConnection();
                }
                // Set for every response code, including the failures above.
                Settings.setBoolean("Preferential.InstallMQCampaignChecked", true);
            }

            // A lost connection never reaches the setting above, so the flag stays unset.
            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    @Override
    public Object generatedComponent() {
        return component;
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        // A fresh default configuration on each call; nothing here customises the workers.
        return new Configuration.Builder().build();
    }

    /**
     * Replaces any earlier handler; the field is static, so it keeps its reference until it is
     * replaced.
     */
    public static void setListener(TerminalHelper handler) {
        listener = handler;
    }

    /**
     * A library that can't be loaded is recorded in LoadError, and the start then shows the error.
     */
    static boolean loadNative() {
        // UnsatisfiedLinkError from either the library load or the native initialize is caught
        // here; any other error propagates.
        try {
            loadLibrary();
            Terminal.initialize(appContext);
            return true;
        } catch (UnsatisfiedLinkError e) {
            LoadError.setLoadError(e.toString());
            Journal.add("Terminal", "Native library loading failed: %1$s", e.getMessage());
            return false;
        }
    }

    private static void loadLibrary() {
        // Resolves to libterminal.so in the app's native library directory.
        System.loadLibrary("terminal");
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static boolean isNativeLoaded() {
        return nativeLoaded;
    }

    /**
     * The stored account with this login on this server; login -1 takes the first account on the
     * server, and an empty server matches any server.
     */
    public AccountRecord findAccount(String server, long login) {
        // Filled by accountsGet; a false result means the list could not be read and is answered
        // as no match.
        List<AccountRecord> accounts = new ArrayList<>();
        if (!AccountsBase.getInstance().accountsGet(accounts))
            return null;
        for (AccountRecord account : accounts) {
            // The first match in stored order wins, and a null server also matches any. Example:
            // server "Demo" with login -1 gives the first Demo account; server "" with login 42
            // gives the first account numbered 42 on any server.
            if ((TextUtils.isEmpty(server) || TextUtils.equals(server, account.server)) && (login == -1 || login == account.login))
                return account;
        }
        return null;
    }

    /**
     * Base of the link handler, which opens a terminal window (chart, trade, order) on a link.
     */
    public static class TerminalHelper {
        /**
         * The windows that the terminal's links open, as against the account screens.
         */
        public static boolean isTerminalScreen(String window) {
            return "chart".equals(window) || "trade".equals(window) || "order".equals(window);
        }
    }
}
