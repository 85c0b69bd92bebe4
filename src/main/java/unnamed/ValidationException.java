package unnamed;

/**
 * NamedEvent subtype built from a single message passed to its parent.
 */
public class ValidationException extends NamedEvent {

    public ValidationException(final String message) {
        super(message);
    }
}
