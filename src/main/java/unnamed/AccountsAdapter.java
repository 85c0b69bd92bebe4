/*
 * Lists every stored account except the one matching the current login and server hash.
 * setCurrentAccount records that pair, reloads all accounts from AccountsBase, filters them and
 * notifies the list. getView reuses row views, binds the name, login - server and company, and
 * wires three handlers that forward to the listener.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5np.R;

/**
 * The stored accounts other than the current one, one row each (name, login and server, company).
 * A tap selects the account, a long press opens its menu, a tap on the company shows the broker.
 */
public class AccountsAdapter extends BaseAdapter {
    public interface Listener extends SelectionCallbacks.Listener {
        void onAccountSelected(AccountRecord account);

        void onAccountMenu(AccountRecord account);
    }

    private final LayoutInflater inflater;
    private final List<AccountRecord> accounts = new ArrayList<>();
    private Listener listener;
    /**
     * With currentLogin, identifies the account to leave out; both the login and the server hash
     * bytes must match.
     */
    private byte[] currentServer;
    private long currentLogin;

    public AccountsAdapter(Context context, Listener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Reloads the accounts; the current one (shown in the screen's header) is left out.
     */
    public void setCurrentAccount(byte[] server, long login) {
        currentServer = server;
        currentLogin = login;
        List<AccountRecord> all = new ArrayList<>();
        accounts.clear();
        // When accountsGet reports failure the list stays empty, because it was cleared above.
        if (AccountsBase.getInstance().accountsGet(all))
            for (AccountRecord account : all)
                if (account.login != currentLogin || !Arrays.equals(account.serverHash, currentServer))
                    accounts.add(account);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions out of range give null instead of throwing.
        return position >= 0 && position < accounts.size() ? accounts.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an account's id changes whenever setCurrentAccount filters
        // the list differently.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is rebound in full, click handlers included, so it never acts on the
        // account it showed before.
        if (view == null)
            view = inflater.inflate(R.layout.record_account, parent, false);
        final AccountRecord account = accounts.get(position);
        ((TextView) view.findViewById(R.id.user_name)).setText(account.name);
        ((TextView) view.findViewById(R.id.current_server)).setText(account.login + " - " + account.server);
        TextView company = view.findViewById(R.id.current_company);
        company.setText(account.company);
        company.setOnClickListener(v -> {
            // The listener field is read at tap time, so setListener also takes effect on rows
            // already bound.
            if (listener != null)
                listener.showBrokerInfoByName(account.company);
        });
        view.setOnClickListener(v -> {
            if (listener != null)
                listener.onAccountSelected(account);
        });
        view.setOnLongClickListener(v -> {
            if (listener != null)
                listener.onAccountMenu(account);
            // Returning true consumes the long press, so the row's tap handler does not run as
            // well.
            return true;
        });
        return view;
    }
}
