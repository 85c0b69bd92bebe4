/*
 * Shows the outcome of a demo or real account allocation held by the AccountRegistration
 * singleton, and lets the user connect to the new account, cancel, or copy its credentials.
 * onViewCreated binds the views and renders the current state once through showResult, then
 * subscribes to Publisher event 1028 until onDestroyView. Each event re-renders when there is a
 * result or a nonzero status. showResult decides which of the progress row, status text,
 * credential fields and buttons are visible, and it refreshes the options menu so the copy item
 * follows whether a result exists. The demo or real flag comes from the fragment arguments through
 * AccountPrefs.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.DemoResultRecord;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.ui.accounts.controls.BrokerServerView;
import net.syronix.metatrader5.ui.accounts.controls.ValueField;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.AccountPrefs;
import unnamed.AccountRegistration;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.LeverageItem;
import unnamed.MenuIconProvider;
import unnamed.PeriodFormatter;
import unnamed.RetCodeMessages;
import unnamed.UrlLauncher;
import androidx.navigation.NavOptions;

public class AllocationResultFragment extends HiltAllocationResultFragment {

    private BrokerServerView serverInfoView;
    private ValueField nameField;
    private ValueField lastNameField;
    private ValueField leverageField;
    private ValueField depositField;
    private ValueField loginField;
    private ValueField passwordField;
    private ValueField investorPasswordField;
    private View progressRow;
    private TextView errorRow;
    private View copyButton;
    private View readyButton;
    private View cancelButton;
    private TextView connectionStatus;
    /**
     * Holds the login, password and investor password fields; showResult toggles them together,
     * visible only when a result exists.
     */
    private List<View> fieldViews;
    /**
     * Used by openWebsite to open the external download page.
     */
    UrlLauncher urlLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_register_result, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The demo flag from the arguments picks the title; updateOptionsMenu lets the copy item
        // reflect the current allocation result.
        AccountPrefs prefs = new AccountPrefs(getArguments());
        setTitleRes(prefs.isDemo() ?
                R.string.open_demo_account_title : R.string.open_real_account_title);
        setSubtitle(null);
        updateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        serverInfoView = view.findViewById(R.id.ret_server_info);
        nameField = view.findViewById(R.id.ret_name);
        lastNameField = view.findViewById(R.id.ret_last_name);
        leverageField = view.findViewById(R.id.ret_leverage);
        depositField = view.findViewById(R.id.ret_deposit);
        loginField = view.findViewById(R.id.ret_login);
        passwordField = view.findViewById(R.id.ret_password);
        investorPasswordField = view.findViewById(R.id.ret_investor_password);
        progressRow = view.findViewById(R.id.progress_row);
        errorRow = view.findViewById(R.id.error_row);
        copyButton = view.findViewById(R.id.copy_button);
        readyButton = view.findViewById(R.id.ready_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        connectionStatus = view.findViewById(R.id.connection_status);

        View download = view.findViewById(R.id.download_windows);
        if (download != null) {
            download.setOnClickListener(this::openWebsite);
        }

        // Account credential fields, shown only when the account is allocated
        fieldViews = new ArrayList<>();
        fieldViews.add(loginField);
        fieldViews.add(passwordField);
        fieldViews.add(investorPasswordField);

        // prefs and registration are read once and captured by the click lambdas, but
        // onReadyClicked and onCopyClicked fetch the allocation result at click time, so they see
        // a result that arrived after view creation.
        AccountPrefs prefs = new AccountPrefs(getArguments());
        AccountRegistration registration = AccountRegistration.getInstance();

        if (readyButton != null) {
            readyButton.setOnClickListener(v -> onReadyClicked(registration, v));
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> onCancelClicked(v));
        }

        if (copyButton != null) {
            copyButton.setOnClickListener(v -> onCopyClicked(registration, prefs, v));
        }
        // The first render runs before subscribing, so a result that already exists shows at once;
        // later changes arrive through accountResultListener.
        showResult(registration.getAllocationResult(), prefs.isDemo(),
                registration.getAllocationStatus());
        // Paired with the unsubscribe in onDestroyView, so the listener that writes to view fields
        // is subscribed only while this view exists.
        Publisher.subscribe(1028, accountResultListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Publisher.unsubscribe(1028, accountResultListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_copy) {
            AccountRegistration registration = AccountRegistration.getInstance();
            AccountPrefs prefs = new AccountPrefs(getArguments());
            // The menu path, like the copy button, takes the server from the arguments, while
            // showResult and connectAndClose use the server stored in AccountRegistration.
            copyAccountInfo(registration.getAllocationResult(), prefs.getServer());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater) {
        if (getActivity() == null) {
            return;
        }
        AccountRegistration registration = AccountRegistration.getInstance();
        MenuItem item = menu.add(0, R.id.menu_copy, 0, R.string.copy_to_clipboard);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuIconProvider padding = new MenuIconProvider(getContext());
        item.setIcon(padding.getIcon(R.drawable.ic_copy));
        // Enabled only while AccountRegistration holds a result; onResume and every showResult
        // call updateOptionsMenu so the menu can follow a result that arrives later.
        item.setEnabled(registration.getAllocationResult() != null);
    }

    private void openWebsite(View v) {
        urlLauncher.open(getContext(), "https://www.tradingapp.example");
    }

    private void onReadyClicked(AccountRegistration registration, View v) {
        DemoResultRecord result = registration.getAllocationResult();
        connectAndClose(result);
    }

    private void onCancelClicked(View v) {
        finishRegistration();
    }

    private void onCopyClicked(AccountRegistration registration, AccountPrefs prefs, View v) {
        DemoResultRecord result = registration.getAllocationResult();
        copyAccountInfo(result, prefs.getServer());
    }

    private void finishRegistration() {
        // The allocation is cancelled first; only non-tablet devices then navigate back.
        AccountRegistration.getInstance().cancelAllocation();
        if (!DeviceUtils.isTablet()) {
            navigationController.navigateBack();
        }
    }

    private void connectAndClose(DemoResultRecord result) {
        Terminal terminal = Terminal.peekInstance();
        AccountRegistration registration = AccountRegistration.getInstance();
        ServerRecord serverRecord = registration.getServer();
        // Needs both a terminal and a result; the server hash comes from AccountRegistration, not
        // from the arguments.
        if (terminal == null || result == null) {
            return;
        }
        // Switch to accounts management fragment
        NavOptions.Builder builder = new NavOptions.Builder();
        // Navigation to accounts, which pops the existing accounts entry inclusively, happens
        // before the connect call, and that call runs on the current thread with the new login,
        // server hash and master password.
        builder.setPopUpTo(R.id.nav_accounts, true);
        navigationController.navigate(R.id.content, R.id.nav_accounts, null, builder.build());
        // Connect to the new account
        terminal.networkConnect2(result.login, serverRecord.hash, result.masterPassword, null, true);
        // Registration data is reset after connecting, except in the SEND_REGISTRATION_MAIL state,
        // where it is kept.
        if (registration.getRegistrationState() != AccountRegistration.RegistrationState.SEND_REGISTRATION_MAIL) {
            registration.reset();
        }
    }

    private void copyAccountInfo(DemoResultRecord result, ServerRecord server) {
        FragmentActivity activity = getActivity();
        if (result == null || server == null || activity == null) {
            return;
        }
        // Builds five CRLF-terminated lines; for login 1234 the third line reads "Login: 1234".
        // Both the master and investor passwords are included.
        String message = "Server: " + server.name + "\r\n" +
                "Company: " + server.company + "\r\n" +
                "Login: " + result.login + "\r\n" +
                "Password: " + result.masterPassword + "\r\n" +
                "Investor: " + result.investorPassword + "\r\n";
        PeriodFormatter.copyToClipboard(getActivity(), message);
        // Alert if possible
        Toast toast = Toast.makeText(requireContext(), R.string.account_info_was_copied, Toast.LENGTH_LONG);
        if (toast != null) {
            toast.show();
        }
    }

    private void showResult(DemoResultRecord result, boolean demoAccount, int error) {
        updateOptionsMenu();
        AccountRegistration registration = AccountRegistration.getInstance();
        String groupName = registration.getGroupName();

        // Group name and deposit are read before the server and terminal check; only the deposit
        // is shown below.
        int deposit = registration.getDeposit();

        // Get server and terminal instances
        ServerRecord server = registration.getServer();
        Terminal terminal = Terminal.peekInstance();

        // Nothing to show without server or terminal
        if (server == null || terminal == null) {
            // This early return leaves every field and button as it was, although the menu has
            // already been refreshed above.
            return;
        }

        serverInfoView.setBroker(server);
        nameField.setText(registration.getFirstName());
        lastNameField.setText(registration.getLastName());
        leverageField.setText(new LeverageItem(registration.getLeverage()).toString());
        depositField.setText(String.valueOf(deposit));
        // Credential texts are written only when a result exists; without one they keep their
        // earlier text and the loop below hides them.
        if (result != null) {
            loginField.setText(String.valueOf(result.login));
            passwordField.setText(result.masterPassword);
            investorPasswordField.setText(result.investorPassword);
        }

        // Show and hide credential fields depending on success
        for (int i = 0; i < fieldViews.size(); i++) {
            // All three fields follow one rule: visible when there is a result, gone otherwise.
            View fieldView = fieldViews.get(i);
            if (fieldView != null) {
                fieldView.setVisibility(result != null ? View.VISIBLE : View.GONE);
            }
        }

        if (connectionStatus != null) {
            connectionStatus.setText(demoAccount ? R.string.allocating_demo_account : R.string.allocating_real_account);
        }
        // Visibility follows three states. No result with status 0 means in progress, showing the
        // progress row and cancel button. No result with a nonzero status means failure, showing
        // the error text and cancel. A result means success, showing credentials, the ok text and
        // ready, plus copy on tablets.
        if (progressRow != null) {
            progressRow.setVisibility(result == null && error == 0 ? View.VISIBLE : View.GONE);
        }
        if (errorRow != null) {
            errorRow.setVisibility(result != null || error != 0 ? View.VISIBLE : View.GONE);
            // Text is chosen even when the row is hidden; status 0 is visible only together with a
            // result, as the success message.
            if (error == 0) {
                errorRow.setText(R.string.alloc_demo_ok);
            } else if (error == 1031) {
                int resId = demoAccount ? R.string.invalid_verify_demo
                                        : R.string.invalid_verify_preliminary;
                errorRow.setText(resId);
            } else {
                int resId = RetCodeMessages.getErrorString(error);
                // On a real account the demo-disabled message is swapped for its real variant, and
                // a lookup result of 0 falls back to the generic cannot-allocate text for the
                // account type.
                if (resId == R.string.ret_auth_demo_disabled) {
                    resId = demoAccount ? R.string.ret_auth_demo_disabled
                                        : R.string.ret_auth_real_disabled;
                }
                if (resId == 0) {
                    resId = demoAccount ? R.string.cant_alloc_demo : R.string.cant_alloc_preliminary;
                }
                errorRow.setText(resId);
            }
        }
        if (readyButton != null) {
            readyButton.setVisibility(result != null ? View.VISIBLE : View.GONE);
        }
        if (cancelButton != null) {
            cancelButton.setVisibility(result == null ? View.VISIBLE : View.GONE);
        }
        if (copyButton != null) {
            boolean isTablet = DeviceUtils.isTablet();
            // The copy button appears only on a tablet that has a result; other devices still have
            // the toolbar copy item.
            copyButton.setVisibility(!isTablet || result == null ? View.GONE : View.VISIBLE);
        }
    }

    private final EventListener accountResultListener = new EventListener() {
        @Override
        public void onEvent(int value, int extra, Object object) {
            AccountRegistration registration = AccountRegistration.getInstance();
            // The event's own arguments are ignored; result, status and the demo flag are read
            // fresh at event time.
            DemoResultRecord result = registration.getAllocationResult();
            int error = registration.getAllocationStatus();
            AccountPrefs prefs = new AccountPrefs(getArguments());
            // Update result if it's either partial or has result
            if (result != null || error != 0) {
                // An event with neither a result nor a nonzero status is skipped, so the
                // in-progress view stays as drawn.
                showResult(result, prefs.isDemo(), error);
            }
        }
    };
}
