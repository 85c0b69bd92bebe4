/*
 * Lists server records in a list view: each row is a BrokerItemView filled from a BrokerRecord
 * built from the server's company, name, website and icon, and its info button hands the company
 * to the Listener. The adapter starts empty, with resource 0 and no items, and hasCompany scans
 * whatever rows it holds at the time of the call.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.text.TextUtils;

import net.syronix.brokers.BrokerInfo;
import net.syronix.metatrader5.types.BrokerRecord;
import net.syronix.metatrader5.types.ServerRecord;

/**
 * The servers to choose from, one row each (icon, company, server), with the company's info
 * button.
 */
public class ServersAdapter extends ArrayAdapter<ServerRecord> {
    public interface Listener {
        void onBrokerInfo(BrokerInfo broker);

        void openBrokerInfo(String company);
    }

    private final Listener listener;

    public ServersAdapter(Context context, Listener listener) {
        super(context, 0);
        this.listener = listener;
    }

    /**
     * Linear scan over the current rows; TextUtils.equals treats two nulls as equal, so a null
     * company matches a row whose company is null.
     */
    public boolean hasCompany(String company) {
        for (int i = 0; i < getCount(); i++)
            if (TextUtils.equals(getItem(i).company, company))
                return true;
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServerRecord server = getItem(position);
        // A recycled row is reused only when it is a BrokerItemView; any other view gets a fresh
        // one.
        BrokerItemView view = convertView instanceof BrokerItemView ? (BrokerItemView) convertView : new BrokerItemView(getContext());
        view.setupView(new BrokerRecord(server.company, server.name, server.website, server.icon, false));
        view.setInfoClickListener(() -> listener.openBrokerInfo(server.company));
        return view;
    }
}
