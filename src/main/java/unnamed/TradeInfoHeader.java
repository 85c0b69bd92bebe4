/*
 * Frame view that inflates the trade-info header layout and fills it from the current terminal's
 * account data. bindTradeInfo asks the terminal to fill one reusable TradeInfoRecord, then walks
 * each row in the layout. Most rows appear only when their value is nonzero and are set to GONE
 * otherwise. Balance, equity and free margin are always written. Every margin-related label and
 * value turns red while the account has a margin call. Each lookup is checked for null, so a
 * layout that leaves out any row still binds.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.TradeInfoRecord;
import net.syronix.metatrader5np.R;

public class TradeInfoHeader extends FrameLayout {
    /**
     * Reused on every bind; tradeGetInfo overwrites its fields rather than a new record being
     * allocated.
     */
    private final TradeInfoRecord tradeInfo = new TradeInfoRecord();

    public TradeInfoHeader(Context context) {
        super(context);
        // Inflation happens in the constructor, so the child views exist before the first bind.
        inflateHeader();
    }

    private void inflateHeader() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this frame, so later findViewById calls search the inflated
        // rows.
        inflater.inflate(R.layout.control_trade_info_header, this);
    }

    /**
     * Returns false and leaves every view unchanged when no terminal instance exists or the
     * terminal cannot supply trade info; otherwise it refreshes all rows and returns true.
     */
    public boolean bindTradeInfo() {
        TerminalTrade trade = Terminal.peekInstance();
        if (trade == null || !trade.tradeGetInfo(tradeInfo)) {
            return false;
        }

        View blockedRow, commissionRow, creditRow;

        blockedRow = findViewById(R.id.blocked_row);
        if (blockedRow != null) {
            // Shown for any nonzero amount, so negative values show too, unlike the margin initial
            // and maintenance rows.
            if (tradeInfo.blocked != 0) {
                // Visibility is written only when it differs, so a row that is already in the
                // right state gets no call.
                if (blockedRow.getVisibility() != VISIBLE) {
                    blockedRow.setVisibility(VISIBLE);
                }
                TextView view = findViewById(R.id.blocked);
                // Amounts are formatted with the record's digits value; margin level passes a
                // fixed 2 instead.
                if (view != null)
                    view.setText(PeriodFormatter.format(tradeInfo.blocked, tradeInfo.digits, 0));
            } else {
                // A hidden row keeps its last text; it is just not displayed.
                if (blockedRow.getVisibility() == VISIBLE) {
                    blockedRow.setVisibility(GONE);
                }
            }
        }

        commissionRow = findViewById(R.id.commission_row);
        if (commissionRow != null) {
            // Commission follows the same rule: shown and updated only when nonzero.
            if (tradeInfo.commission != 0) {
                if (commissionRow.getVisibility() != VISIBLE) {
                    commissionRow.setVisibility(VISIBLE);
                }
                TextView view = findViewById(R.id.commission);
                if (view != null)
                    view.setText(PeriodFormatter.format(tradeInfo.commission, tradeInfo.digits, 0));
            } else {
                if (commissionRow.getVisibility() == VISIBLE) {
                    commissionRow.setVisibility(GONE);
                }
            }
        }

        // Balance has no row toggle and is written on every successful bind, even when zero.
        TextView balance = findViewById(R.id.balance);
        if (balance != null) {
            balance.setText(PeriodFormatter.format(tradeInfo.balance, tradeInfo.digits, 0));
        }

        creditRow = findViewById(R.id.credit_row);
        if (creditRow != null) {
            // The credit row is likewise hidden whenever the credit is exactly zero.
            if (tradeInfo.credit != 0) {
                if (creditRow.getVisibility() != VISIBLE) {
                    creditRow.setVisibility(VISIBLE);
                }
                TextView view = findViewById(R.id.credit);
                if (view != null)
                    view.setText(PeriodFormatter.format(tradeInfo.credit, tradeInfo.digits, 0));
            } else {
                if (creditRow.getVisibility() == VISIBLE) {
                    creditRow.setVisibility(GONE);
                }
            }
        }

        // Equity, like balance, is always written.
        TextView equity = findViewById(R.id.equity);
        if (equity != null) {
            equity.setText(PeriodFormatter.format(tradeInfo.equity, tradeInfo.digits, 0));
        }

        // One flag drives the color of every margin-related title and value below, so they all
        // switch together.
        boolean hasMarginCall = tradeInfo.hasMarginCall;
        // All three colors are resolved once per bind and shared by the margin rows.
        int colorTitle = getResources().getColor(R.color.trade_header_title);
        int colorValue = getResources().getColor(R.color.trade_header_value);
        int colorMargin = getResources().getColor(R.color.trade_header_red);

        View marginLevelRow = findViewById(R.id.margin_level_row);
        if (marginLevelRow != null) {
            // The margin level row hides when the level is exactly zero.
            if (tradeInfo.marginLevel != 0) {
                if (marginLevelRow.getVisibility() != VISIBLE) {
                    marginLevelRow.setVisibility(VISIBLE);
                }
                TextView title = findViewById(R.id.margin_level_title);
                TextView margin = findViewById(R.id.margin_level);
                // Both views are needed; if either is missing, neither color nor text is updated.
                if (title != null && margin != null) {
                    title.setTextColor(hasMarginCall ? colorMargin : colorTitle);
                    margin.setTextColor(hasMarginCall ? colorMargin : colorValue);
                    // Margin level is always formatted with 2 as the digits argument, whatever the
                    // account's digits value.
                    margin.setText(PeriodFormatter.format(tradeInfo.marginLevel, 2, 0));
                }
            } else {
                if (marginLevelRow.getVisibility() == VISIBLE) {
                    marginLevelRow.setVisibility(GONE);
                }
            }
        }

        View marginRow = findViewById(R.id.margin_row);
        if (marginRow != null) {
            // Margin uses the account's digits and the same margin-call coloring as the level row.
            if (tradeInfo.margin != 0) {
                if (marginRow.getVisibility() != VISIBLE) {
                    marginRow.setVisibility(VISIBLE);
                }
                TextView title = findViewById(R.id.margin_title);
                TextView margin = findViewById(R.id.margin);
                if (title != null && margin != null) {
                    title.setTextColor(hasMarginCall ? colorMargin : colorTitle);
                    margin.setTextColor(hasMarginCall ? colorMargin : colorValue);
                    margin.setText(PeriodFormatter.format(tradeInfo.margin, tradeInfo.digits, 0));
                }
            } else {
                if (marginRow.getVisibility() == VISIBLE) {
                    marginRow.setVisibility(GONE);
                }
            }
        }

        // Free margin has no row toggle and is always written when both views exist, including
        // zero or negative values.
        TextView title = findViewById(R.id.margin_free_title);
        TextView margin = findViewById(R.id.margin_free);
        if (title != null && margin != null) {
            title.setTextColor(hasMarginCall ? colorMargin : colorTitle);
            margin.setTextColor(hasMarginCall ? colorMargin : colorValue);
            margin.setText(PeriodFormatter.format(tradeInfo.marginFree, tradeInfo.digits, 0));
        }

        // The title and margin variables from the free-margin step are reused here and for the
        // maintenance row.
        View marginInitialRow = findViewById(R.id.margin_initial_row);
        if (marginInitialRow != null) {
            // Uses greater than zero, so a zero or negative initial margin hides the row.
            if (tradeInfo.marginInitial > 0) {
                if (marginInitialRow.getVisibility() != VISIBLE) {
                    marginInitialRow.setVisibility(VISIBLE);
                }
                title = findViewById(R.id.margin_initial_title);
                margin = findViewById(R.id.margin_initial);
                if (title != null && margin != null) {
                    title.setTextColor(hasMarginCall ? colorMargin : colorTitle);
                    margin.setTextColor(hasMarginCall ? colorMargin : colorValue);
                    margin.setText(PeriodFormatter.format(tradeInfo.marginInitial, tradeInfo.digits, 0));
                }
            } else {
                if (marginInitialRow.getVisibility() == VISIBLE) {
                    marginInitialRow.setVisibility(GONE);
                }
            }
        }

        View marginMainRow = findViewById(R.id.margin_main_row);
        if (marginMainRow != null) {
            // Maintenance margin also needs a strictly positive value to be shown.
            if (tradeInfo.marginMaintenance > 0) {
                if (marginMainRow.getVisibility() != VISIBLE) {
                    marginMainRow.setVisibility(VISIBLE);
                }
                title = findViewById(R.id.margin_main_title);
                margin = findViewById(R.id.margin_main);
                if (title != null && margin != null) {
                    title.setTextColor(hasMarginCall ? colorMargin : colorTitle);
                    margin.setTextColor(hasMarginCall ? colorMargin : colorValue);
                    margin.setText(PeriodFormatter.format(tradeInfo.marginMaintenance, tradeInfo.digits, 0));
                }
            } else {
                if (marginMainRow.getVisibility() == VISIBLE) {
                    marginMainRow.setVisibility(GONE);
                }
            }
        }

        View assetsRow = findViewById(R.id.assets_row);
        if (assetsRow != null) {
            // Assets, liabilities and collateral take no margin-call coloring; only their
            // visibility and text change.
            if (tradeInfo.assets != 0) {
                if (assetsRow.getVisibility() != VISIBLE) {
                    assetsRow.setVisibility(VISIBLE);
                }
                TextView assets = findViewById(R.id.assets);
                if (assets != null) {
                    assets.setText(PeriodFormatter.format(tradeInfo.assets, tradeInfo.digits, 0));
                }
            } else {
                if (assetsRow.getVisibility() == VISIBLE) {
                    assetsRow.setVisibility(GONE);
                }
            }
        }

        View liabilitiesRow = findViewById(R.id.liabilities_row);
        if (liabilitiesRow != null) {
            // Hidden when liabilities are exactly zero.
            if (tradeInfo.liabilities != 0) {
                if (liabilitiesRow.getVisibility() != VISIBLE) {
                    liabilitiesRow.setVisibility(VISIBLE);
                }
                TextView liabilities = findViewById(R.id.liabilities);
                if (liabilities != null) {
                    liabilities.setText(PeriodFormatter.format(tradeInfo.liabilities, tradeInfo.digits, 0));
                }
            } else {
                if (liabilitiesRow.getVisibility() == VISIBLE) {
                    liabilitiesRow.setVisibility(GONE);
                }
            }
        }

        View collateralRow = findViewById(R.id.collateral_row);
        if (collateralRow != null) {
            // Hidden when collateral is exactly zero.
            if (tradeInfo.collateral != 0) {
                if (collateralRow.getVisibility() != VISIBLE) {
                    collateralRow.setVisibility(VISIBLE);
                }
                TextView collateral = findViewById(R.id.collateral);
                if (collateral != null) {
                    collateral.setText(PeriodFormatter.format(tradeInfo.collateral, tradeInfo.digits, 0));
                }
            } else {
                if (collateralRow.getVisibility() == VISIBLE) {
                    collateralRow.setVisibility(GONE);
                }
            }
        }

        // Reached only after every row present in the layout has been refreshed.
        return true;
    }
}
