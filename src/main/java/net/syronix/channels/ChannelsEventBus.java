/*
 * Broadcasts each search query to every registered screen and drops listeners that have already
 * been collected.
 */
package net.syronix.channels;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands the app's search query (the system search) to the screens that filter by it. Listeners are
 * held weakly, so a screen that is gone stops getting queries.
 */
public class ChannelsEventBus {
    public interface Listener {
        void onQuery(String query);
    }

    /**
     * Holds only weak references: a listener nobody else holds, such as a lambda stored nowhere,
     * can be collected and stop receiving queries.
     */
    private final List<WeakReference<Listener>> listeners = new ArrayList<>();

    public synchronized void addListener(Listener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public synchronized void removeListener(Listener listener) {
        // Runs backwards so that remove(i) never shifts an entry not yet visited; every entry for
        // the same listener is removed.
        for (int i = listeners.size() - 1; i >= 0; i--)
            if (listeners.get(i).get() == listener)
                listeners.remove(i);
    }

    public synchronized void onSearchQuery(String query) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Listener listener = listeners.get(i).get();
            if (listener == null) {
                listeners.remove(i);
            } else {
                listener.onQuery(query);
            }
        }
    }
}
