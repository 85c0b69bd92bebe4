/*
 * Holds a static report method that ignores both of its arguments.
 */
package unnamed;

public final class ErrorReporter<TResult> {
    // Intentionally does nothing.
    public static void report(Callback2 callback, Exception exception) {}
}
