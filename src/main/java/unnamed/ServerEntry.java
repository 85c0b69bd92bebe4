/*
 * Holds one trade server's description in final fields and can be serialized. The short
 * constructor fills the label fields with 0 and null, so entries without labels still build. The
 * getters return the fields as stored, the address list included, so a caller that changes that
 * list changes the entry.
 */
package unnamed;

import java.util.List;

/**
 * A trade server of a broker as the labels list it: name, access addresses, ports and phones as
 * text, access flags and account expiry, and the labels' server flags, leverages, group and
 * deposit.
 */
public class ServerEntry implements java.io.Serializable {
    private final String name;
    private final List<String> addresses;
    /**
     * Access flags kept as a raw int. Nothing here decodes them.
     */
    private final int access;
    private final String ports;
    private final String phones;
    /**
     * Kept as given. No conversion to a date happens here.
     */
    private final int expirationYears;
    private final int flags;
    /**
     * Free text such as "100,500". It is null whenever the short constructor was used.
     */
    private final String leverage;
    private final String group;
    /**
     * 0 both when the labels say 0 and when no labels were given, so the two cases can't be told
     * apart here.
     */
    private final int deposit;

    public ServerEntry(String name, List<String> addresses, int access, String ports, String phones, int expirationYears) {
        // Delegates with flags 0, a null leverage, a null group and a deposit of 0.
        this(name, addresses, access, ports, phones, expirationYears, 0, null, null, 0);
    }

    public ServerEntry(String name, List<String> addresses, int access, String ports, String phones, int expirationYears,
                       int flags, String leverage, String group, int deposit) {
        this.name = name;
        // The list is kept by reference, not copied, and the entry serializes only if the list
        // implementation is Serializable.
        this.addresses = addresses;
        this.access = access;
        // Ports and phones stay raw text. Parsing is left to the callers.
        this.ports = ports;
        this.phones = phones;
        this.expirationYears = expirationYears;
        this.flags = flags;
        this.leverage = leverage;
        this.group = group;
        this.deposit = deposit;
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

    public int getFlags() {
        return flags;
    }

    /**
     * The leverages the server offers, e.g. "100,500"; null when the labels give none.
     */
    public String getLeverage() {
        return leverage;
    }

    public String getGroup() {
        return group;
    }

    public int getDeposit() {
        return deposit;
    }
}
