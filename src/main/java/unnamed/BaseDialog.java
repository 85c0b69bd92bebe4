/*
 * The fields are the whole description of the dialog, and update rebuilds the layout from them
 * each time. It empties content, then adds, in order, the progress wheel, icon, title, message and
 * full-width button, each only when set. content exists only between onCreateView and
 * onDestroyView. Setters called before that are shown when the view is built; setters called while
 * it is open need an update call.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog with a title, and optionally a coloured icon or a progress wheel, a message and one
 * button. The setters only note what to show; update() shows it, in place when the dialog is open.
 */
public class BaseDialog extends DialogFragment {
    private String title;
    private String message;
    private int iconRes;
    private int colorRes;
    private boolean progress;
    private String buttonText;
    private View.OnClickListener buttonListener;
    /**
     * Null outside the view's lifetime; update takes that as the sign that nothing is on screen.
     */
    private LinearLayout content;

    /**
     * Resets what to show but not content, so clear().setTitle(...).update() on an open dialog
     * replaces all it showed.
     */
    public BaseDialog clear() {
        title = null;
        message = null;
        iconRes = 0;
        colorRes = 0;
        progress = false;
        buttonText = null;
        buttonListener = null;
        return this;
    }

    public BaseDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public BaseDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public BaseDialog setIcon(int iconRes, int colorRes) {
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        return this;
    }

    public BaseDialog showProgress() {
        progress = true;
        return this;
    }

    public BaseDialog setButton(String text, View.OnClickListener listener) {
        buttonText = text;
        buttonListener = listener;
        return this;
    }

    public void update() {
        if (content == null)
            return;
        // Every call starts from an empty layout, so calling update twice never doubles a view.
        content.removeAllViews();
        if (progress)
            content.addView(new ProgressBar(content.getContext()));
        if (iconRes != 0) {
            final ImageView icon = new ImageView(content.getContext());
            icon.setImageResource(iconRes);
            // A colour of 0 keeps the icon's own colours; without an icon the colour is ignored.
            if (colorRes != 0)
                icon.setColorFilter(ContextCompat.getColor(content.getContext(), colorRes));
            content.addView(icon);
        }
        addText(title);
        addText(message);
        if (buttonText != null) {
            final Button button = new Button(content.getContext());
            button.setText(buttonText);
            button.setOnClickListener(buttonListener);
            content.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * A null text adds no view, so a dialog without a message has no empty line.
     */
    private void addText(String text) {
        if (text == null)
            return;
        final TextView view = new TextView(content.getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        content.addView(view);
    }

    /** Restored by the system, it has lost what it shows and its button's listener, so it closes. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        final int padding = (int) DeviceUtils.dpToPx(16);
        content.setPadding(padding, padding, padding, padding);
        // Values set before the dialog is shown appear on its first display through this call.
        update();
        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that an update after the view is gone returns early instead of filling a
        // detached layout.
        content = null;
    }
}
