package unnamed;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Keeps script callbacks in ascending priority order; on dispatch all edit callbacks run before
 * any create callback.
 */
public final class ListenerRegistry {
    final TreeMap editCallbacks;
    final TreeMap createCallbacks;

    /**
     * A numeric result is converted to int; any other result counts as -1.
     */
    private static final int runCallback(ScriptContext context, ScriptFunction callback, ScriptValue arg) {
        ScriptValue result = callback.call(context, Collections.singletonList(arg));
        if (result instanceof DoubleValue) {
            return ValueUtils.toInt(result.numericValue());
        } else {
            return -1;
        }
    }

    /**
     * type must be "create" or "edit"; anything else throws IllegalStateException.
     */
    public final void register(String name, int priority, ScriptFunction callback, String type) {
        TreeMap callbacks;
        if ("create".equals(type)) {
            callbacks = this.createCallbacks;
        } else {
            if (!"edit".equals(type)) {
                throw new IllegalStateException("Unknown callback type: " + type);
            }

            callbacks = this.editCallbacks;
        }

        // a taken priority moves the callback behind the last registered one
        callbacks.put(callbacks.containsKey(priority) ? ((Integer) callbacks.lastKey()) + 1 : priority, callback);
    }

    public final void dispatch(ScriptContext context, EventContainer arg) {
        EventValue event = new EventValue(arg);
        Iterator iterator = this.editCallbacks.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            int priority = (Integer) key;
            // Snapshot taken before each edit callback; a result of 2 or -1 rolls back that
            // callback's changes, any other result keeps them.
            AnalyticsEvent memento = arg.getCurrent().clone();
            Object callback = this.editCallbacks.get(priority);
            priority = runCallback(context, (ScriptFunction) callback, event);
            if (priority == 2 || priority == -1) {
                arg.setCurrent(memento);
            }
        }

        // Create callbacks see the event after all edits; their results are ignored.
        iterator = this.createCallbacks.keySet().iterator();
        while (iterator.hasNext()) {
            Object key = iterator.next();
            int priority = (Integer) key;
            Object callback = this.createCallbacks.get(priority);
            runCallback(context, (ScriptFunction) callback, event);
        }

    }

    public ListenerRegistry() {
        this.editCallbacks = new TreeMap();
        this.createCallbacks = new TreeMap();
    }
}
