/*
 * An immutable value: the picked period code with its from and to bounds. Being Serializable lets
 * it be stored whole and read back as one object.
 */
package unnamed;

import java.io.Serializable;

/**
 * The history period the user picked (see TimeUtils), stored in Settings as
 * "History.Period.Entity".
 */
public class HistoryPeriod implements Serializable {
    /**
     * Fixed, so a stored entry stays readable as long as the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;
    private final int period;
    private final long from;
    private final long to;

    public HistoryPeriod(int period, long from, long to) {
        this.period = period;
        this.from = from;
        this.to = to;
    }

    public int getPeriod() {
        return period;
    }

    public long getFrom() {
        return from;
    }

    public long getTo() {
        return to;
    }
}
