package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * What to attach to a message: a new photo, photos from the gallery, or any file. The listener
 * gets the chosen entry's title (a string resource).
 */
public class AttachMenuDialog extends DialogFragment {
    public interface Listener {
        void onOptionSelected(int titleRes);
    }

    private static final int[] OPTIONS = {StringRes.take_photo, StringRes.choose_photo, StringRes.attach_file};
    private Listener listener;

    public AttachMenuDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Restored by the system, it has lost its listener, so it closes. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final CharSequence[] titles = new CharSequence[OPTIONS.length];
        for (int i = 0; i < OPTIONS.length; i++)
            titles[i] = getString(OPTIONS[i]);
        return new AlertDialog.Builder(requireContext())
                .setTitle(StringRes.attach)
                .setItems(titles, (dialog, which) -> {
                    if (listener != null)
                        listener.onOptionSelected(OPTIONS[which]);
                })
                .create();
    }
}
