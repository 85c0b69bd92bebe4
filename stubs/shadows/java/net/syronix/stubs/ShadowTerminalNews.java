package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalNews;

/**
 * Stand-in for the natives of TerminalNews (see NativeCore).
 */
@Implements(value = TerminalNews.class, isInAndroidSdk = false)
public class ShadowTerminalNews extends ShadowTerminalHistory {
    @Implementation
    protected boolean newsLoad(String filename, int language) {
        return NativeCore.loadBase("news", filename);
    }

    @Implementation
    protected void newsBaseShutdown() {
        NativeCore.shutdownBase("news");
    }

    @Implementation
    protected boolean newsSetLanguage(int language) {
        NativeCore.newsLanguage = language;
        return true;
    }
}
