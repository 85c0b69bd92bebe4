/*
 * Immutable holder for two document images and the group they belong to. getFirstDocument and
 * getSecondDocument return the same arrays as getPhoto and getAddressPhoto, and getStatus and
 * getSettings both return the group. The arrays are returned as stored, so a change made through
 * one getter shows through every other.
 */
package unnamed;

import net.syronix.metatrader5.types.ServerLabelInfo;

/**
 * The documents a real account's registration attaches (a passport and a proof of address) and
 * the group they are for.
 */
public class AccountStatusInfo {
    private final byte[] photo;
    private final byte[] addressPhoto;
    private final ServerLabelInfo.Group group;

    public AccountStatusInfo(byte[] photo, byte[] addressPhoto, ServerLabelInfo.Group group) {
        this.photo = photo;
        this.addressPhoto = addressPhoto;
        this.group = group;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public byte[] getAddressPhoto() {
        return addressPhoto;
    }

    public ServerLabelInfo.Group getStatus() {
        return group;
    }

    public byte[] getFirstDocument() {
        return photo;
    }

    public byte[] getSecondDocument() {
        return addressPhoto;
    }

    public ServerLabelInfo.Group getSettings() {
        return group;
    }
}
