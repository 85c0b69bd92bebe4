package unnamed;

/**
 * Marks the generated static factories of the component (dagger's Factory, without the get()
 * these static-only factories don't have).
 */
public interface Listener {
}
