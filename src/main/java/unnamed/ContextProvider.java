/*
 * Each get() reads the Context from the wrapped provider, which must be a ContextHolder or the
 * cast throws, and wraps it in a new ContextualValue.
 */
package unnamed;

import android.content.Context;

public final class ContextProvider implements Provider2 {
    private final Provider2 provider;

    public ContextProvider(final Provider2 provider) {
        this.provider = provider;
    }

    @Override
    public final Object get() {
        final Context context = ((ContextHolder) provider).getContext();
        return new ContextualValue(context);
    }
}
