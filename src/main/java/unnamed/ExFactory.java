/*
 * Singleton provider whose get returns ValueModule.provide() after a non-null check. The holder
 * class creates the instance lazily on the first getInstance call.
 */
package unnamed;

public final class ExFactory implements ResultListener<ProvidedValue> {
  private static final class InstanceHolder {
    private static final ExFactory INSTANCE = new ExFactory();
  }

  public static ExFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static ProvidedValue provideEx() {
    return NullChecks.checkNotNull(ValueModule.provide(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ProvidedValue get() {
    return provideEx();
  }
}
