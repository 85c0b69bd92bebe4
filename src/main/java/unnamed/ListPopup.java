package unnamed;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import net.syronix.metatrader5np.R;

/**
 * A popup list of symbols; picking one tells its position and closes the popup.
 */
public class ListPopup extends PopupWindow {
    public interface OnItemClick {
        void onItemClick(int position);
    }

    private final ListView list;

    public ListPopup(Activity activity) {
        super(activity);
        list = new ListView(activity);
        list.setBackgroundColor(ContextCompat.getColor(activity, R.color.drawer_background_normal));
        setContentView(list);
        setFocusable(true);
    }

    public void setSymbols(ListAdapter symbols) {
        list.setAdapter(symbols);
    }

    public void setOnItemClick(OnItemClick listener) {
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            listener.onItemClick(position);
        });
    }
}
