/*
 * Provides a form that binds a trading account to one-time-password protection, or unbinds it, for
 * a chosen server. The form is filled in onStart from the fragment arguments, or from the
 * terminal's current connection when there are none. Choosing a server navigates to the server
 * list and passes the current form values as arguments. The toolbar menu item validates the form,
 * sets operationPending, disables the inputs, subscribes to events 1015 and 1001, and starts the
 * request through AccountsBase. resultListener shows the outcome in the shared BindDialog and
 * re-enables the form, and onStop removes the subscriptions and the menu provider.
 */
package net.syronix.metatrader5.ui.otp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.navigation.fragment.NavHostFragment;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNetwork;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.ui.common.BaseToolbarFragment;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.BaseDialog;
import unnamed.EventListener;
import unnamed.PathUtils;
import unnamed.RetCodeMessages;
import unnamed.ToolbarHelper;
import unnamed.ReferralApi;

public class OTPBindFragment extends BaseToolbarFragment {
    /**
     * One dialog instance is reused for the progress, success and error states, and each show
     * method clears it before filling it again.
     */
    private final BindDialog dialogs = new BindDialog();
    /**
     * Set only in loadArguments, either from the "Bind.server" argument or by looking up the
     * terminal's current server hash. Its hash is what the bind request sends.
     */
    private ServerRecord server;

    private Toolbar toolbar;

    private View chooseServerView;
    private TextView serverTitle;
    private TextView chooseServerHint;
    private TextView serverHint;
    private ImageView serverIcon;
    private EditText loginField;
    private EditText passwordField;
    private View certificationBox;
    private EditText certPasswordField;
    private CheckedTextView bindCheck;
    private View otpDescriptionBox;
    private TextView otpDescription;

    /**
     * True from a successful start of a bind request until its result arrives or the user cancels.
     * The menu item is disabled while it is true, and resultListener ignores events unless it is
     * true.
     */
    private boolean operationPending;
    /**
     * Cancel button of the progress dialog: asks AccountsBase to cancel the pending bind, then
     * clears the pending flag and unlocks the form. The event subscriptions stay in place until
     * onStop.
     */
    private final View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialogs.dismiss();
            AccountsBase.getInstance().accountsOTPBindCancel();
            operationPending = false;
            updateOptionsMenu();
            setFormEnabled(true);
        }
    };

    /**
     * OK button of the success and error dialogs. onCancelClick only dismisses the dialog.
     */
    private final View.OnClickListener okListener = this::onCancelClick;
    private final EventListener certListener = this::onCertEvent;

    /**
     * Handles event 1015. A type of 0 means success, and any other type is treated as an error
     * code.
     */
    private final EventListener resultListener = new EventListener() {
        @Override
        public void onEvent(int type, int code, Object data) {
            if (operationPending) {
                if (type == 0) {
                    boolean bind = bindCheck.isChecked();
                    // The login field was disabled while the request was pending, so it still
                    // holds the value parsed in onOptionsItemSelected.
                    long login = loginField != null ? Long.parseLong(loginField.getText().toString()) : 0;

                    dialogs.showSuccessDialog(String.format(
                            getString(bind ? R.string.otp_bind_success : R.string.otp_unbind_success), login),
                            getString(R.string.ok), okListener);
                    if (bind)
                        ReferralApi.reportOtpLink();
                    else
                        ReferralApi.reportOtpUnlink();
                    // go back
                    NavHostFragment.findNavController(OTPBindFragment.this).popBackStack();
                } else {
                    // A positive resource id means a known error message. Otherwise the raw type
                    // is shown, so an unknown type 7 displays "(7)".
                    int resCode = RetCodeMessages.getErrorString(type);
                    String message = resCode > 0 ? getString(resCode) : String.valueOf(type);

                    dialogs.showErrorDialog(getString(R.string.otp_operation_failed), "(" + message + ")",
                            getString(R.string.ok), okListener);
                }
            }
            // Runs for every event 1015, including one that arrives after a cancel, and always
            // leaves the form unlocked.
            operationPending = false;
            setFormEnabled(true);
            updateOptionsMenu();
        }
    };

    public OTPBindFragment() {
    }

    /**
     * Writes the form into the same keys that loadArguments reads. An unparsable login is stored
     * as 0. A missing password view stores null, and a missing checkbox stores true. The selected
     * server is not written here.
     */
    private void saveState(Bundle data) {
        if (data == null)
            return;

        if (loginField != null) {
            try {
                long login = Long.parseLong(loginField.getText().toString());
                data.putLong("Bind.Login", login);
            } catch (NumberFormatException ignored) {
                data.putLong("Bind.Login", 0);
            }
        }
        if (passwordField != null) {
            String password = passwordField.getText().toString();
            data.putString("Bind.Password", password);
        } else {
            data.putString("Bind.Password", null);
        }

        if (bindCheck != null) {
            boolean bind = bindCheck.isChecked();
            data.putBoolean("Bind.Bind", bind);
        } else {
            data.putBoolean("Bind.Bind", true);
        }
    }

    /**
     * Used as the OK listener; it only closes the shared dialog.
     */
    private void onCancelClick(View v) {
        BindDialog dialog = dialogs;
        dialog.dismiss();
    }

    /**
     * Event 1001 with type 2 reveals the certificate password box. Other types are ignored, and
     * nothing here hides the box again.
     */
    private void onCertEvent(int type, int code, Object data) {
        if (type == 2) {
            if (certificationBox != null) {
                certificationBox.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onChooseServerClick(View v) {
        openServerList();
    }

    /**
     * Toggling bind or unbind changes the menu item title and the description text.
     */
    private void onBindCheckClick(View v) {
        updateFromInputs(bindCheck, loginField);
    }

    /**
     * When the login field loses focus, the description is rebuilt. The bind flag comes from the
     * arguments, not from the checkbox, and defaults to true. An empty or non-numeric login
     * becomes 0, which hides the description.
     */
    private void onLoginFocusChanged(Bundle args, View v, boolean hasFocus) {
        if (!hasFocus && v != null) {
            boolean homeBind = args == null || args.getBoolean("Bind.Bind", true);
            long login;
            try {
                login = Long.parseLong(((TextView) v).getText().toString());
            } catch (NumberFormatException | NullPointerException ignored) {
                login = 0;
            }
            updateBindDescription(homeBind, login, server);
        }
    }

    /**
     * The menu is always refreshed. If the login does not parse, or a view is null, the
     * description keeps its previous state.
     */
    private void updateFromInputs(CheckedTextView bindCheck, EditText login) {
        updateOptionsMenu();
        try {
            long accountLogin = Long.parseLong(login.getText().toString());
            boolean bind = bindCheck.isChecked();

            updateBindDescription(bind, accountLogin, server);
        } catch (NumberFormatException | NullPointerException ignored) {
        }
    }

    /**
     * Navigates to the server list and passes the current login, password and bind flag as its
     * arguments.
     */
    private void openServerList() {
        Bundle data = new Bundle();
        saveState(data);
        NavHostFragment.findNavController(this).navigate(R.id.nav_server_list, data);
    }

    /**
     * The description is shown only when the login is positive and a server with a name is known.
     * The format string receives the login and the server name in that order.
     */
    private void updateBindDescription(boolean bind, long login, ServerRecord server) {
        if (otpDescriptionBox == null)
            return;

        if (login > 0 && server != null && server.name != null) {
            otpDescriptionBox.setVisibility(View.VISIBLE);
            if (otpDescription != null) {
                otpDescription.setText(String.format(getString(
                        bind ? R.string.otp_bind_description : R.string.otp_unbind_description),
                        login, server.name));
            }
        } else {
            otpDescriptionBox.setVisibility(View.GONE);
        }
    }

    /**
     * The title and company are read from the server field, which is the same object passed in by
     * loadArguments. The icon file is looked up under the base path. If it fails to decode, the
     * icon keeps its current image and visibility. If there is no base path, the icon is hidden.
     */
    private void showServerInfo(ServerRecord server) {
        if (server != null) {
            if (chooseServerHint != null && serverTitle != null && serverHint != null && serverIcon != null) {
                chooseServerHint.setVisibility(View.GONE);
                serverTitle.setText(this.server.name);
                serverHint.setText(this.server.company);
                StringBuilder path = PathUtils.getBasePath();
                if (path != null) {
                    path.append(server.icon);
                    Bitmap image = BitmapFactory.decodeFile(path.toString());
                    if (image != null) {
                        serverIcon.setImageBitmap(image);
                        serverIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    serverIcon.setVisibility(View.GONE);
                }
                serverTitle.setVisibility(View.VISIBLE);
                serverHint.setVisibility(View.VISIBLE);
            }
        } else {
            if (chooseServerHint != null) {
                chooseServerHint.setVisibility(View.VISIBLE);
            }
            if (serverTitle != null) {
                serverTitle.setVisibility(View.GONE);
            }
            if (serverHint != null) {
                serverHint.setVisibility(View.GONE);
            }
            if (serverIcon != null) {
                serverIcon.setVisibility(View.GONE);
                serverIcon.setImageResource(R.drawable.ic_server_default);
            }
        }
    }

    /**
     * Covers the server chooser, the login, the password and the bind checkbox. The certificate
     * password field is not toggled.
     */
    private void setFormEnabled(boolean enabled) {
        if (chooseServerView != null) {
            chooseServerView.setEnabled(enabled);
        }
        if (loginField != null) {
            loginField.setEnabled(enabled);
        }
        if (passwordField != null) {
            passwordField.setEnabled(enabled);
        }
        if (bindCheck != null) {
            bindCheck.setEnabled(enabled);
        }
    }

    /**
     * Requires onViewCreated to have found loginField, passwordField and bindCheck, because they
     * are used here without null checks.
     */
    private void loadArguments() {
        Bundle args = getArguments();
        long login;
        String password;
        boolean bind;
        // Cleared first so that a server from an earlier start is not kept when the arguments
        // carry none.
        server = null;

        if (args != null) {
            login = args.getLong("Bind.Login", 0);
            password = args.getString("Bind.Password", null);
            bind = args.getBoolean("Bind.Bind", true);
            server = args.getParcelable("Bind.server");
        } else {
            login = 0;
            password = "";
            bind = true;
            // With no arguments, the login and server come from the current terminal connection,
            // if one exists. Otherwise the login stays 0 and no server is chosen.
            TerminalNetwork terminal = Terminal.peekInstance();
            if (terminal != null) {
                login = terminal.networkAccountLogin();
                byte[] serverHash = terminal.networkServerHash();
                if (serverHash != null) {
                    server = ServersBase.get(serverHash);
                }
            }
        }

        if (login > 0) {
            loginField.setText(Long.toString(login));
        }
        // The lambda captures these arguments, so focus changes later read the bind flag from
        // them.
        loginField.setOnFocusChangeListener((v, hasFocus) -> onLoginFocusChanged(args, v, hasFocus));

        // A null or empty password clears the field.
        if (password != null && !password.isEmpty()) {
            passwordField.setText(password);
        } else {
            passwordField.setText("");
        }
        bindCheck.setChecked(bind);

        showServerInfo(server);
        updateBindDescription(bind, login, server);
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitleRes(R.string.otp_title);
        setSubtitle(getString(R.string.otp_account_bind));

        if (loginField != null) {
            loginField.setText("");
        }
        if (passwordField != null) {
            passwordField.setText("");
        }

        loadArguments();
        // Added on every start and removed in onStop, so the provider is attached only once at a
        // time.
        if (toolbar != null)
            toolbar.addMenuProvider(menuProvider);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the subscriptions so that results arriving after the fragment stops no longer
        // touch its views.
        Publisher.unsubscribe(1015, resultListener);
        Publisher.unsubscribe(1001, certListener);
        if (toolbar != null)
            toolbar.removeMenuProvider(menuProvider);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chooseServerView = view.findViewById(R.id.choose_server);
        serverTitle = view.findViewById(R.id.server_title);
        chooseServerHint = view.findViewById(R.id.choose_server_hint);
        serverHint = view.findViewById(R.id.server_hint);
        serverIcon = view.findViewById(R.id.server_icon);
        loginField = view.findViewById(R.id.login);
        passwordField = view.findViewById(R.id.password);
        certificationBox = view.findViewById(R.id.certification_box);
        certPasswordField = view.findViewById(R.id.password_cert);
        bindCheck = view.findViewById(R.id.bind_check);
        otpDescriptionBox = view.findViewById(R.id.otp_description_box);
        otpDescription = view.findViewById(R.id.otp_description);

        if (chooseServerView != null) {
            chooseServerView.setOnClickListener(this::onChooseServerClick);
        }

        // The handler reads both views, so it is wired only when both exist.
        if (bindCheck != null && loginField != null) {
            bindCheck.setOnClickListener(this::onBindCheckClick);
        }

        toolbar = ToolbarHelper.attach(this);
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        super.addMenuItems(menu, inflater);

        // The item title follows the checkbox: the bind label when checked or when there is no
        // checkbox, and the unbind label otherwise. The item stays disabled while a request is
        // pending.
        boolean isCheck = bindCheck == null || bindCheck.isChecked();
        MenuItem item = menu.add(0, R.id.menu_account_delete, 0, isCheck ? R.string.otp_bind_menu : R.string.otp_unbind);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        item.setEnabled(!operationPending);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_otp_bind, container, false);
    }

    /**
     * The request needs a parsable, non-zero login, a non-empty password and a chosen server. An
     * empty certificate password is sent as null. Each failed check shows a toast and returns
     * false.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        byte[] server = this.server != null ? this.server.hash : null;
        boolean bind = bindCheck.isChecked();
        String oldPassword = passwordField.getText().toString();
        String certPassword = certPasswordField.getText().toString();

        long login;
        try {
            login = Long.parseLong(loginField.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(requireContext(), R.string.otp_invalid_parameters, Toast.LENGTH_LONG).show();
            return false;
        }

        if (server != null && !oldPassword.isEmpty() && login != 0) {
            operationPending = true;
            updateOptionsMenu();
            setFormEnabled(false);

            // The subscriptions come before the bind call so that events raised during the call
            // are not missed. If the call returns false, they are removed and the form is unlocked
            // again.
            Publisher.subscribe(1015, resultListener);
            Publisher.subscribe(1001, certListener);
            if (!AccountsBase.getInstance().accountsOTPBind(bind, login, oldPassword,
                    certPassword.isEmpty() ? null : certPassword, server)) {
                Publisher.unsubscribe(1015, resultListener);
                Publisher.unsubscribe(1001, certListener);
                operationPending = false;
                updateOptionsMenu();
                setFormEnabled(true);
                return false;
            }
            // The dialog is shown first and then filled with the progress state, whose cancel
            // button uses cancelListener.
            dialogs.show(getParentFragmentManager(), null);

            dialogs.showProgressDialog(getString(R.string.otp_processing),
                    getString(R.string.cancel), cancelListener);
        } else {
            Toast.makeText(requireContext(), R.string.otp_invalid_parameters, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Connects the toolbar menu to this fragment's addMenuItems and onOptionsItemSelected.
     */
    private final MenuProvider menuProvider = new MenuProvider() {
        @Override
        public boolean onMenuItemSelected(@NonNull MenuItem item) {
            return onOptionsItemSelected(item);
        }

        @Override
        public void onPrepareMenu(@NonNull Menu menu) {
            MenuProvider.super.onPrepareMenu(menu);
        }

        @Override
        public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
            addMenuItems(menu, menuInflater);
        }

        @Override
        public void onMenuClosed(@NonNull Menu menu) {
            MenuProvider.super.onMenuClosed(menu);
        }
    };

    /**
     * Each method clears the dialog, sets its content, and calls update to redraw it.
     */
    public static class BindDialog extends BaseDialog {
        public void showErrorDialog(String title, String content, String buttonText, View.OnClickListener listener) {
            clear();

            setTitle(title)
                    .setMessage(content)
                    .setIcon(R.drawable.ic_dialog_error, R.color.dialog_error)
                    .setButton(buttonText, listener);

            update();
        }

        public void showSuccessDialog(String title, String buttonText, View.OnClickListener listener) {
            clear();

            setTitle(title)
                    .setIcon(R.drawable.ic_dialog_ok, R.color.dialog_ok)
                    .setButton(buttonText, listener);

            update();
        }

        public void showProgressDialog(String title, String buttonText, View.OnClickListener listener) {
            clear();

            setTitle(title)
                    .showProgress()
                    .setButton(buttonText, listener);

            update();
        }
    }
}
