package net.syronix.stubs;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalNative;

/**
 * Stand-in for the natives of TerminalNative (see NativeCore).
 */
@Implements(value = TerminalNative.class, isInAndroidSdk = false)
public class ShadowTerminalNative {
    @Implementation
    protected void setUnixTimeDelta(long value) {
        NativeCore.timeDelta = value;
    }

    /**
     * Saves the bases that keep their state in files; 0 is success.
     */
    @Implementation
    protected int basesSaveCaches() {
        return NativeCore.bases.containsKey("selected") && !NativeCore.saveSelected() ? 1 : 0;
    }

    @Implementation
    protected static String getDeviceID() {
        return "0000stand0in0000";
    }

    @Implementation
    protected void basesCheckDefaults(String dataPath, AssetManager assetManager) {
    }
}
