/*
 * Lazily supplies one shared BooleanCondition, built from a DefaultBooleanCondition and memoized,
 * and exposes its match result through a static check.
 */
package unnamed;

public final class ConfigHolder implements ValueSupplier {
   private static final ConfigHolder INSTANCE = new ConfigHolder();
   private final ValueSupplier provider;

   public ConfigHolder() {
      ValueSupplier source = ValueSuppliers.of(new DefaultBooleanCondition());
      this.provider = ValueSuppliers.memoize(source);
   }

   public static boolean isSupported() {
      // Goes through the static INSTANCE, not through any separately constructed holder.
      return INSTANCE.get().matches();
   }

   @Override
   public final BooleanCondition get() {
      return (BooleanCondition)this.provider.get();
   }
}
