/*
 * Holds one broker's registration, contact and logo data, fixed at construction, together with a
 * server list that stays open to change.
 */
package net.syronix.brokers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import unnamed.ServerEntry;

/**
 * A broker as the labels list it, with its trade servers.
 */
public class BrokerInfo implements Serializable {
    public final String regNumber;
    private final String company;
    public final String regAddress;
    public final String officesLocation;
    public final String website;
    public final String genericEmail;
    public final String abuseEmail;
    public final String phone;
    public final String abuseUrl;
    public final boolean limitedAccess;
    public final String logoHash;
    /**
     * Never null: the constructor copies the given servers into it, and a null argument leaves it
     * empty.
     */
    private final List<ServerEntry> servers = new ArrayList<>();

    public BrokerInfo(String regNumber, String company, String regAddress, String officesLocation, String website,
                      String genericEmail, String abuseEmail, String phone, String abuseUrl, boolean limitedAccess,
                      String logoHash, List<ServerEntry> servers) {
        this.regNumber = regNumber;
        this.company = company;
        this.regAddress = regAddress;
        this.officesLocation = officesLocation;
        this.website = website;
        this.genericEmail = genericEmail;
        this.abuseEmail = abuseEmail;
        this.phone = phone;
        this.abuseUrl = abuseUrl;
        this.limitedAccess = limitedAccess;
        this.logoHash = logoHash;
        if (servers != null)
            this.servers.addAll(servers);
    }

    public String getCompany() {
        return company;
    }

    /**
     * Returns the list itself, so a caller's change shows in this broker; serializing a broker
     * that has servers needs ServerEntry to be Serializable as well.
     */
    public List<ServerEntry> getServers() {
        return servers;
    }
}
