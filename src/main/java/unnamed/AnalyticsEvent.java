/*
 * Holds a named event with a timestamp and a parameter map the event owns: the constructor and
 * clone copy any incoming map, so later changes to a caller's map do not leak in. Equality and
 * hashing combine name, timestamp and params. Changing the name or params through setName,
 * putParam or the live map from getParams therefore changes the hash code. putParam with a null
 * value removes the key, so that path never stores a null value.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * 分析事件类。
 */
public final class AnalyticsEvent {
    private String name;
    private final long timestamp;
    private final Map params;
    
    public AnalyticsEvent(String name, long timestamp, Map params) {
        super();
        this.name = name;
        this.timestamp = timestamp;
        // A null map gives an empty parameter set rather than a null field.
        this.params = new HashMap();
        if (params != null) {
            this.params.putAll(params);
        }
    }

    /**
     * 获取时间戳。
     * @return 时间戳
     */
    public final long getTimestamp() {
        return timestamp;
    }

    @NonNull
    @Override
    public final AnalyticsEvent clone() {
        // The map is copied here and again by the constructor, so the clone's params are
        // independent of this event's; the parameter values themselves are shared.
        AnalyticsEvent e = new AnalyticsEvent(name, timestamp, new HashMap(params));
        return e;
    }

    /**
     * 获取参数。
     */
    public final Object getParam(String paramName) {
        // HashMap.get already returns null for a missing key, so the result matches a plain get,
        // including for a key mapped to null.
        if (params.containsKey(paramName)) {
            return params.get(paramName);
        }
        return null;
    }

    /**
     * 获取事件名称。
     */
    @NonNull
    public final String getName() {
        return name;
    }

    /**
     * Returns the internal map, not a copy; edits through it change equals and hashCode results.
     */
    public final Map getParams() {
        return params;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof AnalyticsEvent)) {
            return false;
        } else {
            AnalyticsEvent event = (AnalyticsEvent) obj;
            return this.timestamp == event.timestamp
                    && this.name.equals(event.name)
                    && this.params.equals(event.params);
        }
    }

    public final void setName(@NonNull String str) {
        this.name = str;
    }

    public final void putParam(String paramName, Object param) {
        if (param == null) {
            params.remove(paramName);
        } else {
            params.put(paramName, param);
        }
    }

    @Override
    public final int hashCode() {
        int nameHash = name.hashCode();
        long timestamp = this.timestamp;
        // The timestamp is folded to an int by XORing its high and low 32 bits, e.g. 0x100000002
        // gives 0x100000003, which casts to 3.
        long high = timestamp >>> 32;
        return (nameHash * 31 + (int) (timestamp ^ high)) * 31 + params.hashCode();
    }

    @NonNull
    @Override
    public final String toString() {
        return "Event{name='" + name + '\'' + ", timestamp=" + timestamp + ", params=" + params.toString() + '}';
    }
}
