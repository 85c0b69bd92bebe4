/*
 * Checked exception whose public constructor passes the message to Exception and then rejects an
 * empty message through Preconditions.checkNotEmpty.
 */
package unnamed;

public class DetailException extends Exception {

    @Deprecated
    protected DetailException() {
    }

    public DetailException(String detailMessage) {
        super(detailMessage);
        com.google.android.gms.common.internal.Preconditions.checkNotEmpty(detailMessage, "Detail message must not be empty");
    }
}
