/*
 * Lazily supplies one shared GatewayFlags, built from DefaultGatewayFlags and memoized, with
 * static entry points that use the singleton.
 */
package unnamed;

public final class GatewayProvider implements ValueSupplier {
   private static final GatewayProvider INSTANCE = new GatewayProvider();
   private final ValueSupplier provider;

   public GatewayProvider() {
      ValueSupplier source = ValueSuppliers.of(new DefaultGatewayFlags());
      this.provider = ValueSuppliers.memoize(source);
   }

   public static boolean initialize() {
      // Calls initialize on the memoized flags; the method always returns true whatever that call
      // does.
      INSTANCE.get().initialize();
      return true;
   }

   public static boolean isEnabled() {
      return INSTANCE.get().isEnabled();
   }

   @Override
   public final GatewayFlags get() {
      return (GatewayFlags)this.provider.get();
   }
}
