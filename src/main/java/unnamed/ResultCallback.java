/*
 * An injector-style interface whose single method receives the ChatInfoSheet.
 */
package unnamed;

/**
 * The component's part that injects the chat info sheet.
 */
public interface ResultCallback {
    void onResult(ChatInfoSheet sheet);
}
