/*
 * Shows the saved trading accounts as a list, with a header row for the account the terminal is
 * using now, and sends taps to the login screen, a per-account context menu or an info dialog.
 * onCreateView builds the adapter and the header view. onStart subscribes listeners to Publisher
 * event ids and calls reloadAccounts, and onStop removes the same listeners. The fields login,
 * serverHash, currency, depositUrl and withdrawalUrl are filled by reloadAccounts and
 * updateCurrentAccount. addMenuItems and onOptionsItemSelected read them to decide which menu
 * entries appear and what they act on.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.Arrays;

import net.syronix.brokers.BrokerInfo;
import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalNetwork;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.ConGroupRecord;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5.types.TradeInfoRecord;
import net.syronix.metatrader5.ui.accounts.AccountsList;
import net.syronix.metatrader5.ui.common.ContextMenuModel;
import net.syronix.metatrader5np.R;
import net.syronix.tools.Journal;
import net.syronix.ui.Publisher;

import unnamed.AccountsAdapter;
import unnamed.AccountUrls;
import unnamed.BrokerArgs;
import unnamed.BundleArgs;
import unnamed.DeviceUtils;
import unnamed.EventListener;
import unnamed.ExternalLinks;
import unnamed.IconLoader;
import unnamed.MenuIconProvider;
import unnamed.OtpAccountCheck;
import unnamed.PeriodFormatter;
import unnamed.PopupController;
import unnamed.SelectionCallbacks;

public class AccountsFragment extends HiltAccountsFragment implements AdapterView.OnItemClickListener, AccountsAdapter.Listener, View.OnClickListener, SelectionCallbacks.Listener
{
    /**
     * Last status drawn in the header. The -1 start differs from any status, so the first status
     * event always redraws. It is set only in updateCurrentAccount after an account record is
     * found, so while there is no current account every status event redraws again.
     */
    private int lastConnectionStatus = -1;
    /**
     * Created in onCreateView. It supplies the rows and highlights the current account set through
     * setCurrentAccount.
     */
    private AccountsAdapter accountsAdapter;
    /**
     * Header row inflated in onCreateView and added to the list before the adapter.
     * updateCurrentAccount fills it and clearCurrentAccountInfo blanks it.
     */
    private View currentAccountView;
    /**
     * Together with login, this identifies the current account. A login of 0 or a null hash means
     * there is none. reloadAccounts copies both from the terminal; the clear event and
     * deleteAccount reset them.
     */
    private byte[] serverHash = null;
    private long login = 0;
    /**
     * Currency of the current account. While it is empty, updateBalance leaves the balance blank.
     */
    private String currency = "";
    /**
     * Deposit and withdrawal links built from the account's group in updateCurrentAccount. They
     * are cleared when switching, clearing or deleting an account, and addMenuItems shows their
     * entries only when they are non-empty.
     */
    private String depositUrl;
    private String withdrawalUrl;
    /**
     * Shows the context menu built in onAccountMenu.
     */
    PopupController dialogManager;

    /**
     * Registered for events 2, 5 and 1026. Each of them rebuilds the whole screen through
     * reloadAccounts.
     */
    private final EventListener accountsUpdateListener = (id, i1, obj) -> {
        onAccountsChanged(id, i1, obj);
    };

    /**
     * Handles event 1001. The fields are cleared before updateCurrentAccount runs, so it takes its
     * no-account branch, blanks the header and hides the icon. The adapter then drops its
     * highlight.
     */
    protected final EventListener accountClearedListener = new EventListener() {
        @Override
        public void onEvent(int id, int i1, Object obj) {
            login = 0;
            depositUrl = null;
            withdrawalUrl = null;
            serverHash = null;
            updateCurrentAccount(serverHash, login, 0);
            accountsAdapter.setCurrentAccount(serverHash, login);
        }
    };

    /**
     * The first event argument is treated as the connection status. The menu and header are
     * redrawn only when it differs from the status last drawn.
     */
    protected final EventListener connectionStatusListener = new EventListener() {
        @Override
        public void onEvent(int id, int i1, Object obj)
        {
            if (lastConnectionStatus != id) {
                updateOptionsMenu();
                updateAccountInfo(id);
            }
        }
    };

    /**
     * Event 29 refreshes only the balance text, not the rest of the header.
     */
    protected final EventListener networkStatusListener = (id, i1, obj) -> {
        onNetworkStatusChanged(id, i1, obj);
    };

    public AccountsFragment()
    {
    }

    /**
     * The event arguments are ignored; any accounts event triggers a full reload.
     */
    private void onAccountsChanged(int id, int i1, Object obj)
    {
        reloadAccounts();
    }

    /**
     * Negative-button handler for the delete-password dialog.
     */
    private static void cancelDialog(DialogInterface dialog, int item)
    {
        dialog.cancel();
    }

    /**
     * Nothing happens when no terminal instance exists yet.
     */
    private void onNetworkStatusChanged(int id, int i1, Object obj) {
        final TerminalNetwork network = Terminal.peekInstance();
        if (network != null)
            updateBalance(network.networkConnectionStatus());
    }

    /**
     * The item index follows the order of the items array in onAccountMenu: 0 is login, 1 is
     * delete and 2 is info. Any other index is ignored.
     */
    private void onAccountActionSelected(AccountRecord account, DialogInterface dialog, int item)
    {
        switch (item) {
            case 0:
                connectAccount(account.login, account.serverHash);
                break;
            case 1:
                confirmDeleteAccount(account.login, account.serverHash);
                break;
            case 2:
                showAccountInfo(account);
                break;
        }
    }

    /**
     * Runs on a worker thread started by the reconnect menu item. It first tells the terminal
     * whether the stored record has a password. If the first connect fails, it adds the account to
     * AccountsBase and tries once more, giving up if the add fails. The result of the second
     * attempt is not checked.
     */
    private static void connectInBackground(long login, byte[] serverHash, Terminal network) {
        AccountRecord record = AccountsBase.getInstance().accountsGet(login, serverHash);
        final boolean password = record != null && record.hasPassword;
        network.accountHasPassword(password);
        if (!network.networkConnect(login, serverHash, null, null, false, null)) {
            if (!AccountsBase.getInstance().accountsAdd(serverHash, "", login, null))
                return;
            network.networkConnect(login, serverHash, null, null, false, null);
        }
    }

    /**
     * The clicked view is not used; only the record's company name is passed on.
     */
    private void onCompanyClicked(AccountRecord record, View view)
    {
        showBrokerInfoByName(record.company);
    }

    /**
     * Tablets open broker info in the dialog container and phones in the main content area.
     */
    @Override
    public void showBrokerInfo(BrokerInfo broker)
    {
        final BundleArgs args = new BrokerArgs(broker);
        final int container = DeviceUtils.isTablet() ? R.id.content_dialog : R.id.content;
        navigationController.navigate(container, R.id.nav_broker_info, args.build());
    }

    /**
     * A null record is only logged; otherwise it goes to the login screen like a list tap.
     */
    @Override
    public void onAccountSelected(AccountRecord accountRecord) {
        if (accountRecord == null) {
            Journal.add("Accounts", "Can't obtain account info");
            return;
        }
        connectAccount(accountRecord.login, accountRecord.serverHash);
    }

    /**
     * Builds the account menu from the terminal state and the current-account fields. Without a
     * terminal, no items are added.
     */
    @Override
    public void addMenuItems(Menu menu, MenuInflater inflater)
    {
        TerminalNetwork network = Terminal.peekInstance();
        if (network == null)
            return;

        MenuIconProvider iconProvider = new MenuIconProvider(getContext());

        // The one-time-password entry appears only when the terminal allows it for the current
        // account.
        if (network.networkAccountsCurrentIsOTPAllowed()) {
            MenuItem otp = menu.add(Menu.NONE, R.id.menu_account_otp, Menu.NONE, R.string.otp_menu_title);
            otp.setIcon(iconProvider.getIcon(R.drawable.ic_otp));
            otp.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

        MenuItem certificates = menu.add(Menu.NONE, R.id.menu_account_certificates, Menu.NONE, R.string.certificates);
        certificates.setIcon(iconProvider.getIcon(R.drawable.ic_certificates));
        certificates.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        MenuItem item = menu.add(Menu.NONE, R.id.menu_account_add, Menu.NONE, R.string.add_account);
        item.setIcon(iconProvider.getIcon(R.drawable.ic_add));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

        // Status 0 offers "go online", enabled only when a current login is known. Status 4, which
        // buildAccessPointText also treats as connected, gates the deposit, withdrawal, password
        // and delete entries below.
        int status = network.networkConnectionStatus();

        if (status == 0) {
            MenuItem go_online = menu.add(Menu.NONE, R.id.menu_account_reconnect, Menu.NONE, R.string.go_online);
            if (go_online != null)
                go_online.setEnabled(login > 0);
        }

        // Deposit and withdrawal entries need a connected, known account and a non-empty link from
        // updateCurrentAccount. For example, a group with only a deposit link yields only the
        // deposit entry.
        if (status == 4 && login > 0) {
            if (!TextUtils.isEmpty(depositUrl)) {
                final MenuItem deposit = menu.add(Menu.NONE, R.id.menu_account_deposit, Menu.NONE, R.string.account_deposit);
                if (deposit != null) {
                    deposit.setVisible(true);
                    deposit.setEnabled(true);
                }
            }

            if (!TextUtils.isEmpty(withdrawalUrl)) {
                final MenuItem deposit = menu.add(Menu.NONE, R.id.menu_account_withdrawal, Menu.NONE, R.string.account_withdrawal);
                if (deposit != null) {
                    deposit.setVisible(true);
                    deposit.setEnabled(true);
                }
            }
        }

        // change password item
        final MenuItem change = menu.add(Menu.NONE, R.id.menu_account_change_password, Menu.NONE, R.string.change_password);
        change.setEnabled(login > 0 && network.networkConnectionStatus() == 4);

        // delete password item
        final MenuItem delete = menu.add(Menu.NONE, R.id.menu_account_delete_password, Menu.NONE, R.string.delete_password);
        // Deleting the password is enabled only when the stored record for the current login and
        // hash has a password and the terminal is connected.
        final AccountRecord account = AccountsBase.getInstance().accountsGet(login, serverHash);
        delete.setEnabled(account != null && account.hasPassword && login > 0 && network.networkConnectionStatus() == 4);

        // The delete-account entry is added only when a record exists for the current account and
        // the terminal is connected.
        if (account != null && login > 0 && network.networkConnectionStatus() == 4) {
            menu.add(Menu.NONE, R.id.menu_account_delete, Menu.NONE, R.string.delete_account_title);
        }
    }

    /**
     * Passes the record under the key "account", which AccountInfoDialog reads back. The tag
     * "account_info" names the dialog in the fragment manager.
     */
    @Override
    public void showAccountInfo(AccountRecord account)
    {
        AccountInfoDialog dialog = new AccountInfoDialog();
        Bundle args = new Bundle();
        args.putParcelable("account", account);
        dialog.setArguments(args);
        dialog.show(getParentFragmentManager(), "account_info");
    }

    @Override
    public void showBrokerInfoByName(String company)
    {
        final BundleArgs args = new BrokerArgs(company);
        final int container = DeviceUtils.isTablet() ? R.id.content_dialog : R.id.content;
        navigationController.navigate(container, R.id.nav_broker_info, args.build());
    }

    /**
     * Creates the adapter, with this fragment as its listener, and the header row. The header is
     * added as non-selectable and before setAdapter, which older ListView versions require.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_accounts, container, false);

        accountsAdapter = new AccountsAdapter(getActivity(), this);
        accountsAdapter.setListener(this);

        AccountsList listView = v.findViewById(R.id.accounts_list);
        currentAccountView = inflater.inflate(R.layout.record_current_account, null, false);
        if (listView != null) {
            registerContextMenu(listView);
            listView.addHeaderView(currentAccountView, null, false);
            listView.setAdapter(accountsAdapter);
        }

        return v;
    }

    /**
     * Pairs with onStop, which removes the same listeners from the same event ids.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        navigateHome();
        setTitleRes(R.string.accounts_title);

        // subscribe for events
        Publisher.subscribe(2, accountsUpdateListener);
        Publisher.subscribe(5, accountsUpdateListener);
        Publisher.subscribe(1026, accountsUpdateListener);
        Publisher.subscribe(1001, accountClearedListener);
        Publisher.subscribe(1, connectionStatusListener);
        Publisher.subscribe(29, networkStatusListener);

        setBarColors(R.drawable.accounts_background, R.color.nav_bar_background);

        // Reloading after subscribing means a change arriving later still reaches the screen
        // through the listeners.
        reloadAccounts();

        // open account details screen on tablets
        if (DeviceUtils.isTablet())
            navigationController.navigate(R.id.content_right, R.id.nav_account_details, null);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        Publisher.unsubscribe(1001, accountClearedListener);
        Publisher.unsubscribe(2, accountsUpdateListener);
        Publisher.unsubscribe(5, accountsUpdateListener);
        Publisher.unsubscribe(1026, accountsUpdateListener);
        Publisher.unsubscribe(1, connectionStatusListener);
        Publisher.unsubscribe(29, networkStatusListener);
    }

    /**
     * Without a terminal it returns early. The back icon stays visible and the header's info view
     * gets no click handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        final Terminal terminal = Terminal.peekInstance();
        if (terminal == null) {
            return;
        }

        // hide back icon on the tablets
        if (DeviceUtils.isTablet()) {
            final View back = view.findViewById(R.id.back);
            if (back != null)
                back.setVisibility(View.GONE);
        }

        final View infoView = currentAccountView.findViewById(R.id.info);
        if (infoView != null) {
            infoView.setOnClickListener(this);
        }
    }

    /**
     * Info dialog for one account, read from the "account" argument. Live balance, hedge or
     * netting mode and access point are used only when the terminal's current login and server
     * hash match the record. Otherwise the balance comes from account.deposit. The message lines
     * are: login " - " name, then company, then currency and balance.
     */
    public static class AccountInfoDialog extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            Bundle args = getArguments();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.info);

            AccountRecord account = null;
            if (args != null && args.containsKey("account")) {
                Parcelable parcelable = args.getParcelable("account");
                if (parcelable instanceof AccountRecord)
                    account = (AccountRecord) parcelable;
            }
            if (account != null) {
                StringBuilder text = new StringBuilder();
                TradeInfoRecord tradeInfo = null;
                Terminal terminal = Terminal.peekInstance();

                // Arrays.equals compares the hash contents; comparing the array references would
                // never match separate copies.
                if (terminal != null && terminal.networkAccountLogin() == account.login
                        && Arrays.equals(terminal.networkServerHash(), account.serverHash)) {
                    tradeInfo = new TradeInfoRecord();
                    terminal.tradeGetInfo(tradeInfo);
                }

                text.append(account.login).append(" - ").append(account.name).append("\n");
                text.append(account.company).append("\n");
                text.append(account.currency).append(" ");
                // Uses the digits of the record's currency for both the live and the stored
                // balance.
                PeriodFormatter.appendValue(text, tradeInfo != null ? tradeInfo.balance : account.deposit, account.currencyDigits);
                if (terminal != null && terminal.networkAccountLogin() == account.login
                        && Arrays.equals(terminal.networkServerHash(), account.serverHash))
                {
                    if (terminal.tradeAllowedHedge()) {
                        text.append(", Hedge");
                    } else {
                        text.append(", Netting");
                    }
                    final String accessPoint = terminal.networkAccessPointName();
                    if (accessPoint != null) {
                        text.append("\n").append(" access point: ");
                        text.append(accessPoint);
                    }
                }

                builder.setMessage(text.toString());
            }

            // A null listener on the OK button makes it just close the dialog.
            builder.setPositiveButton(R.string.ok, null);

            return builder.create();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        // For a list with a header, getAdapter returns the wrapping adapter, so position i already
        // counts the header row.
        AccountRecord account = (AccountRecord) adapterView.getAdapter().getItem(i);
        if (account == null) {
            Journal.add("AccountsList", "Can't obtain account info from adapter");
            return;
        }
        connectAccount(account.login, account.serverHash);
    }

    /**
     * Clicking the header's info view shows details for the current account; nothing happens when
     * there is none.
     */
    @Override
    public void onClick(View v)
    {
        AccountRecord account = AccountsBase.getInstance().accountsGet(login, serverHash);
        if (account != null) {
            showAccountInfo(account);
        }
    }

    /**
     * The superclass handles the item first. Only items it leaves unhandled reach the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Terminal terminal = Terminal.peekInstance();

        if (super.onOptionsItemSelected(item))
            return true;

        switch (item.getItemId()) {
            case R.id.menu_account_certificates: {
                final int container = DeviceUtils.isTablet() ? R.id.content_dialog : R.id.content;
                navigationController.navigate(container, R.id.nav_certificates, null);
                return true;
            }

            case R.id.menu_account_add:
                BrokerSearchFragment.openBrokerSearch(navigationController);
                return true;

            case R.id.menu_account_deposit:
                if (depositUrl != null)
                    ExternalLinks.open(getActivity(), depositUrl);
                return true;

            case R.id.menu_account_withdrawal:
                if (withdrawalUrl != null)
                    ExternalLinks.open(getActivity(), withdrawalUrl);
                return true;

            case R.id.menu_account_otp:
                showOtpPassword();
                return true;

            // confirmDeleteAccount only shows the question, so reloadAccounts and the menu refresh
            // run before the user answers. The deletion itself happens later in deleteAccount.
            case R.id.menu_account_delete: {
                if (terminal != null) {
                    confirmDeleteAccount(login, serverHash);
                    reloadAccounts();
                    updateOptionsMenu();
                    return true;
                }
                // without a terminal the broker search is opened instead
                BrokerSearchFragment.openBrokerSearch(navigationController);
                return true;
            }

            // Resets the terminal to its own current login and hash. If the terminal refuses, it
            // returns false, meaning the item is not handled. The connect runs on a new thread and
            // only when a hash is known.
            case R.id.menu_account_reconnect: {
                if (terminal != null) {
                    final long currentLogin = terminal.networkAccountLogin();
                    final byte[] currentServerHash = terminal.networkServerHash();
                    if (!terminal.networkSetAccount(currentLogin, null, null, currentServerHash, true))
                        return false;

                    if (currentServerHash != null)
                        new Thread(() -> connectInBackground(currentLogin, currentServerHash, terminal)).start();

                    updateOptionsMenu();
                }
                return true;
            }

            case R.id.menu_account_change_password:
                ChangePasswordFragment.navigateToChangePassword(navigationController, false);
                return true;

            // Shows the confirmation dialog; the deletion happens in deletePassword when Yes is
            // tapped.
            case R.id.menu_account_delete_password: {
                confirmDeletePassword(login);
                updateOptionsMenu();
                return true;
            }
        }

        return false;
    }

    /**
     * setting is true when no one-time password is stored yet. OtpAccountCheck passes that on to
     * the OTP screen.
     */
    private void showOtpPassword() {
        final boolean setting = !AccountsBase.getInstance().accountsOTPIsSet();
        final BundleArgs args = new OtpAccountCheck(setting);

        final int container = DeviceUtils.isTablet() ? R.id.content_dialog : R.id.content;
        navigationController.navigate(container, R.id.nav_otp_password, args.build());
    }

    /**
     * Clears the links so the deposit and withdrawal entries disappear until updateCurrentAccount
     * rebuilds them for the new account. The connection itself is left to the login screen.
     */
    private void connectAccount(long account, byte[] serverHash)
    {
        // reseted values for this account
        depositUrl = null;
        withdrawalUrl = null;
        updateOptionsMenu();

        LoginFragment.navigateToLogin(navigationController, account, serverHash, false, false);
    }

    /**
     * Redraws the header for the stored current account with a new status.
     */
    private void updateAccountInfo(int connectionStatus) {
        updateCurrentAccount(serverHash, login, connectionStatus);
    }

    /**
     * The parameters shadow the fields, but the server line at 560 reads the login field. Exits
     * early without a view or with a missing essential view. It blanks the header when there is no
     * account. Otherwise it sets currency and balance, then the server line, status text, icons
     * and links, and finally rebuilds the menu.
     */
    private void updateCurrentAccount(byte[] serverHash,
                                      long login,
                                      int connectionStatus)
    {
        final View view = getView();
        if (view == null)
            return;

        final Resources resources = view.getResources();
        if (resources == null)
            return;

        final View infoView = currentAccountView.findViewById(R.id.current_account_info);
        TextView balanceView = currentAccountView.findViewById(R.id.balance);
        TextView userNameView = currentAccountView.findViewById(R.id.user_name);
        TextView extInfo = view.findViewById(R.id.current_ext_info);
        TextView companyView = currentAccountView.findViewById(R.id.current_company);
        TextView serverView = currentAccountView.findViewById(R.id.current_server);
        ImageView accountIconView = currentAccountView.findViewById(R.id.account_icon);
        ImageView mark = currentAccountView.findViewById(R.id.mark);
        ImageView readonly = currentAccountView.findViewById(R.id.readonly_mark);

        if (userNameView == null || serverView == null || balanceView == null || accountIconView == null || mark == null) {
            return;
        }

        // With no current account, everything is blanked and the icon, info view and mark are
        // hidden.
        if (login == 0 || serverHash == null) {
            currency = "";
            balanceView.setText("");
            userNameView.setText("");
            companyView.setText("");
            serverView.setText("");
            extInfo.setText("");
            accountIconView.setVisibility(View.INVISIBLE);
            mark.setVisibility(View.GONE);
            if (infoView != null)
                infoView.setVisibility(View.GONE);
            mark.setVisibility(View.GONE);
            return;
        }

        // The server record is looked up by the account's own hash, and only when the account
        // exists.
        final AccountRecord account = AccountsBase.getInstance().accountsGet(login, serverHash);
        final ServerRecord server = account == null ? null : ServersBase.get(account.serverHash);
        if (account == null) {
            currency = "";
            balanceView.setText("");
            userNameView.setText("");
            companyView.setText("");
            serverView.setText("");
            extInfo.setText("");
            accountIconView.setVisibility(View.INVISIBLE);
            if (infoView != null)
                infoView.setVisibility(View.GONE);
            mark.setVisibility(View.GONE);
            return;
        } else if (infoView != null) {
            infoView.setVisibility(View.VISIBLE);
        }

        // currency must be set before updateBalance, which shows nothing while currency is empty.
        currency = account.currency;
        updateBalance(connectionStatus);

        final StringBuilder builder = new StringBuilder();

        // With login 12345 and server name "Srv", the line reads "12345 — Srv"; 0x2014 is the em
        // dash. Tapping the company opens its broker info.
        if (this.login != 0 && server != null && server.name != null) {
            builder.append(this.login);
            builder.append(' ');
            builder.appendCodePoint(0x2014);
            builder.append(' ');
            builder.append(server.name);
            companyView.setText(account.company);
            companyView.setOnClickListener((v) -> onCompanyClicked(account, v));
        }
        serverView.setText(builder.toString());

        // Records the drawn status so connectionStatusListener skips repeats of it.
        lastConnectionStatus = connectionStatus;
        builder.setLength(0);

        builder.append("access point: ");

        final Terminal terminal = Terminal.peekInstance();
        // The name and the type mark are shown only for an account used before (lastAccess > 0)
        // with a status above 3.
        final boolean usable_account = account.lastAccess > 0 && connectionStatus > 3;
        if (usable_account) {
            userNameView.setText(account.name);
        }

        // Statuses 1 and 2 mean connecting and 0 means disconnected. Statuses 3 and 4 fill the
        // extra info line with the access point and mode. Other values change nothing here.
        switch (connectionStatus) {
            case 1:
            case 2:
                builder.append(resources.getString(R.string.connecting));
                break;
            case 0:
                builder.append(resources.getString(R.string.disconnected));
                break;
            case 3:
            case 4:
                final String accessPoint = terminal == null ? null : terminal.networkAccessPointName();
                extInfo.setText(buildAccessPointText(terminal));
                if (accessPoint != null)
                    builder.append(accessPoint);
                else
                    builder.append(resources.getString(R.string.disconnected));
                break;
        }

        accountIconView.setVisibility(View.VISIBLE);
        if (server != null)
            IconLoader.load(accountIconView, server.icon, true);

        // The mark starts visible only for a usable account. Demo is checked first, so a demo
        // account shows the demo icon even if flagged contest. A preliminary account hides the
        // mark before the contest check.
        mark.setVisibility(usable_account ? View.VISIBLE : View.GONE);

        if (account.demo)
            mark.setImageResource(R.drawable.ic_account_demo);
        else if (account.preliminary)
            mark.setVisibility(View.GONE);
        else if (account.contest)
            mark.setImageResource(R.drawable.ic_account_contest);
        else
            mark.setVisibility(View.GONE);

        // The read-only mark follows account.isInvestor().
        if (readonly != null)
            readonly.setVisibility(account.isInvestor() ? View.VISIBLE : View.GONE);

        // The links change only when the terminal returns a group for the account; otherwise the
        // previous values stay.
        if (terminal != null) {
            final ConGroupRecord group = terminal.getConGroupForAccount(account);
            if (group != null) {
                if (!TextUtils.isEmpty(group.getDepositUrl()))
                    depositUrl = AccountUrls.build(account, group.getDepositUrl());
                else
                    depositUrl = null;

                if (!TextUtils.isEmpty(group.getWithdrawalUrl()))
                    withdrawalUrl = AccountUrls.build(account, group.getWithdrawalUrl());
                else
                    withdrawalUrl = null;
            }
        }

        // Rebuilds the menu so it reflects the new links and status.
        updateOptionsMenu();
    }

    /**
     * Requires a view. It blanks the header, then copies the current login and hash from the
     * terminal; without a terminal the old fields stay. It then updates the adapter highlight, the
     * caption and the empty state, and finally redraws the header.
     */
    private void reloadAccounts()
    {
        TerminalNetwork network = Terminal.peekInstance();
        View v = getView();
        if (v == null)
            return;

        clearCurrentAccountInfo();

        if (network != null) {
            serverHash = network.networkServerHash();
            login = network.networkAccountLogin();
            if (accountsAdapter != null)
                accountsAdapter.setCurrentAccount(serverHash, login);
        }
        View connectTo = v.findViewById(R.id.connect_to_cation);
        if (connectTo != null) {
            if (accountsAdapter != null)
                connectTo.setVisibility(accountsAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }

        View mainView = v.findViewById(R.id.main_view);
        View noAccounts = v.findViewById(R.id.no_accounts);
        // The empty screen shows only when there is no current login and the adapter has no
        // accounts.
        if (login == 0 && accountsAdapter.getCount() <= 0) {
            mainView.setVisibility(View.GONE);
            noAccounts.setVisibility(View.VISIBLE);
        } else {
            mainView.setVisibility(View.VISIBLE);
            noAccounts.setVisibility(View.GONE);
        }

        // No terminal counts as status 0. Both branches end in updateCurrentAccount with the same
        // fields.
        int connectionStatus = network == null ? 0 : network.networkConnectionStatus();
        if (connectionStatus >= 2) {
            updateAccountInfo(connectionStatus);
        } else {
            updateCurrentAccount(serverHash, login, connectionStatus);
        }
    }

    /**
     * Blanks only the header texts; icons and visibility are left to updateCurrentAccount.
     */
    private void clearCurrentAccountInfo()
    {
        if (currentAccountView != null) {
            View v = getView();
            TextView balanceView = currentAccountView.findViewById(R.id.balance);
            TextView userNameView = currentAccountView.findViewById(R.id.user_name);
            TextView companyView = currentAccountView.findViewById(R.id.current_company);
            TextView serverView = currentAccountView.findViewById(R.id.current_server);
            if (balanceView != null) {
                balanceView.setText("");
            }
            if (companyView != null) {
                companyView.setText("");
            }
            if (serverView != null) {
                serverView.setText("");
            }
            if (userNameView != null) {
                userNameView.setText("");
            }
            if (v != null) {
                TextView extInfo = v.findViewById(R.id.current_ext_info);
                if (extInfo != null) {
                    extInfo.setText("");
                }
            }
        }
    }

    /**
     * The login only fills the message text. Yes calls deletePassword and No cancels. The dialog
     * is skipped while the activity is finishing.
     */
    private void confirmDeletePassword(long login) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.delete_password);
        builder.setMessage(String.format(getString(R.string.delete_password_message), login));
        builder.setPositiveButton(R.string.yes, (f, i) -> AccountsFragment.deletePassword(f, i));
        builder.setNegativeButton(R.string.no, (f, i) -> AccountsFragment.cancelDialog(f, i));

        if (!activity.isFinishing()) {
            builder.show();
        }
    }

    /**
     * Captures login and hash for deleteAccount, which runs only if Yes is tapped.
     */
    private void confirmDeleteAccount(long login, byte[] serverHash)
    {
        Activity activity = getActivity();
        if (activity == null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.delete_account_title);
        builder.setMessage(String.format(getString(R.string.delete_account_message), login));
        builder.setPositiveButton(R.string.yes, (f, i) -> deleteAccount(serverHash, login, f, i));
        builder.setNegativeButton(R.string.no, (f, i) -> AccountsFragment.cancelDeleteAccount(f, i));

        if (!activity.isFinishing()) {
            builder.show();
        }
    }

    /**
     * The terminal must not be null. With access point "AP" and status 4 in hedge mode, it returns
     * "AP, Hedge". When not connected it returns just the name, or an empty string if there is
     * none.
     */
    private String buildAccessPointText(Terminal terminal)
    {
        final StringBuilder builder = new StringBuilder();

        final String accessPoint = terminal.networkAccessPointName();
        if (!TextUtils.isEmpty(accessPoint)) {
            builder.append(accessPoint);
        }

        boolean isConnected = terminal.networkConnectionStatus() == 4;
        if (isConnected) {
            if (terminal.tradeAllowedHedge()) {
                builder.append(", ").append("Hedge");
            } else {
                builder.append(", ").append("Netting");
            }
        }

        return builder.toString();
    }

    /**
     * The balance is shown only when the status is at least 3, a currency is known, a terminal
     * exists and tradeGetInfo fills the shared tradeInfo. The value is formatted with
     * tradeInfo.digits and followed by a space and the currency.
     */
    private void updateBalance(int connectionStatus) {
        final View v = getView();
        if (v == null)
            return;

        final Terminal terminal = Terminal.peekInstance();
        TextView balanceView = v.findViewById(R.id.balance);
        if (balanceView == null)
            return;

        if (connectionStatus >= 3 &&
                !TextUtils.isEmpty(currency) && terminal != null && terminal.tradeGetInfo(tradeInfo))
        {
            balanceView.setText(PeriodFormatter.formatValue(tradeInfo.balance, tradeInfo.digits) + " " + currency);
        } else {
            balanceView.setText("");
        }
    }

    /**
     * Removes the server from favourites by name, deletes the account through the terminal, then
     * resets the current-account fields and links. The header is not redrawn here.
     */
    private void deleteAccount(byte[] serverHash, long login, DialogInterface dialog, int id)
    {
        ServerRecord server = ServersBase.get(serverHash);
        if (server != null)
            ServersBase.removeFavorite(server.name);

        TerminalNetwork network = Terminal.peekInstance();
        if (network != null) {
            network.accountsDelete(login, serverHash);
        }
        // reseted values for this account
        this.login = 0;
        depositUrl = null;
        withdrawalUrl = null;
        this.serverHash = null;

        updateOptionsMenu();
        dialog.dismiss();
    }

    /**
     * Negative-button handler for the delete-account dialog.
     */
    private static void cancelDeleteAccount(DialogInterface dialog, int id)
    {
        dialog.cancel();
    }

    /**
     * accountsDeletePassword takes no login. The login given to confirmDeletePassword appears only
     * in the message.
     */
    private static void deletePassword(DialogInterface dialog, int id) {
        AccountsBase.getInstance().accountsDeletePassword();
        dialog.dismiss();
    }

    /**
     * One record reused by every updateBalance call and filled in place by tradeGetInfo.
     */
    private final TradeInfoRecord tradeInfo = new TradeInfoRecord();

    /**
     * Builds the per-account menu with three entries whose order matches the switch in
     * onAccountActionSelected. It returns silently when there is no activity.
     */
    @Override
    public void onAccountMenu(AccountRecord accountRecord)
    {
        Context dialogContext = getActivity();
        Resources resources = dialogContext == null ? null : dialogContext.getResources();
        if (resources == null)
            return;

        ContextMenuModel dialog = new ContextMenuModel(dialogContext);
        CharSequence[] items = new CharSequence[] {
                resources.getString(R.string.login),
                resources.getString(R.string.delete),
                resources.getString(R.string.info)
        };

        dialog.setTitle(accountRecord.name);
        dialog.setItems(items, (d, i) -> onAccountActionSelected(accountRecord, d, i));

        dialogManager.show(dialog);
    }
}
