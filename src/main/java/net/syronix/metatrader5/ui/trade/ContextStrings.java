/*
 * Resolves string resources through a weakly held Context, so holding this provider does not keep
 * the context reachable; once the context has been collected, every lookup returns null.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Allows getting the context's string without keeping the direct context reference
 */
class ContextStrings implements StringProvider {
    private final WeakReference<Context> contextRef;

    public ContextStrings(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public String getString(int resid) {
        Context context = contextRef.get();
        if (context != null)
            return context.getString(resid);
        return  null;
    }
}
