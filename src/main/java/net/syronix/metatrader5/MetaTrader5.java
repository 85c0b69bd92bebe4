package net.syronix.metatrader5;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.tools.Journal;
import net.syronix.ui.Publisher;

import unnamed.Logger2;

/**
 * The application: loads the terminal's native library, and delivers the events published on the
 * one event bus to their subscribers on the main thread.
 */
public class MetaTrader5 extends Application {
    private static Context appContext;
    private static boolean nativeLoaded;
    public static MetaTrader5 publisher;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        publisher = this;
        Publisher.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Publisher.notifyHandlers(msg.what, msg.arg1, msg.arg2, msg.obj);
                Publisher.clearLast(msg);
            }
        });
        nativeLoaded = loadNative();
    }

    /**
     * A library that can't be loaded is recorded in Logger2, and the start then shows the error.
     */
    static boolean loadNative() {
        try {
            loadLibrary();
            Terminal.initialize(appContext);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Logger2.setLoadError(e.toString());
            Journal.add("Terminal", "Native library loading failed: %1$s", e.getMessage());
            return false;
        }
    }

    private static void loadLibrary() {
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
        List<AccountRecord> accounts = new ArrayList<>();
        if (!AccountsBase.getInstance().accountsGet(accounts))
            return null;
        for (AccountRecord account : accounts) {
            if ((TextUtils.isEmpty(server) || TextUtils.equals(server, account.server)) && (login == -1 || login == account.login))
                return account;
        }
        return null;
    }
}
