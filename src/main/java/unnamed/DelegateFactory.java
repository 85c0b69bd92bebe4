/*
 * A Provider that can be handed out before the provider it forwards to exists. Until setDelegate
 * runs, get returns null through nullProvider. setDelegate may run only once, and after it every
 * get forwards to the delegate.
 */
package unnamed;

import javax.inject.Provider;

import dagger.MembersInjector;

class DelegateFactory<T> implements Provider<T> {
  private static final MembersInjector<Object> noOpInjector = (obj) -> {
    injectNothing((Provider) obj);
  };

  private static final Provider<Object> nullProvider = () -> {
    return returnNull();
  };

  private MembersInjector<Provider<T>> membersInjector;
  /**
   * Volatile so that a get on another thread sees the delegate written inside the synchronized
   * block.
   */
  private volatile Provider<T> delegate;

  private DelegateFactory(MembersInjector<Provider<T>> membersInjector, Provider<T> delegate) {
    this.membersInjector = membersInjector;
    this.delegate = delegate;
  }

  static <T> DelegateFactory<T> create() {
    return new DelegateFactory(noOpInjector, nullProvider);
  }

  private static void injectNothing(Provider provider) {
  }

  private static Object returnNull() {
    return null;
  }

  void setDelegate(Provider<T> delegate) {
    // An identity check against nullProvider tells whether a delegate was already set; a second
    // call throws IllegalStateException.
    if (this.delegate == nullProvider) {
      MembersInjector<Provider<T>> membersInjector;
      synchronized(this) {
        membersInjector = this.membersInjector;
        this.membersInjector = null;
        this.delegate = delegate;
      }

      // Runs outside the lock on the injector taken under it; the injector from create does
      // nothing with the delegate.
      membersInjector.injectMembers(delegate);
    } else {
      throw new IllegalStateException("provide() can be called only once.");
    }
  }

  @Override
  public T get() {
    return this.delegate.get();
  }
}
