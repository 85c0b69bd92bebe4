package unnamed;

final class LogResponse extends ResponseBase {
    /**
     * This is the only value used by equals, hashCode and toString.
     */
    private final long waitMillis;

    LogResponse(long waitMillis) {
        this.waitMillis = waitMillis;
    }

    @Override
    public long getWaitMillis() {
        return this.waitMillis;
    }

    @Override
    public boolean equals(Object $other) {
        if ($other == this) {
            return true;
        } else if (!($other instanceof ResponseBase)) {
            return false;
        } else {
            ResponseBase other = (ResponseBase) $other;
            // Any ResponseBase with the same wait time counts as equal, whatever its subclass.
            return this.waitMillis != other.getWaitMillis() ? false : true;
        }
    }

    @Override
    public int hashCode() {
        long $value = this.waitMillis;
        // Folds the high 32 bits of the long into the low 32 bits before mixing.
        return 1000003 ^ (int) ($value ^ $value >>> 32);
    }

    @Override
    public String toString() {
        return "LogResponse{nextRequestWaitMillis=" + this.waitMillis + "}";
    }
}
