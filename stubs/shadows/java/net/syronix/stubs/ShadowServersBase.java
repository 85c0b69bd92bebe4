package net.syronix.stubs;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.ServersBase;

/**
 * Stand-in for the natives of ServersBase (see NativeCore).
 */
@Implements(value = ServersBase.class, isInAndroidSdk = false)
public class ShadowServersBase {
    /**
     * 0: the servers base opened and needs no labels reload.
     */
    @Implementation
    protected int initialize(String data, List<String> saves) {
        NativeCore.loadBase("servers", data);
        NativeCore.preferential = saves == null ? new ArrayList<>() : new ArrayList<>(saves);
        return 0;
    }

    @Implementation
    protected void shutdown() {
        NativeCore.shutdownBase("servers");
    }

    @Implementation
    protected void internalSetPreferential(List<String> saves) {
        NativeCore.preferential = new ArrayList<>(saves);
    }
}
