/*
 * Unchecked exception with a fixed message. The MeasurementMessage argument is accepted but not
 * used.
 */
package unnamed;

public final class MissingFieldsException extends RuntimeException {
    public MissingFieldsException(MeasurementMessage message) {
        super("Message was missing required fields.  (Lite runtime could not determine which fields were missing)."
        );
    }
}
