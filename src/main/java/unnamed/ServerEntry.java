package unnamed;

import java.util.List;

/**
 * A trade server of a broker as the labels list it: name, access addresses, ports and phones as
 * text, access flags and account expiry.
 */
public class ServerEntry implements java.io.Serializable {
    private final String name;
    private final List<String> addresses;
    private final int access;
    private final String ports;
    private final String phones;
    private final int expirationYears;

    public ServerEntry(String name, List<String> addresses, int access, String ports, String phones, int expirationYears) {
        this.name = name;
        this.addresses = addresses;
        this.access = access;
        this.ports = ports;
        this.phones = phones;
        this.expirationYears = expirationYears;
    }

    public String getName() {
        return name;
    }

    public List<String> getAddresses() {
        return addresses;
    }

    public int getAccess() {
        return access;
    }

    /**
     * See PortsParser.
     */
    public String getPorts() {
        return ports;
    }

    /**
     * See PhonesParser.
     */
    public String getPhones() {
        return phones;
    }

    public int getExpirationYears() {
        return expirationYears;
    }
}
