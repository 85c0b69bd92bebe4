/*
 * Wraps a ListView in a focusable popup. Callers supply an adapter and a click listener; a tap
 * closes the popup first and then reports the position.
 */
package unnamed;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import net.syronix.metatrader5np.R;

/**
 * A popup list (symbols, sort modes); picking an entry tells its position and closes the popup.
 */
public class ListPopup extends PopupWindow {
    public interface OnItemClick {
        void onItemClick(int position);
    }

    public interface ListPopupItemListener {
        void onItemSelected(int position);
    }

    private final ListView list;

    public ListPopup(Activity activity) {
        super(activity);
        list = new ListView(activity);
        list.setBackgroundColor(ContextCompat.getColor(activity, R.color.drawer_background_normal));
        setContentView(list);
        // Focusable, so the list receives focus and key events such as back.
        setFocusable(true);
    }

    public void setSymbols(ListAdapter symbols) {
        list.setAdapter(symbols);
    }

    public void setAdapter(ListAdapter adapter) {
        // Does exactly what setSymbols does.
        setSymbols(adapter);
    }

    public void setOnItemClick(OnItemClick listener) {
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The popup is dismissed before the listener runs, so a listener that opens another
            // popup never finds this one still showing.
            dismiss();
            listener.onItemClick(position);
        });
    }

    public void setListener(ListPopupItemListener listener) {
        // Routes the second listener type through the same click path, so the dismiss-then-report
        // order holds for both types.
        setOnItemClick(listener::onItemSelected);
    }
}
