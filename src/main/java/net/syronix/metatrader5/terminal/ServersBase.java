package net.syronix.metatrader5.terminal;

import android.content.Context;
import android.text.TextUtils;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

import net.syronix.brokers.BrokerInfo;
import net.syronix.metatrader5.MetaTrader5;
import net.syronix.metatrader5.types.BrokerRecord;
import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5.types.ServerRecord;
import net.syronix.tools.Journal;
import net.syronix.tools.Settings;
import net.syronix.ui.Publisher;

import unnamed.ArrayPair;
import unnamed.EventListener;
import unnamed.FeatureFlags;
import unnamed.PathUtils;
import unnamed.PhonesParser;
import unnamed.PortsParser;
import unnamed.ReferralApi;
import unnamed.ServerEntry;

/**
 * Process-wide singleton over the native server list. Favorites live in Settings under
 * "Preferential.Labels" and are mirrored to the native side on every save.
 */
public class ServersBase {

    private static ServersBase instance;
	private static final Object lock = new Object();

    /**
     * Reloads white-labels when notified
     */
    private final EventListener publisherListener = new EventListener() {
        @Override
        public void onEvent(int msg, int arg1, Object data) {
            ReferralApi.loadWhiteLabels(true, false);
        }
    };

	private ServersBase(Context ctx) {
		initStorage(ctx);
	}

    /**
     * Add names missing from the favorites, taking the input list from its end,
     * and save the favorites.
     * @param list Delta for the favorites
     */
    public static void addFavorites(List<String> list) {
        // Input is taken from its end, so ["A", "B"] added to an empty list gives ["B", "A"].
        // Names already present are skipped.
        if (list == null)
            return;

        List<String> newList = getFavorites();
        // saveFavorites accepts only ArrayList or LinkedList, so an ArrayList is used when nothing
        // is stored.
        if (newList==null) newList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            String adding = list.get(list.size() - i - 1);
            addIfAbsent(newList, adding);
        }

        saveFavorites(newList);
    }


    /**
     * Add passed favorites names to the list.
     *
     * @param servers names to mark as new favorites.
     */
    public static void addFavoriteNames(String[] servers) {
        // Same ordering and duplicate rules as addFavorites, for an array.
        if (servers == null) {
            return;
        }

        List<String> newSaves = getFavorites();
        if (newSaves == null) {
            newSaves = new ArrayList<>();
        }

        for (int i = 0; i < servers.length; i++) {
            String adding = servers[servers.length - i - 1];
            addIfAbsent(newSaves, adding);
        }

        saveFavorites(newSaves);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so at most one null is added.
     */
    private static void addIfAbsent(List<String> result, String element) {
        boolean exists = false;

        for (String saved : result) {
            if (TextUtils.equals(saved, element)) {
                exists = true;
                break;
            }
        }

        if (!exists) {
            result.add(element);
        }

    }

    /**
     * Replaces the stored list; with defaultDemo false an empty list is saved.
     */
    public static void resetFavorites(boolean defaultDemo) {

        final List<String> saves = new ArrayList<>();

        if (defaultDemo) {
            saves.add("SyroNix-Demo");
        }

        saveFavorites(saves);
    }

    /**
     * Comma-joins the favorites, then servers with at least one account, then SyroNix-Demo if
     * not already contained. For example, favorite A plus server B with accounts gives
     * "A,B,SyroNix-Demo".
     */
    public static String getFavoritesString() {
        StringBuilder builder = new StringBuilder();
        List<ServerRecord> servers = new ArrayList<>();

        List<String> favorites = getFavorites();
        if (favorites != null && !favorites.isEmpty()) {
            for (String labeled : favorites) {
                // The separator goes in only once the builder holds something, so there is no
                // leading comma.
                builder.append(TextUtils.isEmpty(builder) ? "" : ",");
                builder.append(labeled);
            }
        }

        if (getAll(servers)) {
            for(ServerRecord s : servers) {
                if (s == null || s.accounts <= 0)
                    continue;

                builder.append(TextUtils.isEmpty(builder) ? "" : ",");
                builder.append(s.name);
            }
        }

        String demo = "SyroNix-Demo";
        if (!builder.toString().contains(demo)) {
            builder.append(TextUtils.isEmpty(builder) ? "" : ",");
            builder.append(demo);
        }

        return builder.toString();
    }

    public static ServersBase getInstance() {
        return getInstance(MetaTrader5.getAppContext());
    }

	public static ServersBase getInstance(Context ctx) {
		synchronized (lock) {
			if (instance == null)
				instance = new ServersBase(ctx);
			return instance;
		}
	}

    /**
     * Read favorites names from the Settings
     * @return List of the favorites or null if there are none
     */
    public static List<String> getFavorites() {
        // Returns null when the feature flag is off, nothing is stored, the value is not a List,
        // or it is empty. Otherwise it returns a new ArrayList, which callers may modify and pass
        // to saveFavorites.
        List<String> favorites = null;
        if (FeatureFlags.isEnabled()) {
            Object stored = Settings.getObject("Preferential.Labels");
            try {
                if (stored instanceof List) {
                    List<?> storedList = (List<?>) stored;
                    if (storedList.size() > 0) {
                        List<String> labels = new ArrayList<>(storedList.size());
                        for (Object label : storedList) {
                            // Non-string entries are dropped; a list holding only such entries
                            // yields an empty list, not null.
                            if (label instanceof String) {
                                labels.add((String) label);
                            }
                        }
                        favorites = labels;
                    }
                }
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        return favorites;
    }

    /* natives */
    private native int initialize(String data, List<String> saves);
    private native void shutdown();

    /**
     * Get Broker by index
     * @param index Index of the broker
     * @return Broker record
     * @see #totalBrokers()
     * @see BrokerRecord
     */
    public final native BrokerRecord getBroker(int index);

    /**
     * Server filter
     */
    private native void filterBrokers(String filter2, String filter);

    /**
     * Get Number of brokers
     * @return Number of brokers
     * @see BrokerRecord
     */
    public final native int totalBrokers();

    private native boolean brokerServers(String broker, List<ServerRecord> servers);

    /**
     * Set preferential server labels
     * @param saves List of the labels
     */
    public final native void internalSetPreferential(List<String> saves);

    /**
     * Get number of server records
     * @see ServerRecord
     */
    public static native int total();
    public static native int totalDemo();

    /**
     * Find server with such name
     * @param server Name of the server
     * @return Record or null if not found
     * @see ServerRecord
     */
    public static native ServerRecord find(String server);

    /**
     * Get server record
     * @param hash Server hash
     * @return Record or null if not found
     * @see ServerRecord
     */
    public static native ServerRecord get(byte[] hash);

    public native byte[] getServerHash(String name);

    /**
     * Get servers by filters
     * @param broker Will filtering servers by Broker name
     * @param servers Destination list where servers would be added
     */
    private native boolean brokerServersSorted(String broker, List<ServerRecord> servers);

    /**
     * Get all servers (without sorting or filtering)
     * @param servers Destination list where servers would be added
     * @see ServerRecord
     */
    public static native boolean getAll(java.util.List<ServerRecord> servers);

    /**
     * Get label info of a server
     * @param srv Hash of the server
     */
    public final native ServerLabelInfo getLabelInfo(byte[] srv);

    /**
     * @param filter Server filter
     * @param servers Destination list where servers would be added
     * @param isDemo Demo flag
     * @return True if the function succeeded
     * @see ServerRecord
     */
    public final native boolean filter(String filter, List<ServerRecord> servers, boolean isDemo);

    /**
     * Add new server to the broker.
     *
     * @param broker Name of the broker
     * @param srv Name of the server
     * @return True if the function succeeded
     */
    private native boolean addServer(String category, String broker, String srv,
                                     String full_name, int access, int expirationYears, String addr[], int[] ports, String langs[], String phones[]);

    private native boolean updateServer(String category, String broker, String srv,
                                     String full_name, int access, int expirationYears, String addr[], int[] ports, String langs[], String phones[]);


    /**
     * Remove icon file
     * @param broker Name of the broker
     * @return true on success, false otherwise
     */
    public final native boolean removeIcon(String broker);

	private boolean initStorage(Context ctx) {
        // Subscribing happens before initialize so that the publish(45) on failure below reaches
        // the listener.
        Publisher.subscribe(45,publisherListener);
		StringBuilder sb;
		if ((sb = PathUtils.getDataPath(ctx)) == null)
			return false;

		// The favorites may be null here when none are stored.
		final int status = initialize(sb.
                append("servers.dat").
                toString(),
                ServersBase.getFavorites());

        // -1 means initialization failed. 1 additionally requests white labels. Any other status
        // counts as success without a reload.
        if (status == -1) {
            Publisher.publish(45);
            return false;
        }

        if (status == 1) {
            ReferralApi.loadWhiteLabels(true, false);
        }

        return true;
	}

    /**
     * Remove an item from the favorites.
     *
     * @param server Labeled value to remove.
     */
    public static void removeFavorite(String server) {
        // Removes every occurrence of the name. Empty names and a missing favorites list are
        // ignored. Otherwise the list is saved even when nothing matched.
        if (TextUtils.isEmpty(server)) {
            return;
        }

        List<String> labels = getFavorites();
        if (labels==null) return;
        ListIterator<String> it = labels.listIterator();

        while (it.hasNext()) {
            if (server.equals(it.next()))
                it.remove();
        }
        saveFavorites(labels);
    }

    /**
     * Write favorites to the list and store them into the Settings file
     * @param srcs List of the favorites names
     */
    private static void saveFavorites(List<String> srcs){

        // Logs the joined names, with the campaign if one is set, then stores the list, marks the
        // favorites as loaded and pushes them to the native side.
        final String utmAffiliate = Settings.getString(
                "Preferential.UtmCampaign", null);

        String savesString = "";

        for (String src : srcs) {
            savesString = TextUtils.isEmpty(savesString)
                    ? src : (savesString + ',' + src);
        }

        if (!TextUtils.isEmpty(savesString)
                && !TextUtils.isEmpty(utmAffiliate)) {
            Journal.add("Favorites", "%1$s by '%2$s'", savesString, utmAffiliate);
        } else if (!TextUtils.isEmpty(savesString)) {
            Journal.add("Favorites", "%1$s", savesString);
        }

        // Only ArrayList and LinkedList can be stored. Any other list type throws after the
        // journal entry has already been written.
        if (srcs instanceof LinkedList) {
            Settings.setObject("Preferential.Labels", (LinkedList<String>) srcs);
        } else if (srcs instanceof ArrayList) {
            Settings.setObject("Preferential.Labels", (ArrayList<String>) srcs);
        } else {
            throw new InvalidParameterException("bad format of an labeled list");
        }

        Settings.setBoolean("Preferential.Loaded", true);
        // getInstance() creates the singleton, and so opens servers.dat, if it does not exist yet.
        getInstance().internalSetPreferential(srcs);
    }

    /**
     * Get sorted servers of a broker
     * @param filter String
     * @return list of ServerRecord
     */
    public final List<ServerRecord> getServers2(String filter) {
        List<ServerRecord> servers = new ArrayList<>();
        brokerServersSorted(filter, servers);
        return servers;
    }

	public final void setFilter(String filter) {
        if (filter == null) {
            filterBrokers("", "");
            return;
        }

		// The raw text goes first, and a copy with runs of two or more spaces collapsed and
		// trimmed goes second: "  EU   Broker " becomes "EU Broker". A null filter clears both.
		filterBrokers(filter, filter.replaceAll("[ ]{2,}", " ").trim());
	}

	/**
	 * Shuts down the native side and drops the instance; the next getInstance() reinitializes it.
	 */
	public static void release() {
		synchronized (lock) {
			if (instance != null)
				instance.shutdown();

			instance = null;
		}
    }

    /**
     * Removes favorites which no server of the given brokers has
     * and saves the favorites.
     *
     * @param brokers List with brokers to check.
     */
    public static void removeUnavailableFavorites(List<BrokerInfo> brokers) {
        // Keeps only favorites that match a server name of some given broker, then saves. A null
        // broker list changes nothing, while an empty one removes every favorite.
        List<String> favorites = ServersBase.getFavorites();

        if (favorites == null || favorites.isEmpty() || brokers == null) {
            return;
        }

        for (ListIterator<String> it = favorites.listIterator(); it.hasNext();) {
            String saved = it.next();
            boolean available = false;

            // The break leaves only the server loop; the remaining brokers are still scanned.
            for (BrokerInfo b : brokers) {
                for(ServerEntry s : b.getServers()) {
                    if (saved.equals(s.getName())) {
                        available = true;
                        break;
                    }
                }
            }

            if (!available)
                it.remove();
        }

        saveFavorites(favorites);
    }

    public void updateServerFromInfo(String category, String broker,
            String description, ServerEntry server) {

        // Ports and phones text is parsed into arrays here. The phone parser's two result arrays
        // are passed as separate arguments.
        String[] langs = server.getAddresses().toArray(new String[0]);
        int[] ports = new PortsParser().parse(server.getPorts());

        ArrayPair<String, String> broken_phones = new PhonesParser()
                .parse(server.getPhones());

        updateServer(category, broker, description, server.getName(),
                server.getAccess(), server.getExpirationYears(), langs, ports, broken_phones.getFirst(),
                broken_phones.getSecond());
    }

    public void addServerFromInfo(String category, String broker,
            String description, ServerEntry server) {
        String[] langs = server.getAddresses().toArray(new String[0]);
        int[] ports = new PortsParser().parse(server.getPorts());

        ArrayPair<String, String> broken_phones = new PhonesParser()
                .parse(server.getPhones());
        addServer(category, broker, description, server.getName(),
                server.getAccess(), server.getExpirationYears(), langs, ports, broken_phones.getFirst(),
                broken_phones.getSecond());
    }

    /**
     * Adds servers in list order; the native result for each one is not checked.
     */
    public void addServers( String category, String broker, String description,
                            List<ServerEntry> info) {
        for(ServerEntry server : info) {
            addServerFromInfo(category, broker, description, server);
        }
    }
}
