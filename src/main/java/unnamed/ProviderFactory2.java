/*
 * Lazily created singleton provider. Each get() returns ProviderModule.create() and fails with the
 * given message if that result is null.
 */
package unnamed;

public final class ProviderFactory2 implements ResultListener<ProvidedValue> {
    public static ProviderFactory2 getInstance() {
        return InstanceHolder.instance;
    }

    public static ProvidedValue provideInstance() {
        return Preconditions.checkNotNull(ProviderModule.create(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ProvidedValue get() {
        return provideInstance();
    }

    private static final class InstanceHolder {
        private static final ProviderFactory2 instance = new ProviderFactory2();
    }
}
