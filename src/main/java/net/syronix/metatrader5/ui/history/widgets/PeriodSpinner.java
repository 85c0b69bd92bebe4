/*
 * A Spinner that reports each setSelection(int) call to a single listener, passing the same
 * position after the superclass has applied it. The listener is held weakly, so the spinner does
 * not keep it alive.
 */
package net.syronix.metatrader5.ui.history.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import java.lang.ref.WeakReference;

public class PeriodSpinner extends Spinner {

    /**
     * Null until a listener is set; each later call replaces the previous listener.
     */
    private WeakReference<OnPeriodSelectedListener> listener = null;

    public interface OnPeriodSelectedListener {
        public void onPeriodSelected(int selection);
    }

    public PeriodSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PeriodSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPeriodSelectedListener(OnPeriodSelectedListener aListener) {
        // Only a weak reference is kept, so the callbacks stop once nothing else holds the
        // listener.
        listener = new WeakReference<>(aListener);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        // The listener is notified on every call, even when the position is unchanged.
        if (listener != null) {
            OnPeriodSelectedListener l = listener.get();
            if (l != null) {
                l.onPeriodSelected(position);
            }
        }
    }
}
