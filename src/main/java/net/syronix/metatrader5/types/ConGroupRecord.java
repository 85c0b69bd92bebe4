/*
 * Group-level settings: currency, deposit and withdrawal page addresses, and the group's
 * commission rules as ConGroupCommission objects. Everything is set once in the constructor and
 * read through getters.
 */
package net.syronix.metatrader5.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syronix.tools.Keep;

@Keep
public class ConGroupRecord {
    private final String currency;
    private final String depositUrl;
    private final String withdrawalUrl;
    private final List<ConGroupCommission> commissions;

    @Keep
    public ConGroupRecord(String currency, String depositUrl, String withdrawalUrl, ConGroupCommission[] commissions) {
        this.currency = currency;
        this.depositUrl = depositUrl;
        this.withdrawalUrl = withdrawalUrl;

        // A null array gives an empty ArrayList. Otherwise Arrays.asList wraps the array as a
        // fixed-size list, so add and remove on getCommissions throw.
        if (commissions == null) {
            this.commissions = new ArrayList<>();
        } else {
            this.commissions = Arrays.asList(commissions);
        }
    }

    public List<ConGroupCommission> getCommissions() {
        return commissions;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDepositUrl() {
        return depositUrl;
    }

    public String getWithdrawalUrl() {
        return withdrawalUrl;
    }
}
