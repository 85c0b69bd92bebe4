/*
 * Builds the commission section of a symbol specification. build walks the group's commissions and
 * keeps those whose path mask takes the symbol's path, tested by matches. Each kept commission
 * becomes an InfoGroup, with one InfoRow per tier. charge turns a tier's value into text by its
 * commission mode, taking the currency from the symbol, the tier or the group.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5.types.ConGroupCommission;
import net.syronix.metatrader5.types.ConGroupCommissionTier;
import net.syronix.metatrader5.types.ConGroupRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5np.R;

/**
 * The section of a symbol's specification that tells what the account's group charges on it: a
 * subtitle for each commission whose symbol mask takes the symbol, with a row for each of its
 * tiers (the range it covers, and the charge).
 */
public class AccountMarginSectionBuilder {
    private final SymbolInfo symbol;
    private final ConGroupRecord group;

    public AccountMarginSectionBuilder(SymbolInfo symbol, ConGroupRecord group) {
        this.symbol = symbol;
        this.group = group;
    }

    public InfoSection build(Context context) {
        final InfoSection section = new InfoSection(context.getString(R.string.commission), R.id.symbol_info_commissions);
        // A group with no matching commission gives a section that has only its title.
        for (ConGroupCommission commission : group.getCommissions()) {
            if (!matches(commission.getPath(), symbol.getPath()))
                continue;
            final InfoGroup rows = new InfoGroup(commission.getName(), 0);
            for (ConGroupCommissionTier tier : commission.getTiers()) {
                // Both ends of the range and the charged value go through the same formatDouble
                // call with 8, so all numbers in a tier are printed alike.
                final String range = context.getString(R.string.commission_range,
                        PeriodFormatter.formatDouble(tier.getRangeFrom(), 8), PeriodFormatter.formatDouble(tier.getRangeTo(), 8));
                rows.getRows().add(new InfoRow(range, charge(context, tier), R.id.commission));
            }
            section.getItems().add(rows);
        }
        return section;
    }

    private String charge(Context context, ConGroupCommissionTier tier) {
        final String value = PeriodFormatter.formatDouble(tier.getValue(), 8);
        switch (tier.getCommissionMode()) {
            case PIPS:
                return context.getString(R.string.commission_pips, value);
            case PERCENT:
            case PERCENT_PROFIT:
                return value + "%";
            case MONEY_SYMBOL_BASE:
                return value + " " + symbol.getCurrencyBase();
            case MONEY_SYMBOL_PROFIT:
                return value + " " + symbol.currencyProfit;
            case MONEY_SYMBOL_MARGIN:
                return value + " " + symbol.currencyMargin;
            case MONEY_SPECIFIED:
                return value + " " + tier.getCurrency();
            default:
                // Any mode not listed above falls back to the group's currency.
                return value + " " + group.getCurrency();
        }
    }

    /**
     * Whether a symbol path falls under a mask: comma-separated patterns with * for any text, the
     * last one that matches deciding; one starting with ! leaves the path out ("*,!Metals\*").
     */
    static boolean matches(String masks, String path) {
        // A missing mask or path matches nothing.
        if (masks == null || path == null)
            return false;
        // Starts false, so a path that no pattern takes is left out. Each matching pattern
        // overwrites the result, so the order of patterns decides.
        boolean result = false;
        for (String mask : masks.split(",")) {
            mask = mask.trim();
            final boolean exclude = mask.startsWith("!");
            if (exclude)
                mask = mask.substring(1);
            final StringBuilder regex = new StringBuilder("(?i)");
            // Limit -1 keeps trailing empty parts. A mask ending in a star still yields an empty
            // last part, so .* is appended and the star means any text.
            final String[] parts = mask.split("\\*", -1);
            // The literal parts are quoted, so characters such as . or \ in a path are not read as
            // regex syntax; (?i) ignores case.
            for (int i = 0; i < parts.length; i++)
                regex.append(i > 0 ? ".*" : "").append(java.util.regex.Pattern.quote(parts[i]));
            // String.matches needs the whole path to match. With the masks *,!Metals\* and the
            // path Metals\Gold, the first pattern sets true and the second sets false;
            // Forex\EURUSD matches only the first and stays true.
            if (path.matches(regex.toString()))
                result = !exclude;
        }
        return result;
    }
}
