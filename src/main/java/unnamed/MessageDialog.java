/*
 * The setters only store values. onCreateView reads them once to build a vertical layout of icon,
 * message text and buttons, with the positive button above the secondary one. Values set after the
 * view exists are not shown until it is built again.
 */
package unnamed;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a coloured icon, a message and up to two buttons; the buttons' listeners decide
 * whether it closes.
 */
public class MessageDialog extends DialogFragment {
    /**
     * 0 means no icon; a colorRes of 0 keeps the icon's own colours.
     */
    private int iconRes;
    private int colorRes;
    private String message;
    private String positiveText;
    private View.OnClickListener positiveListener;
    private String secondaryText;
    private View.OnClickListener secondaryListener;

    public MessageDialog setIcon(int iconRes, int colorRes) {
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public MessageDialog setSecondaryButton(String text, View.OnClickListener listener) {
        secondaryText = text;
        secondaryListener = listener;
        return this;
    }

    /** Restored by the system, it has lost its message and its buttons' listeners, so it closes. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 16 dp converted to pixels, used around the layout and above and below the text.
        int padding = (int) DeviceUtils.dpToPx(16);
        layout.setPadding(padding, padding, padding, padding);
        if (iconRes != 0) {
            ImageView icon = new ImageView(requireContext());
            icon.setImageResource(iconRes);
            if (colorRes != 0)
                icon.setColorFilter(ContextCompat.getColor(requireContext(), colorRes));
            layout.addView(icon);
        }
        TextView text = new TextView(requireContext());
        // The text view is added even when message is null, which leaves an empty padded line.
        text.setText(message);
        text.setPadding(0, padding, 0, padding);
        layout.addView(text);
        addButton(layout, positiveText, positiveListener);
        addButton(layout, secondaryText, secondaryListener);
        return layout;
    }

    private void addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        // A null text leaves that button out; a non-null text with a null listener still shows a
        // button that does nothing when tapped.
        if (text == null)
            return;
        Button button = new Button(requireContext());
        button.setText(text);
        button.setOnClickListener(listener);
        // Each button spans the layout's width.
        layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
