/*
 * One method that receives the screen typed as InjectionTarget.
 */
package unnamed;

/**
 * Injects the first-run offer; the application's component implements it.
 */
public interface FragmentInjector {
    void injectFragment(InjectionTarget fragment);
}
