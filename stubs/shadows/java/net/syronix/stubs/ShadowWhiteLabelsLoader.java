package net.syronix.stubs;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.syronix.ui.Publisher;
import net.syronix.whitelabel.WhiteLabelsLoader;

/**
 * Stand-in for the native processLabels (see NativeCore): it reads the labels text the loader
 * hands it, one block of "name=value" lines a server (company, website, logo, limitedAccess,
 * server, access (the addresses), flags, leverage, group, deposit), and puts the servers into the
 * servers base (AccountsCore). The servers the labels brought in and no longer list leave it
 * again, so empty labels clear them. Static: reset() runs from NativeCore.reset().
 */
@Implements(value = WhiteLabelsLoader.class, isInAndroidSdk = false)
public class ShadowWhiteLabelsLoader {
    /** The blocks of the last labels processed, and how many times labels were processed. */
    public static final List<Map<String, String>> labels = new ArrayList<>();
    public static int processed;
    /** Servers the labels added to the servers base. */
    private static final Set<String> added = new LinkedHashSet<>();

    public static void reset() {
        labels.clear();
        added.clear();
        processed = 0;
    }

    @Implementation
    protected boolean processLabels(ByteBuffer buffer, int len, String path, boolean silent, boolean reload) {
        byte[] bytes = new byte[len];
        ByteBuffer data = buffer.duplicate();
        data.position(0);
        data.get(bytes);
        return process(new String(bytes, StandardCharsets.UTF_8));
    }

    private static synchronized boolean process(String text) {
        AccountsCore.loadServers();
        labels.clear();
        Map<String, String> block = null;
        for (String line : text.split("\n")) {
            String[] pair = line.split("=", 2);
            if (pair.length < 2)
                continue;
            if (pair[0].equals("company"))
                labels.add(block = new LinkedHashMap<>());
            if (block != null)
                block.put(pair[0], pair[1]);
        }
        Set<String> listed = new LinkedHashSet<>();
        for (Map<String, String> label : labels) {
            String name = label.get("server");
            if (name == null || name.isEmpty())
                continue;
            listed.add(name);
            if (AccountsCore.find(name) == null)
                added.add(name);
            List<String> addresses = new ArrayList<>();
            for (String address : label.getOrDefault("access", "").split(","))
                if (!address.isEmpty())
                    addresses.add(address);
            AccountsCore.Server server = AccountsCore.addServer(label.get("company"), empty(label.get("website")),
                    empty(label.get("logo")), name, number(label.get("flags")), addresses);
            if (!label.getOrDefault("leverage", "").isEmpty())
                server.leverages = Arrays.stream(label.get("leverage").split(",")).mapToInt(v -> number(v.trim())).toArray();
            if (!label.getOrDefault("deposit", "").isEmpty())
                server.deposit = number(label.get("deposit"));
        }
        for (String name : new ArrayList<>(added)) {
            if (!listed.contains(name)) {
                AccountsCore.servers.remove(AccountsCore.find(name));
                added.remove(name);
            }
        }
        AccountsCore.filterBrokers("");
        processed++;
        Publisher.pumpMessage(1026, 0, 0, null);
        return true;
    }

    private static String empty(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : (int) Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
