/*
 * Lists trading servers and narrows them with a text filter, then routes the chosen server onward
 * by account type. The visible list and a spare list are two ServersAdapter instances. Typing
 * restarts a 600 ms delay; after it, a background task refills the spare adapter from ServersBase
 * and, if the view still exists, swaps the two so the refilled one is shown. Broker events
 * received between onStart and onStop refresh the visible adapter, and the adapter's broker
 * callbacks open the broker info screen.
 */
package net.syronix.metatrader5.ui.accounts.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.navigation.fragment.NavHostFragment;

import java.util.ArrayList;

import net.syronix.brokers.BrokerInfo;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

import unnamed.BrokerArgs;
import unnamed.BundleArgs;
import unnamed.EventListener;
import androidx.navigation.NavDestination;
import androidx.navigation.NavBackStackEntry;
import unnamed.ServersAdapter;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

/*
    Servers List Fragment
*/
public class ServersListFragment extends net.syronix.metatrader5.ui.common.BaseToolbarFragment implements AdapterView.OnItemClickListener {
    /**
     * The two adapters trade roles after each completed filter run, so neither field permanently
     * owns the displayed list.
     */
    private ServersAdapter serversAdapter;             // filtered servers adapter
    private ServersAdapter backupAdapter;              // backup for servers filtering
    /**
     * Replaced in onViewCreated by the "account_type" argument; the filter call passes true only
     * when it equals 1.
     */
    private int accountType = 1;

    /**
     * Apply filter to servers list
     * @param text filter text
     */
    private void filterServers(ServersAdapter adapter, String text) {
        // A null adapter is ignored. Otherwise the adapter is cleared first, so a failed or empty
        // filter leaves it empty. A server is skipped when adapter.hasCompany reports its company,
        // so three servers of one company and one of another add at most two rows.
        if (adapter == null)
            return;
        adapter.clear();
        // trim text
        if (text != null)
            text = text.trim();
        // filter
        ArrayList<ServerRecord> servers = new ArrayList<>(10);
        // Records are gathered into the local list and added only when ServersBase.filter returns
        // true.
        if (ServersBase.getInstance().filter(text, servers, accountType == 1)) {
            for (ServerRecord server : servers)
                if (server != null && !adapter.hasCompany(server.company))
                    adapter.add(server);
        }
    }

    private void onAskBrokerClick(View v) {
        showAskBrokerDialog();
    }

    /**
     * Show dialog suggesting to ask the broker for support
     */
    private void showAskBrokerDialog() {
        AskBrokerDialog create = new AskBrokerDialog();
        // Shown through the child fragment manager under a fixed tag.
        create.show(getChildFragmentManager(), "broker_dialog");
    }

    @Override
    public void onStart() {
        super.onStart();
        resetMainActivity();
        setTitle2(getString(R.string.choose_server));

        // Every subscription made here is undone in onStop, so the listener is registered only
        // while the fragment is started.
        Publisher.subscribe(44, brokerUpdateListener);
        Publisher.subscribe(1026, brokerUpdateListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        Publisher.unsubscribe(44, brokerUpdateListener);
        Publisher.unsubscribe(1026, brokerUpdateListener);
    }

    private final EventListener brokerUpdateListener = new EventListener() {
        @Override
        public void onEvent(int event, int error, Object object) {
            // Refreshes the visible adapter whatever the event, error or payload.
            serversAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Reads getArguments without a null check, so arguments are required; a missing "account_type"
     * gives 0, the login route. Only the visible adapter is filled here, synchronously. The spare
     * adapter stays empty until the first filter run.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Get account type
        accountType = getArguments().getInt("account_type", 0);

        // Create servers list adapter
        serversAdapter = new ServersAdapter(getActivity(), brokerCallback);
        // Prepare backup servers list adapter
        backupAdapter = new ServersAdapter(getActivity(), brokerCallback);
        // Fill servers list
        filterServers(serversAdapter, null);
        // Set servers list
        ListView servers = view.findViewById(R.id.servers);
        // Each lookup is null-checked, so a layout lacking a view simply skips that wiring.
        if (servers != null) {
            servers.setAdapter(serversAdapter);
            servers.setOnItemClickListener(this);
        }

        EditText filter = view.findViewById(R.id.filter);
        if (filter != null)
            filter.addTextChangedListener(filterWatcher);
        // Click on the ask broker button
        View askButton = view.findViewById(R.id.ask_brocker_button);
        if (askButton != null)
            askButton.setOnClickListener(this::onAskBrokerClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_servers, container, false);
    }

    /**
     * Writes the server into the fragment's own argument bundle under two keys, then passes that
     * same bundle to the next destination. With no arguments nothing happens.
     */
    public void openServer(ServerRecord server) {
        Bundle bundle = getArguments();
        if (bundle == null)
            return;
        NavController controller = NavHostFragment.findNavController(this);

        bundle.putParcelable("Bind.server", server);
        bundle.putParcelable("label", server);
        if (bundle.containsKey("account_type")) {
            bundle.putInt("account_type",
                    bundle.getInt("account_type", 0)
            );

            // Switches on the field read from the same key in onViewCreated: 0 opens login, 1 and
            // 2 open account parameters, and any other value does not navigate.
            switch (accountType) {
                case 0:
                    controller.navigate(R.id.nav_login, bundle);
                    break;
                case 1:
                case 2:
                    // Open account parameters/registration window
                    controller.navigate(R.id.nav_account_params, bundle);
                    break;
            }
        } else {
            // Without "account_type", the screen that opened the list (the OTP binding) is opened
            // again with the updated arguments. Nothing happens when there is none.
            NavBackStackEntry entry = controller.getPreviousBackStackEntry();
            if (entry == null)
                return;
            NavDestination destination = entry.getDestination();

            NavOptions.Builder builder = new NavOptions.Builder();
            // Popping the previous destination inclusively and navigating to it again replaces
            // that entry with one carrying the updated bundle; this list screen, which sits above
            // it, is removed too.
            builder.setPopUpTo(destination.getId(), true);
            controller.navigate(destination.getId(), bundle, builder.build());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A click whose position is outside the current adapter is ignored.
        try {
            // Get clicked server
            ServerRecord server = (ServerRecord) serversAdapter.getItem(position);
            openServer(server);
        } catch (IndexOutOfBoundsException ignored) {
        }
    }

    /**
     * Created at construction with no Looper argument, so it posts to the thread that built the
     * fragment.
     */
    private final Handler handler = new Handler();
    /**
     * A single reused runnable lets removeCallbacks cancel the pending filter before a new one is
     * posted.
     */
    private final FilterRunnable filterRunnable = new FilterRunnable();
    /**
     * Holds the latest task so the next keystroke can cancel it.
     */
    private FilterTask filterTask = null;

    // Task to filter servers list in separate thread
    private class FilterTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            // A missing query yields false, and onPostExecute then leaves the adapters as they
            // are.
            if (params == null || params.length == 0)
                return false;
            try {
                // Fills only the spare adapter; the visible list changes at the swap in
                // onPostExecute.
                filterServers(backupAdapter, params[0]);
            } catch (WindowManager.BadTokenException ignored) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == Boolean.FALSE)
                return;
            // Get main activity
            Activity activity = ServersListFragment.this.getActivity();
            // The view is touched only while the activity is alive and not finishing.
            if (activity == null || activity.isFinishing())
                return;

            try {
                // Get fragment root view
                View root = ServersListFragment.this.getView();
                if (root == null)
                    return;
                // Get groups list view
                ListView groups = root.findViewById(R.id.servers);
                if (groups == null)
                    return;
                // Swap backups and groups list
                ServersAdapter adapter = backupAdapter;
                // The refilled spare becomes visible, and the old visible adapter becomes the
                // spare, cleared and refilled on the next run.
                backupAdapter = serversAdapter;
                serversAdapter = adapter;
                // Set found records list adapter
                groups.setAdapter(serversAdapter);
            } catch (WindowManager.BadTokenException ignored) {
            }
        }
    }

    // Runnable to filter servers list after small delay
    private class FilterRunnable implements Runnable {
        /**
         * Set by the watcher just before posting, so each run filters the latest text.
         */
        public String query;

        @Override
        public void run() {
            try {
                // A fresh task is created each time because an AsyncTask instance can be executed
                // only once.
                filterTask = new FilterTask();
                filterTask.execute(query);
            } catch (WindowManager.BadTokenException ignored) {
            }
        }
    }

    // Filter input field watcher
    private final TextWatcher filterWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();

            // Cancelling an unfinished task means its onPostExecute never runs, so a stale result
            // cannot be swapped in.
            if (filterTask != null && filterTask.getStatus() != AsyncTask.Status.FINISHED) {
                filterTask.cancel(true);
                filterTask = null;
            }

            handler.removeCallbacks(filterRunnable);
            filterRunnable.query = text;
            // Debounces typing: entering "abc" quickly reposts the runnable after each key, so
            // only one task, with "abc", starts 600 ms after the last key.
            handler.postDelayed(filterRunnable, 600);
        }
    };

    /**
     * Public and static, so the fragment manager can recreate it through its no-argument
     * constructor.
     */
    public static class AskBrokerDialog extends androidx.fragment.app.DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.cant_find_brocker);
            builder.setMessage(R.string.ask_brocker_for_support);
            // A null listener makes the button just dismiss the dialog.
            builder.setPositiveButton("Ok", null);
            builder.setCancelable(true);
            return builder.create();
        }
    }

    private final ServersAdapter.Listener brokerCallback = new ServersAdapter.Listener() {
        @Override
        public void onBrokerInfo(BrokerInfo broker) {
            // Routes through openBrokerInfo using the broker's company name.
            openBrokerInfo(broker.getCompany());
        }

        @Override
        public void openBrokerInfo(String brokerName) {
            // The broker name travels as the argument bundle of the broker info destination.
            BundleArgs args = new BrokerArgs(brokerName);
            NavHostFragment.findNavController(ServersListFragment.this)
                    .navigate(R.id.nav_broker_info, args.toBundle());
        }
    };
}
