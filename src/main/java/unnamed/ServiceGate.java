/*
 * Static access to one shared Service taken from Providers.lazy wrapped around a
 * Providers.singleton of a ServiceFactory. check() calls ensureStarted and then returns true every
 * time; isActive and isReady pass on the service's isRunning and isReady answers.
 */
package unnamed;

public final class ServiceGate implements Provider {
    private static final ServiceGate instance = new ServiceGate();
    private final Provider provider;

    public ServiceGate() {
        final var factory = Providers.singleton(new ServiceFactory());
        provider = Providers.lazy(factory);
    }

    public static boolean check() {
        instance.get().ensureStarted();
        return true;
    }

    public static boolean isActive() {
        return instance.get().isRunning();
    }

    public static boolean isReady() {
        return instance.get().isReady();
    }

    @Override
    public final Service get() {
        return (Service) provider.get();
    }
}
