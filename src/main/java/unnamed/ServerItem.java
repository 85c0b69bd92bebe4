/*
 * Item with a name and an address, readable only through the getters.
 */
package unnamed;

public class ServerItem extends BaseItem {
    private String name;
    private String address;

    public String getAddress() {
        return this.address;
    }

    public String getName() {
        return this.name;
    }
}
