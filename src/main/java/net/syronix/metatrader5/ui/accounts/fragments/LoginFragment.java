/*
 * Runs a login form that signs in either an account saved under a login number and server hash, or
 * a new login typed against a server passed in as a parcelable. onViewCreated reads the navigation
 * arguments and posts populateForm to fill the fields. A stored password or certificate password
 * appears in its field as eight NUL characters. The login button calls attemptLogin, which picks
 * the saved-account or entered-credentials path; both end in connectToServer, which starts a
 * worker thread that calls Terminal.networkConnect. Publisher subscriptions taken in onResume and
 * dropped in onPause refresh the server header and hide the loader, while serverHash and
 * terminalState carry state between these steps.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.navigation.fragment.NavHostFragment;

import net.syronix.brokers.BrokerInfo;
import net.syronix.channels.MaterialCheckedView;
import net.syronix.common.ui.TextInput;
import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.BrokerArgs;
import unnamed.BrokerInfoLoader;
import unnamed.Callback;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.IconLoader;
import unnamed.NavigationController2;
import unnamed.LoadCallback;

/**
 * Login screen for an existing trading account or for a new login on a selected server.
 */
public class LoginFragment extends LoginFragmentBase {
    /**
     * Installed on the login field when it must be editable, clearing whatever input filters the
     * field had before.
     */
    private final static InputFilter[] NO_FILTERS = new InputFilter[0];
    /**
     * Filter set built on filterInput; with it a field accepts neither typed text nor deletions.
     */
    private final static InputFilter[] LOGIN_FILTERS = new InputFilter[] {
            (source, start, end, dest, dstart, dend) -> {
                return filterInput(source, start, end, dest, dstart, dend);
            }
    };

    /**
     * Called directly by loadBrokerInfo and checkLimitedAccess, so it must be non-null before
     * either runs.
     */
    BrokerInfoLoader brokerService;

    private ImageView iconView;
    private TextView serverNameView;
    private TextView serverTitleView;
    private TextView forgotPasswordView;
    private AlertDialog brokerDialog;
    private Button loginButton;
    /**
     * Copied from the arguments; when true and the server record exists, onViewCreated asks
     * brokerService whether the broker has limited access.
     */
    private boolean checkLimitedAccess;
    /**
     * When true, populateForm locks the login field, and loginWithSavedAccount reads the OTP field
     * and sends its text.
     */
    private boolean needOTP;
    /**
     * Pending URL parameters taken over in onResume; resetTerminalState clears their credentials
     * and applies them again.
     */
    private Terminal.UrlParams terminalState;
    /**
     * Key of the target server, from the "server" argument or the "label" record. It is used to
     * look up the account and server record and is passed to connectToServer for new logins; if it
     * stays null, the login button is disabled.
     */
    private byte[] serverHash;
    private View loaderView;

    /**
     * Subscribed to events 44 and 1026 while resumed; either event re-reads the server record, so
     * the header and button follow changes in ServersBase.
     */
    private final EventListener serverListener = new EventListener() {
        @Override
        public void onEvent(int id, int code, Object result) {
            updateServerInfo(ServersBase.get(serverHash));
        }
    };

    /**
     * Subscribed with id 1 only while a connection attempt runs. On event 3 it resets the URL
     * state and unsubscribes itself; here this refers to the listener, not the fragment.
     */
    private final EventListener connectionListener = new EventListener() {
        @Override
        public void onEvent(int event, int code, Object result) {
            switch (event) {
                case 3:
                    resetTerminalState();
                    Publisher.unsubscribe(1, this);
                    break;
            }
        }
    };
    /**
     * Subscribed to event 1001 while resumed; forwards every event to onTerminalEvent.
     */
    private final EventListener terminalListener = (event, code, result) -> {
        onTerminalEvent(event, code, result);
    };

    /**
     * readLogin has already shown a toast when it returns 0. An account saved under this login and
     * serverHash takes the saved path; otherwise the typed password is used, and
     * loginWithEnteredCredentials reads and checks the login text again.
     */
    private void attemptLogin() {
        long login = readLogin();
        if (login == 0)
            return;

        AccountRecord account = AccountsBase.getInstance().accountsGet(login, serverHash);
        if (account == null) {
            loginWithEnteredCredentials();
        } else {
            loginWithSavedAccount(account);
        }
    }

    /**
     * Opens the broker info screen with the company passed through BrokerArgs as its navigation
     * bundle.
     */
    private void showBrokerInfo(@NonNull final String company) {
        final BrokerArgs args = new BrokerArgs(company);
        NavHostFragment.findNavController(this).navigate(R.id.nav_broker_info, args.toBundle());
    }

    /**
     * A null server keeps the previous name, title and icon, but disables login and hides the
     * forgot-password link. The null checks matter because onResume can call this before the
     * posted populateForm has assigned loginButton.
     */
    private void updateServerInfo(@Nullable ServerRecord server) {
        // Update server info
        if (server != null) {
            serverNameView.setText(server.name);
            serverTitleView.setText(server.company);
            IconLoader.load(iconView, server.icon, false);
        }

        // Disable login button if there is no server
        if (loginButton != null) {
            loginButton.setEnabled(server != null);
        }

        // Hide forgot password button if there is no server
        if (forgotPasswordView != null) {
            forgotPasswordView.setVisibility(server != null ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Posts populateForm to the view's queue so it runs after onViewCreated returns. Its
     * parameters come in a different order from populateForm's; for example, login is third here
     * and first there, so the lambda maps each one by name.
     */
    private void scheduleFormPopulate(final View fragment,
                                      final ServerRecord server,
                                      final String login,
                                      final String password,
                                      final boolean hasPassword,
                                      final boolean hasCertificate,
                                      final String certPassword,
                                      final boolean needOTP) {
        requireView().post(() -> populateForm(login, fragment, password, hasCertificate, certPassword, needOTP, server, hasPassword));
    }

    /**
     * Writes the four argument keys that onViewCreated reads. Because "login" is always put, the
     * target always takes the saved-account branch of onViewCreated, even when login is 0.
     */
    public static void navigateToLogin(
            final NavigationController2 controller,
            final long login,
            final @NonNull byte[] serverHash,
            final boolean needOTP,
            final boolean checkLimitedAccess) {
        if (controller == null) return;

        final Bundle args = new Bundle();
        args.putLong("login", login);
        args.putByteArray("server", serverHash);
        args.putBoolean("needOTP", needOTP);
        args.putBoolean("checkLimitedAccess", checkLimitedAccess);

        // On tablets the screen opens in the dialog container instead of the main content area.
        final int container = DeviceUtils.isTablet() ? R.id.content_dialog : R.id.content;
        controller.navigate(container, R.id.nav_login, args);
    }

    /**
     * Chooses one of three messages: a generic one when the server or its company is missing or
     * empty, a fixed one for the single company compared below, and one naming the company
     * otherwise.
     */
    private void showForgotPasswordDialog(@Nullable ServerRecord server) {
        final boolean hasBroker = !TextUtils.isEmpty(server != null ? server.company : null);
        final String desc;

        if (hasBroker) {
            if (server.company.equals("SyroNix Software Corp.")) {
                desc = getString(
                        R.string.forgot_password_description_broker_syronix);
            } else {
                desc = getString(
                        R.string.forgot_password_description_broker,
                        server.company);
            }
        } else {
            desc = getString(R.string.forgot_password_description_no_broker);
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), R.style.ForgotPasswordDialog)
                .setTitle(R.string.forgot_password)
                .setMessage(desc)
                .setNegativeButton(R.string.skip, null);
        // Only companies other than the one compared above get a button leading to the broker info
        // screen.
        if (hasBroker && !server.company.equals("SyroNix Software Corp.")) {
            builder.setPositiveButton(R.string.contact_broker,
                    (dialog, which) -> onContactBrokerClick(server, dialog, which));
        }
        // Kept so onDestroyView can dismiss the dialog before the view goes away.
        brokerDialog = builder.show();
    }

    private void setLoaderVisible(boolean visible) {
        if (loaderView != null)
            loaderView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The callback runs after an error and after a result alike, so the caller goes on with its
     * connection in both cases. A non-null result first adds the broker's servers to ServersBase,
     * so a later lookup by server hash can find them.
     */
    private void loadBrokerInfo(@Nullable String company, @Nullable Callback callback) {
        setLoaderVisible(true);
        brokerService.loadBroker(company, new LoadCallback<BrokerInfo>() {
            @Override
            public void onError(Exception e) {
                setLoaderVisible(false);
                Journal.add("Terminal", "Failed to get broker information");
                Toast.makeText(getContext(), R.string.auth_failed, Toast.LENGTH_SHORT).show();
                if (callback != null) callback.call();
            }

            @Override
            public void onResult(@Nullable BrokerInfo broker) {
                setLoaderVisible(false);
                if (broker != null) {
                    // register the broker and its servers
                    ServersBase.getInstance().addServers(
                            broker.getCompany(),
                            broker.website,
                            broker.logoHash,
                            broker.getServers());
                    Journal.add("Terminal", "Broker info updated");
                } else {
                    Journal.add("Terminal", "Failed to get broker information");
                    Toast.makeText(getContext(), R.string.auth_failed, Toast.LENGTH_SHORT).show();
                }
                if (callback != null) callback.call();
            }
        });
    }

    /**
     * Shows the loader until handleLimitedAccess receives the flag for this server's company.
     */
    private void checkLimitedAccess(@NonNull ServerRecord server) {
        setLoaderVisible(true);
        brokerService.checkLimitedAccess(server.company,
                limitedAccess -> handleLimitedAccess(server, limitedAccess));
    }

    /**
     * Drops the password, login and server from the held parameters and applies what is left.
     */
    private void resetTerminalState() {
        if (terminalState != null) {
            terminalState.password = null;
            terminalState.login = 0;
            terminalState.server = null;
        }
        // With a null state this clears the pending parameters completely.
        Terminal.applyUrlParams(terminalState, false);
        // The screen closes unless the remaining parameters point at a terminal window.
        if (terminalState == null || !MetaTrader5.TerminalHelper.isTerminalScreen(terminalState.window))
            goBack();
    }

    /**
     * Returns 0 as its failure value: "" shows login_required; "abc" fails parsing and leaves -1;
     * "0" or "-5" give incorrect_login; "12345" returns 12345. With no view it returns 0 without
     * any toast.
     */
    private long readLogin() {
        View fragment = getView();
        if (fragment == null) return 0;

        TextInput loginField = fragment.findViewById(R.id.login);
        String loginText = loginField.getText().toString();
        if (TextUtils.isEmpty(loginText)) {
            Toast.makeText(getActivity(), R.string.login_required, Toast.LENGTH_SHORT).show();
            loginField.requestFocus();
            return 0;
        }
        long login = -1;
        try {
            login = Long.parseLong(loginText);
        } catch (NumberFormatException e) {
            // reported as an incorrect login below
        }
        if (login <= 0) {
            Toast.makeText(getActivity(), R.string.incorrect_login, Toast.LENGTH_SHORT).show();
            loginField.requestFocus();
            return 0;
        }
        return login;
    }

    /**
     * A limited broker has its server removed from favorites, and the screen closes after a toast;
     * otherwise only the loader is hidden.
     */
    private void handleLimitedAccess(
            @NonNull ServerRecord server,
            @NonNull Boolean limitedAccess) {
        setLoaderVisible(false);
        if (limitedAccess) {
            ServersBase.removeFavorite(server.name);
            Journal.add("Login", "Broker " + server.company + " has limited access");
            Toast.makeText(getContext(), R.string.auth_failed, Toast.LENGTH_SHORT).show();
            goBack();
        }
    }

    /**
     * Used as the callback after broker info loads, so the connection takes the account's own
     * server hash and login.
     */
    private void connectWithAccount(
            @NonNull AccountRecord account,
            @Nullable String password,
            @Nullable String certPassword,
            boolean savePassword,
            @Nullable String otp) {
        connectToServer(account.serverHash, account.login, password, certPassword, savePassword, otp);
    }

    /**
     * Any terminal event hides the loader and drops connectionListener, so a later event 3 no
     * longer resets the URL state.
     */
    private void onTerminalEvent(int event, int code, Object object) {
        setLoaderVisible(false);
        Publisher.unsubscribe(1, connectionListener);
    }

    private void onConnectFailed() {
        setLoaderVisible(false);
    }

    /**
     * Runs on the connect thread. Only a false result is handled here; it is posted back through
     * serverNameView because views may only be changed on the UI thread.
     */
    private void connectInBackground(
            @NonNull Terminal terminal,
            long login,
            @NonNull byte[] serverHash,
            @Nullable String password,
            @Nullable String certPassword,
            boolean savePassword,
            @Nullable String otp) {
        if (!terminal.networkConnect(login, serverHash, password, certPassword, savePassword, otp)) {
            serverNameView.post(this::onConnectFailed);
        }
    }

    private void onLoginClick(View button) {
        attemptLogin();
    }

    private void onForgotPasswordClick(final ServerRecord server, View button) {
        if (server != null)
            showForgotPasswordDialog(server);
    }

    /**
     * Fills each field only from non-empty values, so a null login or password keeps what the
     * layout shows.
     */
    private void populateForm(final String login,
                              final View fragment,
                              final String password,
                              final boolean hasCertificate,
                              final String certPassword,
                              final boolean needOTP,
                              final ServerRecord server,
                              final boolean hasPassword) {
        // login
        if (!TextUtils.isEmpty(login)) {
            TextInput loginField = fragment.findViewById(R.id.login);
            loginField.setText(login);
            // With OTP required, the login is fixed to the value it was opened with.
            if (this.needOTP) {
                loginField.setFocusable(false);
                loginField.setEnabled(false);
            } else {
                // Otherwise the field becomes an editable numeric input with its filters removed.
                loginField.setFilters(NO_FILTERS);
                loginField.setFocusable(true);
                loginField.setEnabled(true);
                loginField.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
        }
        // password
        if (!TextUtils.isEmpty(password)) {
            TextInput passwordField = fragment.findViewById(R.id.password);
            passwordField.setText(password);
        }
        // certificate password
        TextInput certPasswordInput = fragment.findViewById(R.id.password_certificate);
        if (certPasswordInput != null) {
            certPasswordInput.setVisibility(hasCertificate ? View.VISIBLE : View.GONE);
            certPasswordInput.setText(certPassword);
        }
        // otp
        View otpInput = fragment.findViewById(R.id.otp);
        if (otpInput != null) {
            otpInput.setVisibility(needOTP ? View.VISIBLE : View.GONE);
        }
        // server
        updateServerInfo(server);
        // save password
        MaterialCheckedView savePasswordMcv = fragment.findViewById(R.id.save_password);
        // Checked for accounts with a stored password, and for every new login, where hasPassword
        // is passed as true.
        savePasswordMcv.setChecked(hasPassword);
        // Login
        loginButton = fragment.findViewById(R.id.login_button);
        if (loginButton != null) {
            loginButton.setOnClickListener(this::onLoginClick);
        }
        // Forgot Password
        forgotPasswordView.setOnClickListener(btn -> onForgotPasswordClick(server, btn));
    }

    private void onContactBrokerClick(@NonNull ServerRecord server, DialogInterface dialog, int action) {
        showBrokerInfo(server.company);
    }

    /**
     * When text is inserted (source non-empty), returning "" drops it. When text is deleted
     * (source empty), returning the replaced part of dest puts it back, so the field content never
     * changes.
     */
    private static CharSequence filterInput(CharSequence source,
                                            int start,
                                            int end,
                                            Spanned dest,
                                            int dstart,
                                            int dend) {
        if (source.length() < 1) {
            return dest.subSequence(dstart, dend);
        }
        return "";
    }

    /**
     * Sends null for a secret whose field still holds the stored eight-NUL value, and the typed
     * text otherwise.
     */
    private void loginWithSavedAccount(@Nullable AccountRecord account) {
        View fragment = getView();
        if (fragment == null || account == null) return;
        // Get remember password checkbox status
        CheckedTextView savePasswordOption = fragment.findViewById(R.id.save_password);
        if (savePasswordOption == null) return;
        boolean savePassword = savePasswordOption.isChecked();

        // Get password
        TextInput passwordField = fragment.findViewById(R.id.password);
        String password = passwordField.getText().toString();
        // For example, a stored password with an untouched field sends null; typing "abc" over it
        // sends "abc".
        if (account.hasPassword && password.equals("\0\0\0\0\0\0\0\0")) {
            password = null;
        } else {
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(getActivity(), R.string.password_required, Toast.LENGTH_SHORT).show();
                passwordField.requestFocus();
                return;
            } else if ((password.length() > 0)
                            && (password.charAt(0) == (char) 0)
                            && !password.equals("\0\0\0\0\0\0\0\0")) {
                // Text starting with NUL that is not exactly eight NULs, such as the stored value
                // with characters added, is refused and not sent.
                Toast.makeText(getActivity(), R.string.auth_failed, Toast.LENGTH_SHORT).show();
                passwordField.requestFocus();
                return;
            }
        }

        // Get certificate password if present
        String certificatePassword = null;
        TextInput certificatePasswordField = fragment.findViewById(R.id.password_certificate);
        certificatePassword = certificatePasswordField.getText().toString();
        // The certificate password is validated when the account has a certificate. The one
        // exception is a stored certificate password with an unchanged eight-NUL field. Accounts
        // without a certificate send null.
        if (account.hasCertificate && (!account.hasCertPassword
                || !certificatePassword.equals("\0\0\0\0\0\0\0\0"))) {
            // The same checks as for the password apply to the certificate password.
            if (TextUtils.isEmpty(certificatePassword)) {
                Toast.makeText(getActivity(), R.string.certificate_password_empty, Toast.LENGTH_SHORT).show();
                certificatePasswordField.requestFocus();
                return;
            } else if ((certificatePassword.length() > 0)
                    && (certificatePassword.charAt(0) == (char) 0)
                    && !certificatePassword.equals("\0\0\0\0\0\0\0\0")) {
                Toast.makeText(getActivity(), R.string.auth_failed, Toast.LENGTH_SHORT).show();
                certificatePasswordField.requestFocus();
                return;
            }
        } else {
            // Also reached when a stored certificate password is left untouched, so null is sent
            // for it.
            certificatePassword = null;
        }
        // get OTP
        String otp = null;
        // The OTP is read only when required; an empty field sends "".
        if (needOTP) {
            TextInput otpField = fragment.findViewById(R.id.otp);
            if (otpField != null) {
                otp = otpField.getText().toString();
            }
        }
        // Final copies that the broker-load lambda can capture.
        final String otpParam = otp;
        final boolean savePasswordParam = savePassword;
        final String password2 = password;
        final String certificatePassword2 = certificatePassword;
        // A server missing from ServersBase is first loaded through the account's company; the
        // connection then goes ahead even if loading failed.
        if (ServersBase.get(account.serverHash) == null) {
            loadBrokerInfo(account.company, () -> connectWithAccount(
                    account,
                    password2,
                    certificatePassword2,
                    savePasswordParam,
                    otpParam
            ));
        } else {
            connectToServer(account.serverHash, account.login, password, certificatePassword, savePassword, otp);
        }
    }

    /**
     * Used for a login with no saved account on this server, so no certificate password or OTP is
     * sent.
     */
    private void loginWithEnteredCredentials() {
        View fragment = getView();
        if (fragment == null)
            return;
        // get login
        long login = readLogin();
        if (login == 0)
            return;

        // Get remember password checkbox status
        CheckedTextView savePasswordOption = fragment.findViewById(R.id.save_password);
        if (savePasswordOption == null)
            return;
        boolean savePassword = savePasswordOption.isChecked();

        // Get password
        TextInput passwordField = fragment.findViewById(R.id.password);
        String password = passwordField.getText().toString();
        // The eight-NUL value can remain from a form filled for a saved account; here it counts as
        // empty, so the field is cleared and a real password is asked for.
        if ("\0\0\0\0\0\0\0\0".equals(password)) {
            passwordField.setText("");
            Toast.makeText(getActivity(), R.string.password_required, Toast.LENGTH_SHORT).show();
            passwordField.requestFocus();
            return;
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(getActivity(), R.string.password_required, Toast.LENGTH_SHORT).show();
            passwordField.requestFocus();
            return;
        }

        // Connects to the serverHash field; connectToServer does nothing if it is null.
        connectToServer(serverHash, login, password, null, savePassword, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set up title
        setTitleRes(R.string.login_with_existing_account_short_title);
        setSubtitle(null);

        // Take over the pending URL parameters and clear them
        terminalState = Terminal.getPendingParams();
        // Clearing the parameters right after taking them means only this screen handles them;
        // resetTerminalState may apply them again later.
        Terminal.applyUrlParams(null, false);

        // Subscribe for server event
        Publisher.subscribe(44, serverListener);
        Publisher.subscribe(1026, serverListener);
        // Subscribe for terminal events
        Publisher.subscribe(1001, terminalListener);

        // Refreshes the header for the current serverHash, which also sets the login button and
        // forgot-password link.
        updateServerInfo(ServersBase.get(serverHash));
    }

    /**
     * Pops the navigation back stack, and asks backHandler to close the fragment when nothing
     * could be popped. Does nothing once the fragment is detached, which covers callbacks that
     * arrive after it has left.
     */
    public void goBack() {
        if (isAdded() && !NavHostFragment.findNavController(this).popBackStack())
            backHandler.close(this);
    }

    /**
     * Removes every listener subscribed in onResume and connectionListener, so a connection that
     * ends while paused neither hides the loader nor resets the URL state.
     */
    @Override
    public void onPause() {
        super.onPause();
        Publisher.unsubscribe(1026, serverListener);
        Publisher.unsubscribe(44, serverListener);
        Publisher.unsubscribe(1, connectionListener);
        Publisher.unsubscribe(1001, terminalListener);
    }

    /**
     * Connect to the server with given credentials.
     * @param server       Server hash
     * @param login        Login number
     * @param password     Trader password
     * @param certPassword Certificate password
     * @param savePassword Whether the password should be saved
     * @param otp          One-time password
     */
    public void connectToServer(
            final byte[] server,
            final long login,
            final String password,
            final String certPassword,
            final boolean savePassword,
            final String otp) {
        // Without a terminal instance or a server hash nothing happens, and the loader stays
        // hidden.
        final Terminal terminal = Terminal.peekInstance();
        if (terminal != null && server != null) {
            setLoaderVisible(true);
            // The login is stored as the last account before the attempt, whatever its result.
            Settings.setLong("Main.LastAccount", login);
            // Subscribed before the thread starts, so an event 3 raised during the connection is
            // not missed.
            Publisher.subscribe(1, connectionListener);

            final Thread connect = new Thread(() -> connectInBackground(terminal, login, server, password, certPassword, savePassword, otp));
            connect.setName("Connect thread");
            connect.start();
        }
    }

    /**
     * With no arguments it returns before reading any view, and no form is populated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }

        checkLimitedAccess = args.getBoolean("checkLimitedAccess", false);
        this.needOTP = args.getBoolean("needOTP", false);

        View passwordPlaceholder = view.findViewById(R.id.password);
        View loginPlaceholder = view.findViewById(R.id.login);
        serverNameView = view.findViewById(R.id.server_name);
        serverTitleView = view.findViewById(R.id.server_title);
        iconView = view.findViewById(R.id.icon);
        forgotPasswordView = view.findViewById(R.id.forgot_password);
        loaderView = view.findViewById(R.id.loader);

        // The key is present for every navigateToLogin call; the branch fills the form from a
        // saved account when one exists for this login and server.
        if (args.containsKey("login")) {
            long login = args.getLong("login", 0);
            serverHash = args.getByteArray("server");
            AccountRecord account =
                    AccountsBase.getInstance().accountsGet(login, serverHash);
            ServerRecord server = ServersBase.get(serverHash);
            if (account != null) {
                // Eight NULs go into fields whose secret is stored, which lets
                // loginWithSavedAccount tell an untouched field from a new entry.
                scheduleFormPopulate(view,
                                     server,
                                     Long.toString(login),
                                     account.hasPassword ? "\0\0\0\0\0\0\0\0" : null,
                                     account.hasPassword,
                                     account.hasCertificate,
                                     account.hasCertPassword ? "\0\0\0\0\0\0\0\0" : null,
                                     needOTP);
            } else {
                scheduleFormPopulate(view,
                        server,
                        Long.toString(login),
                        null,
                        false,
                        false,
                        null,
                        needOTP);
            }

            // Focus goes to the password only when one must be typed.
            if (account == null || !account.hasPassword) {
                passwordPlaceholder.requestFocus();
            }

            if (checkLimitedAccess && server != null) {
                checkLimitedAccess(server);
            }
        } else {
            // Without a "login" key, the server comes from the "label" parcelable, and a null
            // record leaves serverHash unset and login disabled.
            ServerRecord server = args.getParcelable("label");
            if (server != null) {
                serverHash = server.hash;
            }

            if (loginPlaceholder != null) {
                loginPlaceholder.requestFocus();
            }
            // Save password starts checked for a new login, and no certificate field is shown.
            scheduleFormPopulate(view, server, null, null, true, false, null, needOTP);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cleared on every view creation, so a view created again does not reuse parameters taken
        // over before.
        terminalState = null;
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a forgot-password dialog still showing.
        if (brokerDialog != null) {
            brokerDialog.dismiss();
        }
    }
}
