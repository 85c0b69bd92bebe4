package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class BrokerTimeRange {

    /**
     * Creates an instance with the given values.
     */
    public static BrokerTimeRange create(long time, RangeDetail trade, RangeSource source) {
        // AutoValue supplies equals, hashCode and toString, and rejects a null detail or source.
        return new AutoValue_BrokerTimeRange(time, trade, source);
    }

    public abstract long getTime();

    public abstract RangeDetail getDetail();

    public abstract RangeSource getSource();
}
