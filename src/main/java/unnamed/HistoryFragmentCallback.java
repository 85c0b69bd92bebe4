/*
 * Callback interface notified with a HistoryFragment once that fragment is ready.
 */
package unnamed;

import net.syronix.metatrader5.ui.history.HistoryFragment;

public interface HistoryFragmentCallback {
    void onHistoryFragmentReady(HistoryFragment historyContext);
}
