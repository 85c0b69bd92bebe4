/*
 * Value type holding the wait before the next request; it compares equal to any LogResponse of the
 * base type by getNextRequestWaitMillis.
 */
package unnamed;

final class LogResponse extends com.google.android.datatransport.cct.internal.LogResponse {
    private final long waitMillis;

    LogResponse(long waitMillis) {
        this.waitMillis = waitMillis;
    }

    @Override
    public long getNextRequestWaitMillis() {
        return this.waitMillis;
    }

    @Override
    public boolean equals(Object $other) {
        if ($other == this) {
            return true;
        } else if (!($other instanceof com.google.android.datatransport.cct.internal.LogResponse)) {
            return false;
        } else {
            com.google.android.datatransport.cct.internal.LogResponse other = (com.google.android.datatransport.cct.internal.LogResponse) $other;
            // Any base-type instance that reports the same wait counts as equal, not only this
            // subclass.
            return this.waitMillis != other.getNextRequestWaitMillis() ? false : true;
        }
    }

    @Override
    public int hashCode() {
        long $value = this.waitMillis;
        // Folds the high 32 bits of the long into the low ones, then XORs with 1000003; e.g. a
        // wait of 5 gives 1000003 ^ 5 = 1000006.
        return 1000003 ^ (int) ($value ^ $value >>> 32);
    }

    @Override
    public String toString() {
        return "LogResponse{nextRequestWaitMillis=" + this.waitMillis + "}";
    }
}
