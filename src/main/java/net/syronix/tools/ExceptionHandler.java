/*
 * Static helpers for reports. One records a throwable, its class, its thread's name and its stack
 * trace in the journal and writes the journal out at once. The others read the installed package's
 * version code and name. These fall back to 0 or an empty string when there is no application
 * context or the package is not found.
 */
package net.syronix.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import net.syronix.metatrader5.MetaTrader5;

/**
 * Writes uncaught and caught-but-unexpected exceptions to the journal and flushes it, and tells
 * the app's version for reports.
 */
public final class ExceptionHandler {
    private ExceptionHandler() {}

    public static void dumpUncaughtException(Throwable e) {
        dumpUncaughtException(Thread.currentThread(), e);
    }

    public static void dumpUncaughtException(Thread thread, Throwable e) {
        Journal.add("Exception", "%1$s in thread %2$s: %3$s", e.getClass().getName(), thread.getName(), Log.getStackTraceString(e));
        // Flushing straight away puts the entry in the day's log file even if the process ends
        // before any later flush.
        Journal.flush();
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo() {
        Context context = MetaTrader5.getAppContext();
        try {
            // Flags 0 asks only for the basic package fields, which include the version code and
            // name.
            return context == null ? null : context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
