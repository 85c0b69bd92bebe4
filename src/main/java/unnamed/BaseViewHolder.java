/*
 * The constructor looks up the part's root by id inside the given view and calls findViews() only
 * if it is found. The helpers read colours and strings through the context. A null view or a
 * missing id leaves root null and findViews() uncalled, so subclasses check isReady() before using
 * their views.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.syronix.metatrader5np.R;

/**
 * Holds the views of one part of a screen: the part is the view with the id getLayoutId() gives,
 * found in the screen's view; findViews() looks its children up once it is found.
 */
public abstract class BaseViewHolder {
    protected final Context context;
    private final View root;

    public BaseViewHolder(Context context, View view) {
        this.context = context;
        // getLayoutId() is called from the constructor, before subclass fields are initialised, so
        // it has to return a value that depends on none of them.
        root = view == null ? null : view.findViewById(getLayoutId());
        if (root != null)
            findViews();
    }

    protected abstract int getLayoutId();

    protected abstract void findViews();

    /** Whether the part is on the screen (its views were found). */
    public boolean isReady() {
        return root != null;
    }

    /**
     * Valid only when isReady(); with a null root this throws NullPointerException.
     */
    protected View findView(int id) {
        return root.findViewById(id);
    }

    protected int getColor(int id) {
        return ContextCompat.getColor(context, id);
    }

    protected String getString(int id) {
        return context.getString(id);
    }

    protected void clearViews(TextView... views) {
        for (TextView view : views)
            TextUtil.setText(view, "");
    }

    /** Colours a value by its sign (red below zero) when colored, else in the default text colour. */
    protected void applyColor(TextView view, boolean colored) {
        if (view == null)
            return;
        if (!colored)
            view.setTextColor(getColor(R.color.text_color_default));
        else
            view.setTextColor(getColor(view.getText().toString().startsWith("-") ? R.color.trade_red : R.color.trade_blue));
    }

    /** The narrow layout's look: the part keeps less space at its sides. */
    public void setCompact() {
        if (root != null) {
            final int padding = (int) DeviceUtils.dpToPx(8);
            root.setPadding(padding, root.getPaddingTop(), padding, root.getPaddingBottom());
        }
    }
}
