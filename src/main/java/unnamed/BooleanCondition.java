package unnamed;

/**
 * Single no-argument check returning whether its condition currently holds.
 */
public interface BooleanCondition {
    boolean matches();
}
