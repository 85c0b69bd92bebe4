/*
 * Defines three boolean measurement feature flags, each defaulting to true, created once in the
 * static initializer from one configured factory. isCheckOnResetAndEnable reads the reset flag's
 * current value, while isEnabled is fixed at true.
 */
package unnamed;

public final class SessionFlags implements SessionConfig {
   public static final FeatureFlag SESSIONS_CHECK_ON_RESET;
   public static final FeatureFlag SESSIONS_CHECK_ON_STARTUP;
   public static final FeatureFlag SESSIONS_START_BEFORE_VIEW;

    @Override
    public final boolean isCheckOnResetAndEnable() {
        return (Boolean)SESSIONS_CHECK_ON_RESET.get();
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

   static {
      // All three flags share the URI built for the measurement package.
      FlagFactory factory = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement")).configure();
      SESSIONS_CHECK_ON_RESET = factory.createFlag("measurement.client.sessions.check_on_reset_and_enable2", true);
      SESSIONS_CHECK_ON_STARTUP = factory.createFlag("measurement.client.sessions.check_on_startup", true);
      SESSIONS_START_BEFORE_VIEW = factory.createFlag("measurement.client.sessions.start_session_before_view_screen", true);
   }
}
