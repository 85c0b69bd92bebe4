/*
 * Provider whose real provider is supplied after construction through setDelegate. setDelegate
 * succeeds only once, requires a non-null delegate, and throws ClassCastException for a provider
 * of another type. get forwards to the delegate and throws IllegalStateException until it is set.
 */
package unnamed;

public final class DelegateFactory2<T> implements javax.inject.Provider<T> {
    private javax.inject.Provider<T> delegate;

    public static <T> void setDelegate(javax.inject.Provider<T> provider, javax.inject.Provider<T> delegate) {
        dagger.internal.Preconditions.checkNotNull(delegate);
        DelegateFactory2<T> delegateFactory = (DelegateFactory2<T>) provider;
        if (delegateFactory.delegate != null) {
            throw new IllegalStateException();
        } else {
            delegateFactory.delegate = delegate;
        }
    }

    @Override
    public T get() {
        javax.inject.Provider<T> delegate = this.delegate;
        if (delegate != null) {
            return delegate.get();
        } else {
            throw new IllegalStateException();
        }
    }
}
