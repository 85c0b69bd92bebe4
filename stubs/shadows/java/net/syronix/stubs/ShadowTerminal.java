package net.syronix.stubs;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.Terminal;

/**
 * Stand-in for the natives of Terminal (see NativeCore).
 */
@Implements(value = Terminal.class, isInAndroidSdk = false)
public class ShadowTerminal extends ShadowTerminalBooks {
    @Implementation
    protected static void initialize(Context context) {
        NativeCore.initialized = true;
    }
}
