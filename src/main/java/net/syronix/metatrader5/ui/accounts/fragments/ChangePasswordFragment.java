/*
 * Shows a screen for changing the current account's master or investor password, or, in reset
 * mode, for setting a new one without entering the current password. onViewCreated reads the reset
 * flag and attaches one shared watcher to all three password inputs; that watcher validates them
 * and enables the change button. onStart fills the subtitle and clears the inputs while the
 * terminal is connected. The button subscribes a one-shot listener to event 1035, then sends the
 * request, and the listener shows the result dialog. navigateToChangePassword opens the screen, as
 * a dialog on tablets.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.common.ui.PasswordWidget;
import net.syronix.common.ui.TextInput;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNetwork;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.ui.common.ActionBarDialogFragment;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.LocaleFormatter;
import unnamed.NavigationController2;
import unnamed.PeriodFormatter;

public class ChangePasswordFragment extends ActionBarDialogFragment {
    /**
     * Read from the "is_reset_mode" argument. When true, the current-password input and type
     * spinner are hidden, the watcher skips the current-password check, and a successful reply
     * triggers a reconnect.
     */
    private boolean resetMode = false;
    /**
     * Starts at 5 but is replaced in onViewCreated by the accounts minimum. It is used both in the
     * description text and in the watcher's length check.
     */
    private int minPassword = 5;

    /**
     * One instance is shared by all three inputs, so an edit in any field revalidates every field.
     */
    private ChangePasswordFragment.PasswordTextWatcher passwordWatcher = new ChangePasswordFragment.PasswordTextWatcher();
    private PasswordWidget passwordIndicator;
    private TextInput currentPasswordInput;
    private TextInput newPasswordInput;
    private TextInput confirmPasswordInput;
    private TextView emptyPasswordError;
    private TextView descriptionError;
    private TextView mismatchError;
    private View changeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments are absent when the fragment is created without navigateToChangePassword,
        // which leaves reset mode off.
        resetMode = arguments != null && arguments.getBoolean("is_reset_mode", false);
        minPassword = AccountsBase.getInstance().accountsMinPassword();

        emptyPasswordError = (TextView) view.findViewById(R.id.error_password_empty);
        descriptionError = (TextView) view.findViewById(R.id.error_description);
        mismatchError = (TextView) view.findViewById(R.id.error_password_match);

        // The order of the items matters: submitPasswordChange sends type 0 for position 0
        // (master) and type 1 for any other position (investor).
        ArrayAdapter<String> typeAdapter = new MetaTraderSpinner.ItemAdapter<>(view.getContext(),
                R.layout.record_spinner, R.id.param_title);
        typeAdapter.setDropDownViewResource(R.layout.record_param_spinner_dropdown);
        typeAdapter.add(getString(R.string.change_master_password));
        typeAdapter.add(getString(R.string.change_investor_password));
        Spinner spinner = (Spinner) view.findViewById(R.id.password_type_spinner);
        if (spinner != null) {
            spinner.setAdapter(typeAdapter);
            // With the spinner hidden the user cannot change the selection, so a reset request is
            // sent with the type for position 0.
            if (resetMode) {
                spinner.setVisibility(View.GONE);
                View paddings = view.findViewById(R.id.padding_top);
                if (paddings != null) {
                    paddings.setVisibility(View.GONE);
                }
                // The current-password check is skipped in reset mode, so its error line is hidden
                // as well.
                if (emptyPasswordError != null) {
                    emptyPasswordError.setVisibility(View.GONE);
                }
            }
        }

        currentPasswordInput = (TextInput) view.findViewById(R.id.current_password);
        newPasswordInput = (TextInput) view.findViewById(R.id.new_password);
        confirmPasswordInput = (TextInput) view.findViewById(R.id.new_password_confirm);

        if (currentPasswordInput != null) {
            currentPasswordInput.addTextWatcher(passwordWatcher);
            currentPasswordInput.setVisibility(resetMode ? View.GONE : View.VISIBLE);
        }
        if (newPasswordInput != null) {
            newPasswordInput.addTextWatcher(passwordWatcher);
        }
        if (confirmPasswordInput != null) {
            confirmPasswordInput.addTextWatcher(passwordWatcher);
        }
        passwordIndicator = (PasswordWidget) view.findViewById(R.id.password_indicator);

        changeButton = view.findViewById(R.id.change_password_button);
        // The watcher sets the button's enabled state after each edit, so a click is only possible
        // after the latest edit has passed every check.
        if (changeButton != null) {
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitPasswordChange();
                }
            });
        }

        TextView description = (TextView) view.findViewById(R.id.password_description);
        if (description != null) {
            if (resetMode) {
                // minPassword is passed as a format argument, so the text shows the server minimum
                // rather than the default of 5.
                description.setText(getString(R.string.password_reset_description, minPassword));
            } else {
                description.setText(getString(R.string.password_description, minPassword));
            }
        }

        View topBar = view.findViewById(R.id.top_bar);
        // On phones the top bar is hidden, while tablets keep it because the screen opens as a
        // dialog there.
        if (!DeviceUtils.isTablet() && topBar != null) {
            topBar.setVisibility(View.GONE);
        }

        View backButton = view.findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBackPress();
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        resetMainActivity();

        TerminalNetwork terminal = Terminal.peekInstance();

        setTitleRes(R.string.change_password);

        // The subtitle and input clearing happen only at this status or higher; otherwise the
        // subtitle is cleared. For example, login 12345 with name "Demo" becomes "12345, Demo",
        // and an empty name leaves just "12345".
        if (terminal != null && terminal.networkConnectionStatus() >= 2) {
            StringBuilder builder = new StringBuilder();
            builder.append(terminal.networkAccountLogin());
            if (!TextUtils.isEmpty(terminal.networkAccountName())) {
                builder.append(", ").append(terminal.networkAccountName());
            }
            setSubtitle(builder.toString());

            // The inputs are emptied on every start, so a password typed earlier is not kept when
            // the screen is shown again.
            View view = getView();
            if (view != null) {
                TextInput input = (TextInput) view.findViewById(R.id.current_password);
                if (input != null) {
                    input.setText("");
                }

                input = (TextInput) view.findViewById(R.id.new_password);
                if (input != null) {
                    input.setText("");
                }

                input = (TextInput) view.findViewById(R.id.new_password_confirm);
                if (input != null) {
                    input.setText("");
                }
            }

            setBarColors(R.drawable.accounts_background, R.color.nav_bar_background);
        } else {
            setSubtitle(null);
        }
    }


    private void showView(TextView view) {
        if (view == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the error line's space, so the layout does not jump as
     * errors appear and disappear.
     */
    private void hideView(TextView view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void showErrorText(TextView view, int messageId) {
        if (view == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);
        view.setText(messageId);
    }

    /**
     * Returns "" instead of null, so the watcher can call equals and length without null checks.
     */
    private String getPasswordText(TextInput input) {
        if (input == null) {
            return "";
        }

        CharSequence editable = input.getText();
        if (editable == null) {
            return "";
        }
        return editable.toString();
    }

    private class PasswordTextWatcher implements TextWatcher {
        /**
         * The result is recomputed from all three fields no matter which one changed. ok stays
         * true only if every check passes.
         */
        public void afterTextChanged(Editable s) {
            boolean ok = true;

            String currentPassword = getPasswordText(currentPasswordInput);
            String newPassword = getPasswordText(newPasswordInput);
            String confirmPassword = getPasswordText(confirmPasswordInput);

            boolean empty;
            boolean weak;

            // Indicator
            if (passwordIndicator != null) {
                passwordIndicator.setPassword(newPassword, minPassword);
                passwordIndicator.invalidate();
            }

            // Current password
            if (!resetMode) {
                empty = TextUtils.isEmpty(currentPassword);

                // The error is hidden first and shown again only if the field is still empty, so
                // it clears as soon as the user types.
                hideView(emptyPasswordError);
                if (empty) {
                    showErrorText(emptyPasswordError, R.string.certificate_password_empty);
                    ok = false;
                }
            }

            // Password valid
            empty = TextUtils.isEmpty(newPassword);
            // The password is weak if it is empty, fails PeriodFormatter.isPasswordValid, or is
            // shorter than the minimum. For example, with a minimum of 5, "abc1" has length 4 and
            // is weak.
            weak = empty || !PeriodFormatter.isPasswordValid(newPassword) || newPassword.length() < minPassword;
            if (empty) {
                ok = false;
                showErrorText(descriptionError, R.string.certificate_password_empty);
            } else if (weak) {
                ok = false;
                showErrorText(descriptionError, R.string.certificate_password_weak);
            } else {
                hideView(descriptionError);
            }

            // Password mismatch
            boolean mismatch = !newPassword.equals(confirmPassword);
            hideView(mismatchError);
            if (mismatch) {
                ok = false;
                showView(mismatchError);
            }

            if (changeButton != null) {
                changeButton.setEnabled(ok);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /**
     * Returns without showing anything if the fragment is no longer attached to a context. The
     * login is formatted into either the success or the failure string using the app's locale.
     */
    private void showResultDialog(boolean result, long login) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        String message;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Locale locale = LocaleFormatter.getLocale();
        if (result) {
            message = String.format(locale,
                    context.getString(R.string.change_password_success), login);
        } else {
            message = String.format(locale,
                    context.getString(R.string.change_password_fail), login);
        }

        builder.setMessage(message);
        builder.setTitle(R.string.otp_change_password);
        builder.setPositiveButton(R.string.ok, null);
        builder.create().show();
    }

    /**
     * Returns silently if the view, the spinner or a current account is missing, and then no
     * request is sent.
     */
    private void submitPasswordChange() {
        View view = getView();
        if (view == null) {
            return;
        }
        Spinner spinner = (Spinner) view.findViewById(R.id.password_type_spinner);
        if (spinner == null) {
            return;
        }

        AccountsBase accounts = AccountsBase.getInstance();
        AccountRecord account = accounts.accountCurrent();
        if (account == null) {
            return;
        }

        final long login = account.login;
        // The listener is subscribed before the request is sent, so the reply cannot arrive before
        // anyone is listening. An event id of 1 counts as success and any other id as failure.
        // After one event the listener unsubscribes itself and detaches from backHandler.
        EventListener listener = new EventListener() {
            @Override
            public void onEvent(int id, int flags, Object data) {
                boolean result = (id == 1);
                if (result && resetMode) {
                    // After a successful reset the current connection is re-established.
                    Terminal.reconnectCurrent();
                }
                showResultDialog(result, login);
                Publisher.unsubscribe(1035, this);
                backHandler.removeListener(this);
            }
        };
        Publisher.subscribe(1035, listener);

        // Change password
        String currentPassword = getPasswordText(currentPasswordInput);
        String newPassword = getPasswordText(newPasswordInput);
        int type = (spinner.getSelectedItemPosition() == 0) ? 0 : 1;
        // If the request is not accepted, the listener is unsubscribed at once, a toast is shown
        // and the screen is closed, so this path shows no result dialog.
        if (!accounts.accountsChangePassword(type, currentPassword, newPassword, resetMode)) {
            Toast.makeText(view.getContext(), R.string.invalid_current_password,
                    Toast.LENGTH_SHORT).show();
            Publisher.unsubscribe(1035, listener);
            handleBackPress();
        }
    }

    /**
     * A null controller is ignored. Tablets navigate to the dialog destination and phones to the
     * full-screen one, and the reset flag travels in the arguments bundle.
     */
    public static void navigateToChangePassword(NavigationController2 navigation, boolean resetMode) {
        if (navigation == null) {
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putBoolean("is_reset_mode", resetMode);
        navigation.navigate(R.id.content, DeviceUtils.isTablet() ?
                        R.id.dlg_change_password : R.id.nav_change_password,
                arguments);
    }
}
