package unnamed;

import android.content.Context;

/**
 * Factory for {@link StringResolver} instances
 */
public class AuthClientFactory {

    /**
     * Create a resolver for the given context
     */
    public StringResolver createAuthClient(Context context) {
        // Returns a new ContextStringProvider on each call; nothing is cached.
        return new ContextStringProvider(context);
    }
}
