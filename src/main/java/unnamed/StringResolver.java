/*
 * Single method that turns a string resource id into its text.
 */
package unnamed;

/**
 * Gives the text of a string resource.
 */
public interface StringResolver {
    String getString(int resId);
}
