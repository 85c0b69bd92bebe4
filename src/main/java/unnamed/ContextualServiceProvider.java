/*
 * Adapts a Provider2 that is also a ContextHolder, so each create() builds a ContextualService
 * from the holder's current context.
 */
package unnamed;

public final class ContextualServiceProvider implements Provider2 {

    private final Provider2 provider;

    public ContextualServiceProvider(Provider2 provider) {
        this.provider = provider;
    }

    @Override
    public final Object create() {
        ContextHolder holder = (ContextHolder) this.provider;
        return new ContextualService(holder.getContext());
    }
}
