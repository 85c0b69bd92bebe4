/*
 * Backs a list view of brokers, one BrokerRecord per row. At construction it sets the server
 * base's filter and fills the rows from the local server base, skipping null and limited-access
 * records. As a BrokerInfoLoader listener it replaces those rows. A non-empty loader result is
 * stored by company name and turned into one row per non-limited broker. An empty or failed result
 * falls back to the local base, and onEmpty shows a single fixed server. Every view refresh is
 * posted through the given handler, so no refresh happens when the handler is null.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.syronix.brokers.BrokerInfo;
import net.syronix.metatrader5.terminal.ServersBase;
import net.syronix.metatrader5.types.BrokerRecord;
import net.syronix.metatrader5.types.ServerRecord;

public class BrokerListAdapter extends BaseAdapter implements BrokerInfoLoader.BrokerInfoListener {
    /**
     * Loader results keyed by company. Insertion order sets the row order in buildBrokerList, and
     * a later entry for the same company replaces the earlier one in its original position.
     */
    private final LinkedHashMap<String, BrokerInfo> brokersByName = new LinkedHashMap<>();
    private final Context context;
    private final Handler handler;
    /**
     * Rows shown by the adapter; getCount and getItem read it directly, so a list position is an
     * index into it.
     */
    private final ArrayList<BrokerRecord> brokerRecords;
    private ItemClickListener<BrokerRecord> selectionListener;

    public BrokerListAdapter(Context androidContext, Handler uiHandler) {
        this.context = androidContext;
        this.handler = uiHandler;
        this.brokerRecords = new ArrayList<>();
        ServersBase.getInstance().setFilter("");
        this.loadBrokers();
    }

    /**
     * Empties both the rows and the loader map, then posts a refresh so the view drops the stale
     * rows.
     */
    private void clearAndNotify() {
        this.brokerRecords.clear();
        this.brokersByName.clear();
        this.postToHandler(this::notifyDataSetChanged);
    }

    /**
     * Builds a BrokerInfo from local server records when the loader has nothing for a name.
     * Company and logo come from the last record in the list. Each record becomes a ServerEntry
     * whose demo flag is 1 when demo is enabled and 0 otherwise.
     */
    private BrokerInfo toBrokerInfo(List<ServerRecord> serverRecords) {
        List<ServerEntry> serverEntries = new ArrayList<>();
        String company = null;
        String logo = null;

        for (ServerRecord serverRecord : serverRecords) {
            company = serverRecord.company;
            logo = serverRecord.icon;
            ServerEntry entry = new ServerEntry(
                    serverRecord.name,
                    new ArrayList<>(),
                    serverRecord.demoEnable ? 1 : 0,
                    null,
                    null,
                    0
            );
            serverEntries.add(entry);
        }

        return new BrokerInfo(
                null, company, null, null, null, null, null, null, null,
                false, logo, serverEntries
        );
    }

    /**
     * Joins the distinct parts before the first hyphen of each server name, so servers
     * "Alpha-Demo" and "Alpha-Live" give "Alpha". The HashSet drops duplicates but keeps no order,
     * so with several prefixes the joined order is not fixed.
     */
    private String joinServerPrefixes(List<ServerEntry> serverEntries) {
        Set<String> prefixes = new HashSet<>();
        for (ServerEntry serverEntry : serverEntries) {
            String[] parts = serverEntry.getName().split("-");
            prefixes.add(parts[0]);
        }
        return TextUtils.join(", ", prefixes);
    }

    /**
     * Appends, without clearing, every non-null, non-limited broker from the local base in index
     * order, and sends no refresh; callers clear first when they need a fresh list.
     */
    private void loadBrokers() {
        int totalBrokers = ServersBase.getInstance().totalBrokers();

        for (int index = 0; index < totalBrokers; ++index) {
            BrokerRecord record = ServersBase.getInstance().getBroker(index);
            if (record != null && !record.isLimitedAccess()) {
                this.brokerRecords.add(record);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BrokerRecord broker = (BrokerRecord)this.getItem(position);
        // Reuses the recycled view only when it is already a BrokerItemView, otherwise creates a
        // new one.
        BrokerItemView brokerView = (BrokerItemView)(convertView instanceof BrokerItemView ? convertView : new BrokerItemView(this.context));
        // The click callback captures this row's broker, so it is set again on every bind; a
        // recycled view would otherwise report the row it showed before.
        brokerView.setInfoClickListener(() -> this.notifySelected(broker));
        brokerView.setupView(broker);
        return brokerView;
    }

    private void notifySelected(BrokerRecord broker) {
        if (this.selectionListener != null) {
            this.selectionListener.onItemSelected(broker);
        }
    }

    private void postToHandler(Runnable runnable) {
        if (this.handler != null) {
            this.handler.post(runnable);
        }
    }

    @Override
    public void onBrokers(String brokerName, List<BrokerInfo> brokerInfos) {
        this.clearAndNotify();
        if (brokerInfos != null && !brokerInfos.isEmpty()) {
            for (BrokerInfo brokerInfo : brokerInfos) {
                this.brokersByName.put(brokerInfo.getCompany(), brokerInfo);
            }
            // Without a handler the map is filled but no rows are built.
            if (this.handler != null) {
                this.buildBrokerList();
            }
        } else {
            this.loadBrokers();
        }
    }

    @Override
    public void onEmpty() {
        // Looks up one fixed server by name and, if it exists, shows it as the only row, marked as
        // not limited; if it is missing, the list is left unchanged.
        ServerRecord server = ServersBase.find("SyroNix-Dev");
        if (server != null) {
            BrokerRecord broker = new BrokerRecord(server.company, server.name, server.website, server.icon, false);
            this.brokerRecords.clear();
            this.brokerRecords.add(broker);
            this.postToHandler(this::notifyDataSetChanged);
        }
    }

    @Override
    public void onError() {
        this.clearAndNotify();
        this.loadBrokers();
    }

    @Override
    public int getCount() {
        return this.brokerRecords.size();
    }

    @Override
    public Object getItem(int position) {
        // An empty list is refilled from the local base before indexing; a position past the
        // refilled size still throws.
        if (this.brokerRecords.size() == 0) {
            this.loadBrokers();
        }
        return this.brokerRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Prefers the loader's data, keyed by company. Otherwise it builds one from the local server
     * records for that name, returning null when there are none.
     */
    public BrokerInfo findBrokerInfo(String brokerName) {
        if (this.brokersByName.containsKey(brokerName)) {
            return this.brokersByName.get(brokerName);
        } else {
            List<ServerRecord> serverRecords = ServersBase.getInstance().getServers2(brokerName);
            return serverRecords.isEmpty() ? null : this.toBrokerInfo(serverRecords);
        }
    }

    /**
     * Appends one row per non-limited broker in the map, passing the joined server-name prefixes
     * where onEmpty passes a server name. It does not clear existing rows, which is why onBrokers
     * clears first.
     */
    public void buildBrokerList() {
        for (BrokerInfo brokerInfo : this.brokersByName.values()) {
            if (!brokerInfo.limitedAccess) {
                String serverPrefixes = this.joinServerPrefixes(brokerInfo.getServers());
                BrokerRecord brokerRecord = new BrokerRecord(
                        brokerInfo.getCompany(),
                        serverPrefixes,
                        brokerInfo.website,
                        brokerInfo.logoHash,
                        brokerInfo.limitedAccess
                );
                this.brokerRecords.add(brokerRecord);
            }
        }
        this.postToHandler(this::notifyDataSetChanged);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setSelectionListener(ItemClickListener<BrokerRecord> listener) {
        this.selectionListener = listener;
    }
}
