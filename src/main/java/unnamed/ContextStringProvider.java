/*
 * Resolves string resource ids by passing them to the Context given at construction.
 */
package unnamed;

import android.content.Context;

public class ContextStringProvider implements StringResolver {
    private final Context context;

    public ContextStringProvider(Context ctx) {
        this.context = ctx;
    }

    @Override
    public String getString(int resId) {
        return this.context.getString(resId);
    }
}
