package unnamed;

/**
 * The delegate can be set exactly once. Calling get() before it is set, or setting it twice,
 * throws IllegalStateException.
 */
public final class DelegateFactory2<T> implements Listener<T> {
    private Listener<T> delegate;

    public static <T> void setDelegate(Listener<T> provider, Listener<T> delegate) {
        Preconditions4.checkNotNull(delegate);
        // Throws ClassCastException if provider is not a DelegateFactory2.
        DelegateFactory2<T> delegateFactory = (DelegateFactory2<T>) provider;
        if (delegateFactory.delegate != null) {
            throw new IllegalStateException();
        } else {
            delegateFactory.delegate = delegate;
        }
    }

    @Override
    public T get() {
        Listener<T> delegate = this.delegate;
        if (delegate != null) {
            return delegate.get();
        } else {
            throw new IllegalStateException();
        }
    }
}
