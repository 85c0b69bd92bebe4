/*
 * Static switch that isEnabled() reads from the Settings of one shared instance. That Settings
 * object comes from Providers.lazy wrapped around a Providers.singleton of a SettingsFactory.
 */
package unnamed;

public final class FeatureGate implements Provider {
  private static final FeatureGate instance = new FeatureGate();
  private final Provider provider;

  public FeatureGate() {
    final var factory = Providers.singleton(new SettingsFactory());
    provider = Providers.lazy(factory);
  }

  public static boolean isEnabled() {
    return instance.get().isEnabled();
  }

  @Override
  public final Settings get() { return (Settings) provider.get(); }
}
