/*
 * Offers the user of a chosen company three paths: open a demo account, open a real account, or
 * log into an existing account on one of the company's servers. onViewCreated reads the company
 * from the fragment arguments and loads its servers from ServersBase. It fills the server spinner
 * and shows the demo button only when some server allows demo, then shows a loader and asks
 * AccountRegistration to update the servers. Publisher event 48, subscribed from onAttach to
 * onDetach, shows the real button when its value is nonzero and hides the loader. Demo and real
 * clicks start a registration in AccountRegistration and navigate to personal data; login starts a
 * background connect and navigates to the accounts screen.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.navigation.fragment.NavHostFragment;

import java.util.List;

import net.syronix.channels.MaterialCheckedView;
import net.syronix.common.ui.MetaTraderSpinner;
import net.syronix.common.ui.TextInput;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.ui.accounts.controls.AccountTypeButton;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.AccountRegistration;
import unnamed.AccountTypeArgs;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import unnamed.BrokerArgs;
import unnamed.BundleArgs;
import unnamed.EventListener;
import unnamed.PersonalDataArgs;
import androidx.navigation.NavOptions;

public class AccountTypeFragment extends HiltAccountTypeFragment {

    // Login input
    private TextInput loginInput;
    // Password input
    private TextInput passwordInput;
    // Server spinner
    private Spinner serverSpinner;
    // Save password
    private MaterialCheckedView savePasswordCheck;
    // Forgot password
    private TextView forgotPasswordView;
    // Register real account button
    private AccountTypeButton realAccountButton;
    // Preliminary loading
    private View preliminaryLoader;

    /**
     * Toggles the real account button and hides the loader
     */
    private final EventListener accountUpdateListener = new EventListener() {
        // Both views are null-checked because the listener is live from onAttach, before
        // onViewCreated assigns these fields, and stays live until onDetach. A value of 0 hides
        // the real button and any other value shows it.
        @Override
        public void onEvent(int value, int extra, Object object) {
            if (realAccountButton != null)
                realAccountButton.setVisibility(value != 0 ? View.VISIBLE : View.GONE);
            if (preliminaryLoader != null)
                preliminaryLoader.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_register_demo_or_real, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The company is reread on every resume so the toolbar title follows the arguments; the
        // subtitle is always cleared, even when no company is set.
        Bundle args = getArguments();
        AccountTypeArgs typeArgs = new AccountTypeArgs(args);
        String company = typeArgs.getCompany();
        if (company != null) {
            setTitle2(company);
        }
        setSubtitle(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AccountTypeButton demoAccountButton = view.findViewById(R.id.register_demo);
        realAccountButton = view.findViewById(R.id.register_real);
        preliminaryLoader = view.findViewById(R.id.preliminary_loader);

        // Listen to demo and real buttons
        Bundle args = getArguments();
        // This one AccountTypeArgs instance is captured by all three click lambdas, so every click
        // reads the company from the arguments present when the view was created.
        AccountTypeArgs typeArgs = new AccountTypeArgs(args);
        if (demoAccountButton != null) {
            demoAccountButton.setupAsDemo();
            demoAccountButton.setOnClickListener(v -> onDemoClicked(typeArgs, v));
        }
        if (realAccountButton != null) {
            realAccountButton.setupAsReal();
            realAccountButton.setOnClickListener(v -> onRealClicked(typeArgs, v));
            // The real button starts hidden and appears only when event 48 arrives with a nonzero
            // value.
            realAccountButton.setVisibility(View.GONE);
        }

        // Login form
        loginInput = view.findViewById(R.id.login);
        passwordInput = view.findViewById(R.id.password);
        serverSpinner = view.findViewById(R.id.server);
        savePasswordCheck = view.findViewById(R.id.save_password);

        // Listen to forgot password click
        forgotPasswordView = view.findViewById(R.id.forgot_password);
        forgotPasswordView.setOnClickListener(v -> onForgotPasswordClicked(typeArgs, v));

        View loginButton = view.findViewById(R.id.login_button);
        if (loginButton != null) {
            loginButton.setOnClickListener(this::onLoginClicked);
        }

        // Get company name and servers
        String company = typeArgs.getCompany();
        // With no company, or no servers for it, the method stops here: the spinner gets no
        // adapter, demo button visibility is not changed, the loader is not shown and no server
        // update is requested.
        if (company == null) {
            return;
        }
        List<ServerRecord> in_servers = loadServers(company);
        if (in_servers.isEmpty()) {
            return;
        }

        MetaTraderSpinner.ItemAdapter<ServerRecord> serverAdapter = new MetaTraderSpinner.ItemAdapter<>(getActivity(),
                R.layout.record_register_spinner, R.id.param_title);
        // Fill servers spinner
        serverAdapter.setDropDownViewResource(R.layout.record_dropdown);
        serverAdapter.setTitle(R.string.server);
        for (int i = 0; i < in_servers.size(); i++) {
            serverAdapter.add(in_servers.get(i));
        }
        // Passing null as the current server means no entry can match, so no selection is forced
        // on the spinner.
        selectServer(serverSpinner, serverAdapter, null);

        // Demo button is shown only if some server allows demo accounts
        boolean haveDemoServers = false;
        // OR over all servers: for demoEnable values [false, true, false] the flag ends true,
        // while for [false, false] it stays false and the demo button is hidden.
        for (int i = 0; i < in_servers.size(); i++) {
            haveDemoServers |=  in_servers.get(i).demoEnable;
        }
        if (demoAccountButton != null) {
            demoAccountButton.setVisibility(haveDemoServers ? View.VISIBLE : View.GONE);
        }
        if (preliminaryLoader != null) {
            // The loader is shown just before the update request; the next event 48 hides it
            // through accountUpdateListener.
            preliminaryLoader.setVisibility(View.VISIBLE);
        }

        // We need to update accounts info
        AccountRegistration.getInstance().updateServers(in_servers);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The subscription outlives the view, from attach to detach, and onDetach removes it with
        // the same listener instance.
        Publisher.subscribe(48, accountUpdateListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Publisher.unsubscribe(48, accountUpdateListener);
    }

    /**
     * Selects demo server if any
     * @param servers servers considered
     * @return first server with demo enabled or null if none
     */
    private ServerRecord findDemoServer(List<ServerRecord> servers) {
        // Order matters: for [real A, demo B, demo C] this returns B.
        for (ServerRecord serverRecord : servers) {
            if (serverRecord.demoEnable) {
                return serverRecord;
            }
        }
        return null;
    }

    /**
     * Loads servers by company name
     * @param company company name
     * @return list of servers
     */
    private List<ServerRecord> loadServers(String company) {
        // Each call queries ServersBase again, so the demo and real handlers use the list current
        // at click time, not the list that filled the spinner.
        ServersBase serversBase = ServersBase.getInstance();
        return serversBase.getServers2(company);
    }

    /**
     * Starts new account registration for a specific company
     * @param args last screen args
     * @param view button view
     */
    private void onDemoClicked(AccountTypeArgs args, View view) {
        String company = args.getCompany();
        startDemoRegistration(company);
    }

    /**
     * Starts real registration process for selected company
     * @param args last screen args
     * @param view button view
     */
    private void onRealClicked(AccountTypeArgs args, View view) {
        String company = args.getCompany();
        startRealRegistration(company);
    }

    private void onForgotPasswordClicked(AccountTypeArgs args, View view) {
        String company = args.getCompany();
        showForgotPasswordDialog(company);
    }

    private void onLoginClicked(View view) {
        submitLogin();
    }

    /**
     * Does nothing unless login is nonzero and password, terminal and server are all present; the
     * click then has no visible effect.
     */
    private void connectAccount(ServerRecord server, long login, String password, boolean save)
    {
        Terminal terminal = Terminal.peekInstance();
        if (login != 0 && password != null && terminal != null && server != null) {

            byte[] hash = server.hash;

            // Connect using trade back-end
            Thread connect_thread = new Thread(() -> connectToServer(terminal, login, hash, password, save));
            // networkConnect runs on its own thread instead of the UI thread; the lambda captures
            // the hash array from the selected server record.
            connect_thread.setName("Connect thread");
            connect_thread.start();

            // Switch to accounts management fragment
            NavOptions.Builder builder = new NavOptions.Builder();
            // Navigation follows right after the thread starts, without waiting for the connect;
            // setPopUpTo with inclusive true removes the existing accounts entry and everything
            // above it before the new one is pushed.
            builder.setPopUpTo(R.id.nav_accounts, true);
            navigationController.navigate(R.id.content, R.id.nav_accounts, null, builder.build());
        }
    }

    private static void connectToServer(Terminal terminal, long login, byte[] hash, String password, boolean save)
    {
        terminal.networkConnect(login, hash, password, null, save, null);
    }

    /**
     * Starts real account registration
     * @param company company name
     */
    private void startRealRegistration(String company) {
        if (company == null) {
            return;
        }

        List<ServerRecord> servers = loadServers(company);
        if (servers.isEmpty()) {
            return;
        }

        // Select first server by default
        ServerRecord server = servers.get(0);
        // Register with first real server
        for (int i = 0; i < servers.size(); i++) {
            // The first server is the fallback and the loop swaps in the first server whose
            // demoEnable is false. For [demo A, real B, real C] B is used; for [demo A, demo D] A
            // is used.
            ServerRecord serverRecord = servers.get(i);
            if (!serverRecord.demoEnable) {
                server = serverRecord;
                break;
            }
        }

        if (server == null) {
            return;
        }

        // AccountRegistration gets the whole server list, while PersonalDataArgs carries only the
        // chosen server; the third argument is false here and true in startDemoRegistration.
        AccountRegistration.getInstance().startRealRegistration(servers);
        PersonalDataArgs personalDataArgs = new PersonalDataArgs(server, company, false, true);
        NavHostFragment.findNavController(this).navigate(R.id.nav_account_personal_data, personalDataArgs.toBundle());
    }

    /**
     * Starts demo account registration
     * @param company company name
     */
    private void startDemoRegistration(String company) {
        if (company == null) {
            return;
        }

        List<ServerRecord> servers = loadServers(company);
        if (servers.isEmpty()) {
            return;
        }

        // Unlike the real path there is no fallback, so a company with no demo-enabled server
        // makes the click do nothing.
        ServerRecord server = findDemoServer(servers);
        if (server == null) {
            return;
        }

        AccountRegistration.getInstance().startDemoRegistration(servers);
        PersonalDataArgs personalDataArgs = new PersonalDataArgs(server, company, true, true);
        NavHostFragment.findNavController(this).navigate(R.id.nav_account_personal_data, personalDataArgs.toBundle());
    }

    private void submitLogin() {
        if (loginInput == null || passwordInput == null || serverSpinner == null) {
            return;
        }

        try {
            // A NullPointerException from any of these reads, and a non-numeric login such as 12a
            // making Long.parseLong throw, both end the method through the empty catches with no
            // message.
            String loginText = loginInput.getText().toString();
            String password = passwordInput.getText().toString();
            ServerRecord server = (ServerRecord)serverSpinner.getSelectedItem();

            // The empty-field checks come before parsing, so a blank login or password gets a
            // toast instead of a silent exit.
            if (TextUtils.isEmpty(loginText)) {
                Toast.makeText(getActivity(), R.string.login_required, Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(password)) {
                Toast.makeText(getActivity(), R.string.password_required, Toast.LENGTH_SHORT).show();
                return;
            }

            // A login of 0 parses but is rejected inside connectAccount, again without a message.
            connectAccount(server, Long.parseLong(loginText), password, savePasswordCheck.isChecked());
        } catch (NullPointerException e) {
        } catch (NumberFormatException e) {
        }
    }

    private void onContactBrokerClicked(String company, DialogInterface dialog, int which) {
        openBrokerInfo(company);
    }

    private void openBrokerInfo(String company) {
        BundleArgs args = new BrokerArgs(company);
        NavHostFragment.findNavController(this).navigate(R.id.nav_broker_info, args.toBundle());
    }

    /**
     * The adapter is set before the null check, so a null adapter leaves the spinner with no
     * adapter. Matching compares server names with TextUtils.equals and selects the first matching
     * index.
     */
    private void selectServer(Spinner spinner, MetaTraderSpinner.ItemAdapter<ServerRecord> serverAdapter, ServerRecord current) {
        spinner.setAdapter(serverAdapter);
        if (serverAdapter == null) {
            return;
        }

        // Select the given server if present
        for (int i = 0; i < serverAdapter.getCount(); i++) {
            ServerRecord serverRecord = serverAdapter.getItem(i);
            if (serverRecord != null && current != null && TextUtils.equals(serverRecord.name, current.name)) {
                spinner.setSelection(i);
                break;
            }
        }
    }

    private void showForgotPasswordDialog(String company) {
        boolean available = !TextUtils.isEmpty(company);
        // There are three outcomes: an empty company gets the no-broker text, the one hard-coded
        // company name gets its own text, and any other company gets a text formatted with its
        // name.
        boolean syroNix = available && company.equals("SyroNix Software Corp.");

        String message = available
                ? syroNix
                    ? getString(R.string.forgot_password_description_broker_syronix)
                    : getString(R.string.forgot_password_description_broker, company)
                : getString(R.string.forgot_password_description_no_broker);
        MaterialAlertDialogBuilder builder =
                new MaterialAlertDialogBuilder(requireContext(), R.style.ForgotPasswordDialog)
                        .setTitle(R.string.forgot_password)
                        .setMessage(message)
                        .setNegativeButton(R.string.skip, null);
        // The contact broker button, which opens broker info for the company, is added only in the
        // third case; Skip has no listener and only closes the dialog.
        if (available && !syroNix) {
            builder.setPositiveButton(R.string.contact_broker, (dialog, which) -> onContactBrokerClicked(company, dialog, which));
        }
        builder.show();
    }
}
