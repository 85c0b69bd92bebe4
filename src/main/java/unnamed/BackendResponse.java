/*
 * Immutable ResponseBase holding a required status and the wait in milliseconds before the next
 * request, with value equality over both.
 */
package unnamed;

final class BackendResponse extends ResponseBase {
    private final Status status;
    private final long nextRequestWaitMillis;

    BackendResponse(Status status, long nextRequestWaitMillis) {
        // Rejecting a null status here lets equals, hashCode and toString use it without null
        // checks.
        if (status == null) {
            throw new NullPointerException("Null status");
        } else {
            this.status = status;
            this.nextRequestWaitMillis = nextRequestWaitMillis;
        }
    }

    @Override
    public long getNextRequestWaitMillis() {
        return nextRequestWaitMillis;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ResponseBase) {
            ResponseBase other = (ResponseBase) o;
            return status.equals(other.getStatus()) && nextRequestWaitMillis == other.getNextRequestWaitMillis();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int h$ = 1;
        h$ *= 1000003;
        h$ ^= status.hashCode();
        h$ *= 1000003;
        // The long wait is folded to an int by XORing its upper and lower 32 bits; for example a
        // wait of 1 contributes 1.
        h$ ^= (int) ((long) (nextRequestWaitMillis ^ (nextRequestWaitMillis >>> 32)));
        return h$;
    }

    @Override
    public String toString() {
        return "BackendResponse{status=" + status + ", nextRequestWaitMillis=" + nextRequestWaitMillis + "}";
    }
}
