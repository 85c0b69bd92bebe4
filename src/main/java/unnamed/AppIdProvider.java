/*
 * Returns the app id from AppIdModule, passed through Preconditions4.checkNotNull.
 */
package unnamed;

public final class AppIdProvider implements Listener {
    public static String getAppId() {
        return Preconditions4.checkNotNull(AppIdModule.provideAppId());
    }
}
