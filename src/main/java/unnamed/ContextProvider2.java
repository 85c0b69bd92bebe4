/*
 * Supplies a Context on demand; callers must handle a null result.
 */
package unnamed;

import android.content.Context;

/**
 * Hands out the context a check needs, or null when there is none.
 */
public interface ContextProvider2 {
    Context get();
}
