/*
 * Converts a requester through the mapper and fails fast if the mapper returns null.
 */
package unnamed;

import dagger.internal.Preconditions;

public final class SessionFactory implements Listener {
    public static PermissionChecker createSession(ScreenMapper mapper, PermissionRequester requester) {
        return Preconditions.checkNotNull(mapper.toScreen(requester));
    }
}
