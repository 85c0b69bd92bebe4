package unnamed;

/**
 * Callback receiving a result of type {@code S}.
 */
public abstract class ResultCallback4<S> {

  /**
   * Optional hook; does nothing by default.
   */
  public void onStart() {
  }

  /**
   * Receives the result.
   *
   * @param result the result
   */
  public abstract void onResult(S result);
}
