package net.syronix.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * The app's spinner, with the adapter its rows use.
 */
public class MetaTraderSpinner extends AppCompatSpinner {
    public MetaTraderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Items shown by their text in the given row layout's text view.
     */
    public static class ItemAdapter<T> extends ArrayAdapter<T> {
        public ItemAdapter(Context context, int layout, int textViewId) {
            super(context, layout, textViewId);
        }
    }
}
