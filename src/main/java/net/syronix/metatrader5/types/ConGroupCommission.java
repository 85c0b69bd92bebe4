/*
 * Describes one commission rule of a trading group. It holds a name, description, path, currency
 * and an int mode bitmask, plus three enum modes and a list of tiers. The constructor turns raw
 * int codes into EntryMode, ChargeMode and RangeMode through EnumParser, and turns the tier array
 * into a list. After construction the getters only read.
 */
package net.syronix.metatrader5.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.syronix.tools.Keep;

import unnamed.ChargeMode;
import unnamed.EntryMode;
import unnamed.EnumParser;
import unnamed.RangeMode;

@Keep
public class ConGroupCommission {
    /**
     * The only mode bit that is interpreted; isAgent tests it, so mode 3 counts as agent while
     * mode 2 does not.
     */
    private final static int MODE_AGENT = 1;

    private final String name;
    private final String description;
    private final String path;
    private final int mode;
    private final String currency;
    private final List<ConGroupCommissionTier> tiers;
    private final EntryMode entryMode;
    private final ChargeMode chargeMode;
    private final RangeMode rangeMode;

    @Keep
    public ConGroupCommission(String name, String description, String path, int mode, int entry, int charge, int range,
                              String currency, ConGroupCommissionTier[] tiers) {
        this.name = name;
        this.description = description;
        this.mode = mode;
        this.path = path;
        this.currency = currency;

        this.entryMode = EnumParser.parse(EntryMode.class, entry);
        this.chargeMode = EnumParser.parse(ChargeMode.class, charge);
        this.rangeMode = EnumParser.parse(RangeMode.class, range);

        // A null tier array becomes an empty ArrayList, so callers can iterate getTiers without a
        // null check.
        if (tiers == null) {
            this.tiers = new ArrayList<>();
        } else {
            // Arrays.asList wraps the array as a fixed-size list. Calling add or remove on it
            // throws UnsupportedOperationException, and later writes to the array show through the
            // list.
            this.tiers = Arrays.asList(tiers);
        }
    }

    public ChargeMode getChargeMode() {
        return chargeMode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getDescription() {
        return description;
    }

    public EntryMode getEntryMode() {
        return entryMode;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public RangeMode getRangeMode() {
        return rangeMode;
    }

    public List<ConGroupCommissionTier> getTiers() {
        return tiers;
    }

    public boolean isAgent() {
        return (mode & MODE_AGENT) != 0;
    }
}
