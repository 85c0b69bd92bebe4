/*
 * A process-wide event hub with two paths. subscribe, unsubscribe and notifyHandlers keep per-id
 * lists of weakly held PublisherHandler instances and call them directly on the caller's thread.
 * publish posts an android.os.Message to the single Handler given to setHandler and drops a
 * message identical to the previous one sent. _sLock guards the handler map, while the class
 * monitor shared by clearLast and sendMessage guards _sLast.
 */
package net.syronix.channels;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PublisherHandler;

public class Publisher {
    /**
     * Maps an event id to its subscribers. Weak references let a handler nobody else holds be
     * collected, so a caller must keep its own strong reference for as long as it wants events.
     */
    private static final Map<Integer, List<WeakReference<PublisherHandler>>> _sHandlers = new HashMap<>();
    private static final Object _sLock = new Object();
    /**
     * The last message sent successfully, which sendMessage uses to drop an immediate repeat.
     * clearLast resets it so the same message can be sent again.
     */
    private static Message _sLast = null;

    /**
     * Volatile so a handler set on one thread is seen by publishers on other threads. Until it is
     * set, every publish is dropped.
     */
    private static volatile Handler _sHandler = null;

    public static void setHandler(Handler handler) {
        _sHandler = handler;
    }

    public static synchronized void clearLast(Message message) {
        if (_sLast == message) {
            _sLast = null;
        }
    }

    public static void subscribe(int id, PublisherHandler handler) {
        if (handler == null) {
            return;
        }

        synchronized (_sLock) {
            final List<WeakReference<PublisherHandler>> list;
            // The same handler can be added more than once, and each add is a separate entry.
            if (_sHandlers.containsKey(id)) {
                list = _sHandlers.get(id);
            } else {
                list = new ArrayList<>();
                _sHandlers.put(id, list);
            }

            if (list != null) {
                list.add(new WeakReference<>(handler));
            }
        }
    }

    public static void unsubscribe(int id, PublisherHandler handler) {
        synchronized (_sLock) {
            final List<WeakReference<PublisherHandler>> list = _sHandlers.get(id);
            if (list == null) {
                return;
            }

            // Walks backwards so that remove(i) does not shift entries still to be visited.
            // Cleared references met on the way are pruned, and only the last matching entry is
            // removed.
            for (int i = list.size() - 1; i >= 0; i--) {
                final PublisherHandler target = list.get(i).get();
                if (target == null) {
                    list.remove(i);
                } else if (target == handler) {
                    list.remove(i);
                    break;
                }
            }

            // Drops the empty list so the map keeps no ids without subscribers.
            if (list.size() == 0) {
                _sHandlers.remove(id);
            }
        }
    }

    public static void notifyHandlers(int source, int arg1, int arg2, Object object) {
        List<WeakReference<PublisherHandler>> observers;

        synchronized (_sLock) {
            observers = _sHandlers.get(source);
            if (observers != null) {
                // The copy is taken under the lock so handlers run outside it, and they can
                // subscribe or unsubscribe during the callback without a
                // ConcurrentModificationException.
                observers = new ArrayList<>(observers);
            }
        }

        if (observers == null) {
            return;
        }
        for (int i = 0; i < observers.size(); i++) {
            PublisherHandler handler = observers.get(i).get();
            if (handler != null) {
                // An exception from one handler is printed, and the remaining handlers still run.
                try {
                    handler.onEvent(arg1, arg2, object);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    public static void publish(int what, int arg1, int arg2, Object object) {
        pumpMessage(what, arg1, arg2, object);
    }

    public static void publish(int what, int arg1, int arg2) {
        pumpMessage(what, arg1, arg2, null);
    }

    public static void publish(int what) {
        pumpMessage(what, 0, 0, null);
    }

    public static boolean pumpMessage(int what, int arg1, int arg2, Object object) {
        // Returns false without sending when no Handler is set.
        return _sHandler != null && sendMessage(what, arg1, arg2, object);
    }

    /**
     * Example: publish(5, 1, 0) twice in a row sends once, while publish(5, 1, 0), publish(6),
     * publish(5, 1, 0) sends all three. Object arguments are compared by reference.
     */
    private static synchronized boolean sendMessage(int what, int arg1, int arg2, Object obj) {
        // skip a message identical to the last one sent
        if (_sLast != null &&
                (_sLast.what == what && _sLast.arg1 == arg1 && _sLast.arg2 == arg2 && _sLast.obj == obj)) {
            return false;
        }

        // Message.obtain takes a pooled message that targets _sHandler. sendMessage queues it for
        // that Handler's thread.
        final Message message = Message.obtain(_sHandler, what, arg1, arg2, obj);
        final boolean success = _sHandler.sendMessage(message);
        // Only a message that was queued becomes the last one, so a failed send does not block a
        // retry.
        if (success) {
            _sLast = message;
        }
        return success;
    }
}
