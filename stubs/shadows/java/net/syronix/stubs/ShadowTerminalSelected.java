package net.syronix.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.metatrader5.terminal.TerminalSelected;

/**
 * Stand-in for the natives of TerminalSelected (see NativeCore).
 */
@Implements(value = TerminalSelected.class, isInAndroidSdk = false)
public class ShadowTerminalSelected extends ShadowTerminalSymbols {
    @Implementation
    protected boolean selectedLoad(String filename) {
        return NativeCore.loadSelected(filename);
    }

    @Implementation
    protected void selectedBaseShutdown(boolean copy) {
        if (copy)
            NativeCore.saveSelected();
        NativeCore.shutdownBase("selected");
        NativeCore.selected.clear();
    }

    @Implementation
    protected void selectedSave() {
        NativeCore.saveSelected();
    }
}
