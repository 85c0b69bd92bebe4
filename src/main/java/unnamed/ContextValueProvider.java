package unnamed;

import android.content.Context;

public final class ContextValueProvider implements Listener {

    public static StringResolver provide(AuthClientFactory authClientFactory, Context context) {
        // A null from createAuthClient goes to checkNotNull rather than being returned.
        return Preconditions4.checkNotNull(authClientFactory.createAuthClient(context));
    }
}
