package net.syronix.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckedTextView;

/**
 * Toggles itself on click unless auto-toggle is off, then passes the click to the listener given
 * to setOnClickListener.
 */
public class MaterialCheckedView extends AppCompatCheckedTextView {
    private OnClickListener clickListener = null;

    private boolean autoToggle = true;

    //region Constructors

    public MaterialCheckedView(final Context context,
                               final AttributeSet attrs) {
        super(context, attrs);

        installClickInterceptor();
    }

    public MaterialCheckedView(final Context context,
                               final AttributeSet attrs,
                               final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        installClickInterceptor();
    }

    //endregion

    //region Handle click

    private void installClickInterceptor() {
        // Goes through super so this internal handler stays installed. The overridden
        // setOnClickListener only stores the outer listener.
        super.setOnClickListener(v -> handleClick(v));
    }

    private void handleClick(View source) {
        if (autoToggle) {
            // Toggling comes first, so the listener already sees the new checked state.
            toggle();
        }

        if (clickListener != null) {
            clickListener.onClick(source);
        }
    }

    //endregion

    /**
     * Set a flag defining how this view should handle the click on it.
     * If set to true, the view toggles right away, then it sends the event to the listener.
     * Otherwise, the view just sends the click event and lets the listener handle the display.
     * @param enabled If true, the view toggles itself on click before notifying the listener,
     *                otherwise it only notifies the listener.
     */
    public void setAutoToggleMode(boolean enabled) {
        autoToggle = enabled;
    }

    //region Listener

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Doesn't replace the internal handler. Passing null only stops forwarding.
        this.clickListener = listener;
    }

    //endregion
}
