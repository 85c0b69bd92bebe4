package unnamed;

public final class SessionFactory implements Listener {
    public static PermissionRequester2 createSession(ScreenMapper mapper, PermissionRequester requester) {
        // The mapper's result goes through a not-null check before it is returned.
        return Preconditions4.checkNotNull(mapper.toScreen(requester));
    }
}
