/*
 * Both types are empty markers, so anything can implement Entry.
 */
package unnamed;

/**
 * The type of the entries AcceptAll is asked about; it reads none of their members.
 */
public interface Candidates {
    interface Entry {
    }
}
