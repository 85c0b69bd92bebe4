/*
 * Builds a StringResolver by asking the factory for an auth client for the given context. It
 * throws NullPointerException at once if the factory returns null.
 */
package unnamed;

import android.content.Context;

import dagger.internal.Preconditions;

public final class ContextValueProvider implements Listener {

    public static StringResolver provide(AuthClientFactory authClientFactory, Context context) {
        return Preconditions.checkNotNull(authClientFactory.createAuthClient(context));
    }
}
