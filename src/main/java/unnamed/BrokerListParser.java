/*
 * parse() reads the top-level object and turns every entry of "brokers" into a BrokerInfo through
 * parseBroker, and every server entry into a ServerEntry. It then reads the country of
 * "selectedBroker". Optional fields go through text() or the opt getters, but "company" and each
 * server's "name" are required. A missing required field throws JSONException, which makes the
 * whole result null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.syronix.brokers.BrokerInfo;

/**
 * Reads the labels answer: {"brokers": [{company, website, logo, limitedAccess, regNumber,
 * regAddress, officesLocation, genericEmail, abuseEmail, phone, abuseUrl, servers: [{name,
 * addresses, access, ports, phones, expirationYears, flags, leverage, group, deposit}]}],
 * "selectedBroker": {country}}. Missing fields are null, false or 0; text that is not such an
 * object gives null.
 */
public class BrokerListParser {

    public BrokerListData parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            BrokerListData data = new BrokerListData();
            data.brokers = new ArrayList<>();
            JSONArray brokers = root.optJSONArray("brokers");
            // A missing brokers array leaves an empty list rather than null; an entry that is not
            // an object throws and fails the whole parse.
            for (int i = 0; brokers != null && i < brokers.length(); i++)
                data.brokers.add(parseBroker(brokers.getJSONObject(i)));
            // Always created, so callers can read selectedBroker.country without first checking
            // the selection for null.
            data.selectedBroker = new BrokerSelection();
            JSONObject selected = root.optJSONObject("selectedBroker");
            if (selected != null)
                data.selectedBroker.country = text(selected, "country");
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    private static BrokerInfo parseBroker(JSONObject broker) throws JSONException {
        List<ServerEntry> servers = new ArrayList<>();
        JSONArray list = broker.optJSONArray("servers");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject server = list.getJSONObject(i);
            List<String> addresses = new ArrayList<>();
            JSONArray items = server.optJSONArray("addresses");
            for (int j = 0; items != null && j < items.length(); j++)
                addresses.add(items.getString(j));
            // optInt falls back to 0 when a numeric field is absent or cannot be read as a number.
            servers.add(new ServerEntry(server.getString("name"), addresses, server.optInt("access"), text(server, "ports"),
                    text(server, "phones"), server.optInt("expirationYears"), server.optInt("flags"), text(server, "leverage"),
                    text(server, "group"), server.optInt("deposit")));
        }
        return new BrokerInfo(text(broker, "regNumber"), broker.getString("company"), text(broker, "regAddress"),
                text(broker, "officesLocation"), text(broker, "website"), text(broker, "genericEmail"), text(broker, "abuseEmail"),
                text(broker, "phone"), text(broker, "abuseUrl"), broker.optBoolean("limitedAccess"), text(broker, "logo"), servers);
    }

    /**
     * isNull is true both for a missing key and for a JSON null, and both give null; any other
     * value comes back as a string, e.g. 5 becomes "5".
     */
    private static String text(JSONObject object, String name) {
        return object.isNull(name) ? null : object.optString(name, null);
    }
}
