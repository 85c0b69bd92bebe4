/*
 * Asks for a certificate password twice and, once the input passes the checks, generates keys with
 * it in the background. Both fields share one TextWatcher that reruns validatePasswords on every
 * edit and sets the next button's enabled state from the result. The fields are limited to 15
 * characters and are emptied each time the fragment starts. Tapping next starts GenerateKeysTask
 * with the first field's text; the task shows a non-cancelable progress dialog, calls generateKeys
 * on the terminal instance off the main thread, then closes the dialog and reports itself to
 * backHandler.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import net.syronix.common.ui.PasswordWidget;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalCertificates;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;

import unnamed.PeriodFormatter;

public class KeysFragment extends BaseToolbarFragment implements View.OnClickListener {
    @Override
    public void onStart() {
        super.onStart();

        setTitleRes(R.string.certificate_password_title);
        resetMainActivity();

        // Clearing here means a typed password does not survive leaving and returning to the
        // screen. Each setText also fires the watcher added in onViewCreated, so validation and
        // the button state are redone.
        View root = getView();
        if (root != null) {
            View password = root.findViewById(R.id.password);
            if (password != null && password instanceof TextView) {
                ((TextView) password).setText("");
            }
            View passwordConfirm = root.findViewById(R.id.password_confirm);
            if (passwordConfirm != null && passwordConfirm instanceof TextView) {
                ((TextView) passwordConfirm).setText("");
            }
        }
    }

    @Override
    public void onViewCreated(View root, Bundle savedBundle) {
        super.onViewCreated(root, savedBundle);

        // password edits
        final InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(15) };
        EditText password = (EditText) root.findViewById(R.id.password);
        if (password != null) {
            password.addTextChangedListener(passwordWatcher);
            password.setFilters(filters);
        }

        EditText passwordConfirm = (EditText) root.findViewById(R.id.password_confirm);
        if (passwordConfirm != null) {
            passwordConfirm.addTextChangedListener(passwordWatcher);
            passwordConfirm.setFilters(filters);
        }

        // next
        Button button = (Button) root.findViewById(R.id.button_next);
        if (button != null) button.setOnClickListener(this);
    }

    /**
     * Updates the error views and the strength indicator as a side effect. Returns true only when
     * the first password is non-empty, strong by PeriodFormatter.isPasswordStrong, and equal to
     * the confirmation. Returns false if the root or either field is missing. The match check runs
     * separately, so two empty fields are equal yet still rejected as empty.
     */
    protected boolean validatePasswords()
    {
        View root = getView();
        if (root == null) return false;

        EditText password = (EditText) root.findViewById(R.id.password);
        if (password == null) return false;

        EditText passwordConfirm = (EditText) root.findViewById(R.id.password_confirm);
        if (passwordConfirm == null) return false;

        // password
        boolean eligible = true;
        TextView passwordError = (TextView) root.findViewById(R.id.password_error);
        String password1 = password.getText().toString();
        String password2 = passwordConfirm.getText().toString();
        PasswordWidget passwordIndicator = (PasswordWidget) root.findViewById(R.id.password_indicator);
        if (passwordIndicator != null) {
            // The indicator is redrawn before any check, so it reflects even an empty or rejected
            // password.
            passwordIndicator.setPassword(password1, 8);
            passwordIndicator.invalidate();
        }
        if (TextUtils.isEmpty(password1)) {
            eligible = false;
            if (passwordError != null) {
                passwordError.setText(R.string.certificate_password_empty);
                passwordError.setVisibility(View.VISIBLE);
            }
        }
        // A password that is there is then checked for strength, in the same error view.
        else if (!PeriodFormatter.isPasswordStrong(password1)) {
            eligible = false;
            if (passwordError != null) {
                passwordError.setText(R.string.certificate_password_weak);
                passwordError.setVisibility(View.VISIBLE);
            }
        }
        else if (passwordError != null) {
            passwordError.setVisibility(View.GONE);
        }

        // password-confirm
        View passwordConfirmError = root.findViewById(R.id.error_password_match);
        // Exact, case-sensitive comparison; for example, "Abc" and "abc" show the mismatch error.
        if (!password1.equals(password2)) {
            eligible = false;
            if (passwordConfirmError != null) passwordConfirmError.setVisibility(View.VISIBLE);
        } else {
            if (passwordConfirmError != null) passwordConfirmError.setVisibility(View.GONE);
        }

        return eligible;
    }

    /**
     * Only afterTextChanged does any work, so validation sees the text after the edit has been
     * applied. If a field is missing while the root exists, validation returns false and the
     * button is disabled.
     */
    private final TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            final boolean verified = validatePasswords();

            View root = getView();
            if (root == null) return;

            View buttonNext = (Button) root.findViewById(R.id.button_next);
            if (buttonNext != null) buttonNext.setEnabled(verified);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup parent, @Nullable Bundle savedBundle) {
        if (inflater == null) return null;
        return inflater.inflate(R.layout.fragment_keys, parent, false);
    }

    @Override
    public void onClick(View v) {
        View root = getView();
        if (root == null) return;

        // The password is read again here rather than revalidated; the enabled state set by the
        // watcher is what gates this path.
        final int id = v.getId();
        if (id == R.id.button_next) {
            EditText password = (EditText) root.findViewById(R.id.password);
            if (password == null) return;
            new GenerateKeysTask().execute(password.getText().toString());
        }
    }

    /**
     * Takes the password as its single parameter and yields whether a terminal instance was
     * available.
     */
    private class GenerateKeysTask extends AsyncTask<String, Void, Boolean> {

        private ProgressDialog progressDialog;

        @Override
        protected Boolean doInBackground(String... params) {
            // When peekInstance returns null, no keys are made and the result is false; otherwise
            // the result is true once generateKeys returns.
            TerminalCertificates tc = Terminal.peekInstance();
            if (tc != null) {
                tc.generateKeys(params[0]);
            } else {
                return false;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.certificate_generate_keys));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            // A failed show is swallowed, so the task still runs, just without a visible dialog.
            try {
                progressDialog.show();
            }
            catch(WindowManager.BadTokenException e) { }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            Activity activity = getActivity();
            // The dialog is dismissed only while the activity is still alive and not finishing;
            // backHandler is notified in every case.
            if (activity != null && !activity.isFinishing()) {
                if (progressDialog != null) progressDialog.dismiss();
            }
            backHandler.onTaskCompleted(this);
        }
    }
}
