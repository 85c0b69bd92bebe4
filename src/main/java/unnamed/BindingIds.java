/*
 * Fixed int constants, passed where a binding variable id is expected.
 */
package unnamed;

/**
 * The data binding variable ids of the chat layouts (what the build would generate as BR).
 */
public final class BindingIds {
    public static final int _all = 0;
    public static final int viewModel = 1;
}
