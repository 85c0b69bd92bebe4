/*
 * Builds an alert dialog around two stacked text fields and, when OK is pressed, hands their text
 * to the app component's chat as credentials. Cancel only closes the dialog.
 */
package net.syronix.channels;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import dagger.hilt.internal.GeneratedComponentManager;

import net.syronix.metatrader5.AppComponent;
import net.syronix.metatrader5np.R;

/**
 * Asks for the chat account's login and password and logs the chat in with them.
 */
public class ChatLoginDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText login = new EditText(requireContext());
        login.setHint(R.string.login);
        final EditText password = new EditText(requireContext());
        password.setHint(R.string.password);
        // The text class combined with the password variation masks the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout fields = new LinearLayout(requireContext());
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(login);
        fields.addView(password);
        // The host activity must be a Hilt component manager whose component is an AppComponent.
        // Any other activity makes this cast throw when the dialog is created.
        final AppComponent component = (AppComponent) ((GeneratedComponentManager<?>) requireActivity()).generatedComponent();
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.chat_login)
                .setView(fields)
                .setPositiveButton(R.string.ok, (dialog, which) ->
                        component.chat.setCredentials(login.getText().toString(), password.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
