/*
 * Static setter that writes a ChannelsEventBus straight into a SymbolsFragment's eventBus field.
 */
package net.syronix.metatrader5.ui.symbols;

import net.syronix.channels.ChannelsEventBus;

public final class SymbolsFragmentBinder {
    public static void setEventBus(SymbolsFragment fragment, ChannelsEventBus value) {
        fragment.eventBus = value;
    }
}
