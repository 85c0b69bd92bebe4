package unnamed;

public class DetailException extends Exception {

    @Deprecated
    protected DetailException() {
    }

    /**
     * super() must run first, so the message is checked as non-empty after it is stored.
     */
    public DetailException(String detailMessage) {
        super(detailMessage);
        Checks.checkNotEmpty(detailMessage, "Detail message must not be empty");
    }
}
