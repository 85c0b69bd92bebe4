package net.syronix.stubs;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalMail;

/**
 * Stand-in for the natives of TerminalMail (see NativeCore).
 */
@Implements(value = TerminalMail.class, isInAndroidSdk = false)
public class ShadowTerminalMail extends ShadowTerminalSpreads {
    @Implementation
    protected boolean mailLoad(String mailboxPath, String language, AssetManager assetManager) {
        return NativeCore.loadBase("mail", mailboxPath);
    }

    @Implementation
    protected void mailBaseShutdown() {
        NativeCore.shutdownBase("mail");
    }
}
