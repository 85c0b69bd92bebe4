/*
 * Immutable value holding the state, city, postal code and street address as given; nothing is
 * checked or trimmed, so any field may be null or empty.
 */
package unnamed;

/**
 * The address a real account's registration gives.
 */
public class AddressInfo {
    private final String state;
    private final String city;
    private final String zip;
    private final String address;

    public AddressInfo(String state, String city, String zip, String address) {
        this.state = state;
        this.city = city;
        this.zip = zip;
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public String getCity() {
        return city;
    }

    public String getZip() {
        return zip;
    }

    public String getAddress() {
        return address;
    }
}
