/*
 * A list view that reports each scroll change to at most one listener, after the base class has
 * handled it.
 */
package net.syronix.metatrader5.ui.accounts;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.ref.WeakReference;

import net.syronix.ui.MQListView;

public class AccountsList extends MQListView {
    interface OnScrollChangedListener {
        void onScrolled(int x, int y, int oldX, int oldY);
    }

    /**
     * Held weakly, so the list does not keep its listener alive; once the listener is collected,
     * scroll changes are no longer reported. Each call to the setter replaces the previous
     * listener, and passing null stops reporting in the same way.
     */
    private WeakReference<OnScrollChangedListener> listener = null;

    public AccountsList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);

        OnScrollChangedListener scrollListener = listener == null ? null : listener.get();
        if (scrollListener != null) {
            scrollListener.onScrolled(x, y, oldX, oldY);
        }
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = new WeakReference<OnScrollChangedListener>(listener);
    }

    public AccountsList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
