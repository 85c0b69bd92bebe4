/*
 * Unchecked exception that carries a message and, optionally, the throwable that caused it.
 */
package unnamed;

public class AppException extends RuntimeException {
    public AppException(String message) {
        super(message);
    }
    public AppException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
