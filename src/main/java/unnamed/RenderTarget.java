/*
 * Shows one ChatMessage in an AlertDialog. The title joins the formatted date and time with a
 * space, and the body is the payload; setMessage must be called before the dialog is shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import net.syronix.channels.ChatMessage;

/**
 * The details of one message: when it was written and its text.
 */
public class RenderTarget extends DialogFragment {
    RenderStyle renderStyle;
    RenderOptions renderOptions;
    private ChatMessage message;

    public RenderTarget setMessage(ChatMessage message) {
        this.message = message;
        return this;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // It hands itself to the activity's component only while renderOptions is still null. The
        // activity must be a GeneratedComponentManager whose component is an ItemListener, or the
        // casts throw ClassCastException.
        if (renderOptions == null)
            ((ItemListener) ((GeneratedComponentManager<?>) requireActivity()).generatedComponent()).onEventReceived(this);
    }

    /** Restored by the system, it has lost its message, so it closes. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(TimeUtils.formatDate(message.time) + " " + TimeUtils.formatTime(requireContext(), message.time))
                .setMessage(message.payload)
                .setPositiveButton(StringRes.ok, null)
                .create();
    }
}
