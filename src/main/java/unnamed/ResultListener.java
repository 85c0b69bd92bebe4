/*
 * A javax.inject Provider of T that adds no members.
 */
package unnamed;

public interface ResultListener<T> extends javax.inject.Provider<T> {
}
