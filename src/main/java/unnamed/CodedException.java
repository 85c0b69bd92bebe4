package unnamed;

/** Exception created from an error code, a message and a cause; only the message and cause are kept. */
public final class CodedException extends Exception {

  /**
   * errorCode is discarded; only the message and cause are kept.
   */
  CodedException(int errorCode, String message, Throwable cause) {
    super(message, cause);
  }
}
