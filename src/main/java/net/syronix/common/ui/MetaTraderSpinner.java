/*
 * A spinner plus an ArrayAdapter whose closed row can show a fixed title over the selected item,
 * moving the item's text into a hint view.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import net.syronix.metatrader5np.R;

/**
 * The app's spinner, with the adapter its rows use.
 */
public class MetaTraderSpinner extends AppCompatSpinner {
    public MetaTraderSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Items shown by their text in the given row layout's text view. With a title, the shown row
     * (not the dropdown) has the title in that text view and the item's text in its hint.
     */
    public static class ItemAdapter<T> extends ArrayAdapter<T> {
        private CharSequence title;

        public ItemAdapter(Context context, int layout, int textViewId) {
            super(context, layout, textViewId);
        }

        public void setTitle(CharSequence title) {
            this.title = title;
            // The closed row only rebinds after a data change notice; without it the old title
            // stays on screen.
            notifyDataSetChanged();
        }

        public void setTitle(int title) {
            setTitle(getContext().getString(title));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView first fills the adapter's text view with the item's text.
            // getDropDownView is not overridden, so dropdown rows keep only the item text.
            final View view = super.getView(position, convertView, parent);
            final TextView hint = view.findViewById(R.id.param_hint);
            final TextView text = view.findViewById(R.id.param_title);
            // Applies only when a title is set and the row layout has both views; otherwise the
            // row stays as ArrayAdapter built it.
            if (title != null && hint != null && text != null) {
                // Copies what param_title shows now (the item's text when the adapter was built
                // with that id) into the hint before the title overwrites it; in the other order
                // the hint would show the title.
                hint.setText(text.getText());
                text.setText(title);
            }
            return view;
        }
    }
}
