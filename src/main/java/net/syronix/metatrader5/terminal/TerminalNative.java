/*
 * Base of the terminal class chain. The constructor journals device, kernel and time-zone details.
 * Only when the native library is loaded does it log the native version and restore the saved OTP
 * time delta; otherwise it stops after journaling the failure. The other members are native hooks
 * for caches, defaults and device identity, plus three account status codes.
 */
package net.syronix.metatrader5.terminal;

import android.content.res.AssetManager;
import android.os.Build;

import java.util.Locale;
import java.util.TimeZone;

import net.syronix.metatrader5.MetaTrader5;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;

public abstract class TerminalNative {
    public static final int ACCOUNT_INVALID_PASSWORD = 0;
    public static final int ACCOUNT_NEED_PASSWORD    = 1;
    public static final int ACCOUNT_NEED_CERTPASSWORD  = 2;

    //+------------------------------------------------------------------+
    //| Ctor                                                             |
    //+------------------------------------------------------------------+
    public TerminalNative() {
        Journal.add("Terminal", "Native library initialization started");
        Journal.add("Terminal", "Device: " + Build.BRAND + " " + Build.DEVICE + " (" + Build.DISPLAY + ") " + Build.VERSION.RELEASE + "(" + Build.VERSION.CODENAME + ") " + Build.VERSION.SDK_INT + "SDK");
        Journal.add("Terminal", "Kernel: " + System.getProperty("os.version"));
        // getRawOffset is in milliseconds and leaves out daylight saving. For an offset of
        // -19800000 ms, hours is -5 and minutes is -30. With absolute values and a '-' sign that
        // prints "GMT-05:30", while +3 hours prints "GMT+03:00".
        long offset = TimeZone.getDefault().getRawOffset();
        long hours = offset / (60 * 60 * 1000);
        long minutes = (offset / (60 * 1000)) % 60;
        Journal.add("Terminal", String.format(Locale.ENGLISH, "Locale: GMT%1c%02d:%02d", offset >= 0 ? '+' : '-', Math.abs(hours), Math.abs(minutes)));

        if (!isLibraryLoaded()) {
            Journal.add("Terminal", "Unable to load native library");
            return;
        }

        logTerminalVersion();
        Journal.add("Terminal", "Native library initialized");
        // The delta defaults to 0 when nothing is saved. It is set only after the library check,
        // because setUnixTimeDelta is itself a native call.
        setUnixTimeDelta(Settings.getLong("OTP.TimeDelta", 0L));
    }

    public static boolean isLibraryLoaded() {
        return MetaTrader5.isNativeLoaded();
    }

    protected native void logTerminalVersion();

    public native void setUnixTimeDelta(long value);

    protected native int basesSaveCaches();

    public static native String getDeviceID();

    protected native void basesCheckDefaults(String dataPath, AssetManager assetManager);
}
