/*
 * Immutable description of one broker server entry, with company, server name, website, logo hash
 * and a limited-access flag. The values are set once by the kept constructor and read through
 * getters. The class is Serializable, so it can be written with standard Java serialization.
 */
package net.syronix.metatrader5.types;

import java.io.Serializable;

import net.syronix.tools.Keep;

@Keep
public class BrokerRecord implements Serializable {
    private final String company;
    private final String serverName;
    private final String website;
    private final String logoHash;
    private final boolean limitedAccess;

    /**
     * Stores every argument as given, with no null checks or copying.
     */
    @Keep
    public BrokerRecord(String company, String serverName, String website, String logoHash, boolean limitedAccess) {
        this.company = company;
        this.serverName = serverName;
        this.website = website;
        this.logoHash = logoHash;
        this.limitedAccess = limitedAccess;
    }

    public String getCompany() {
        return company;
    }

    public String getLogoHash() {
        return logoHash;
    }

    public String getServerName() {
        return serverName;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isLimitedAccess() {
        return limitedAccess;
    }
}
