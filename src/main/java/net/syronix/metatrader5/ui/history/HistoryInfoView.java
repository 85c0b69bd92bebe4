/*
 * Shows the trade history summary panel in one of three modes: positions, deals or orders.
 * setSummaryMode first refreshes three summary records from the terminal. It then shows or hides
 * rows of the inflated layout and writes formatted values into them. The records are allocated
 * once and filled in place, so when loading fails they keep whatever they held before. The red and
 * blue profit colors are resolved once at construction.
 */
package net.syronix.metatrader5.ui.history;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.DealsInfoRecord;
import net.syronix.metatrader5.types.HistoryInfoRecord;
import net.syronix.metatrader5.types.PositionViewInfo;
import net.syronix.metatrader5np.R;

import unnamed.PeriodFormatter;

/**
 * Summary view of the history period.
 */
public class HistoryInfoView extends FrameLayout {
    /**
     * Filled in place by the terminal summary calls in loadSummaries and read by the show methods.
     */
    private final HistoryInfoRecord  ordersInfo = new HistoryInfoRecord();
    private final DealsInfoRecord    dealsInfo = new DealsInfoRecord();
    private final PositionViewInfo positionsInfo = new PositionViewInfo();

    /**
     * Resolved in initViews; used for negative and non-negative profit text.
     */
    private int tradeBlueColor
        , tradeRedColor;

    /**
     * Constructor.
     *
     * @param context context
     */
    public HistoryInfoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Constructor.
     *
     * @param context context
     * @param attributes xml attributes
     */
    public HistoryInfoView(Context context, AttributeSet attributes) {
        super(context, attributes);
        initViews();
    }

    /**
     * Init widget.
     */
    private void initViews() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as parent, so findViewById on this view finds every row id used
        // below.
        layoutInflater.inflate(R.layout.control_history_period_info, this);

        Resources resources = getResources();
        tradeBlueColor = resources.getColor(R.color.trade_blue);
        tradeRedColor = resources.getColor(R.color.trade_red);
    }

    /**
     * Set summary mode.
     *
     * @param type summary mode: 0 positions, 1 deals, 2 orders
     */
    public void setSummaryMode(final int type) {
        // The boolean result is not checked; the rows show whatever values the records currently
        // hold.
        loadSummaries();
        // A type other than 0, 1 or 2 changes no rows, so the previous mode's layout stays.
        switch (type) {
            case 0:
                showPositionsSummary();
                break;
            case 2:
                showOrdersSummary();
                break;
            case 1:
                showDealsSummary();
                break;
        }
        // A measure spec of 0 is UNSPECIFIED, so the view remeasures to its natural size after
        // rows were shown or hidden.
        measure(0, 0);
        invalidate();
    }

    public boolean loadSummaries() {
        TerminalTrade trade = Terminal.peekInstance();
        if (trade == null)
            return false;
        // The chain short-circuits: if the orders summary fails, the deals and positions records
        // are not refreshed. It returns true only when all three calls succeed.
        return trade.tradeHistoryOrdersSummary(ordersInfo)
            && trade.tradeHistoryDealsSummary(dealsInfo)
            && trade.tradeHistoryPositionsSummary(positionsInfo);
    }

    /**
     * Configure the view as view for orders.
     */
    private void showOrdersSummary() {
        // Orders mode hides every money row, including the commission fee row, and shows only the
        // three count rows.
        setLineVisibility(R.id.profit_line, View.GONE);
        setLineVisibility(R.id.credit_line, View.GONE);
        setLineVisibility(R.id.deposit_line, View.GONE);
        setLineVisibility(R.id.withdrawal_line, View.GONE);
        setLineVisibility(R.id.swap_line, View.GONE);
        setLineVisibility(R.id.commission_line, View.GONE);
        setLineVisibility(R.id.commission_fee_line, View.GONE);
        setLineVisibility(R.id.balance_line, View.GONE);
        setLineVisibility(R.id.total_line, View.VISIBLE);
        setLineVisibility(R.id.filled_line, View.VISIBLE);
        setLineVisibility(R.id.canceled_line, View.VISIBLE);

        TextView textView = (TextView) findViewById(R.id.total);
        if (textView != null) {
            // Counts are written as plain decimal strings, e.g. 12 becomes "12".
            textView.setText(String.valueOf(ordersInfo.total));
        }
        textView = (TextView) findViewById(R.id.filled);
        if (textView != null) {
            textView.setText(String.valueOf(ordersInfo.filled));
        }
        textView = (TextView) findViewById(R.id.canceled);
        if (textView != null) {
            textView.setText(String.valueOf(ordersInfo.canceled));
        }
    }

    /**
     * Configure the view as view for deals.
     */
    private void showDealsSummary() {
        // The money rows other than profit get their visibility from the amount helpers below, not
        // here.
        setLineVisibility(R.id.total_line, View.GONE);
        setLineVisibility(R.id.filled_line, View.GONE);
        setLineVisibility(R.id.canceled_line, View.GONE);
        setLineVisibility(R.id.profit_line, View.VISIBLE);

        TextView textView = (TextView) findViewById(R.id.profit);
        if (textView != null) {
            // The deal record's digits apply to every amount in this mode, e.g. 2 formats the
            // values with two decimals.
            int digits = dealsInfo.digits;
            textView.setText(PeriodFormatter.formatValue(dealsInfo.profit, digits));
            // Zero counts as non-negative: a profit of -0.5 is red, while 0 and 3.2 are blue.
            if (dealsInfo.profit < 0) {
                textView.setTextColor(tradeRedColor);
            }
            else {
                textView.setTextColor(tradeBlueColor);
            }
        }

        int digits = dealsInfo.digits;
        // Credit and withdrawal rows hide when their value is exactly zero. Deposit, swap and
        // commission rows are always shown.
        setAmountLine(R.id.credit_line, R.id.credit, dealsInfo.credit, digits);
        setOptionalAmountLine(R.id.deposit_line, R.id.deposit, dealsInfo.deposit, digits, true);
        setAmountLine(R.id.withdrawal_line, R.id.withdrawal, dealsInfo.withdrawal, digits);
        setOptionalAmountLine(R.id.swap_line, R.id.swap, dealsInfo.swap, dealsInfo.digits, true);
        setOptionalAmountLine(R.id.commission_line, R.id.commission, dealsInfo.commission, digits, true);
        // The fee row appears only for a nonzero fee; setAmountLine would also set it visible for
        // a nonzero value.
        if (dealsInfo.commission_fee != 0.0) {
            setLineVisibility(R.id.commission_fee_line, View.VISIBLE);
            setAmountLine(R.id.commission_fee_line, R.id.commission_fee, dealsInfo.commission_fee, digits);
        }
        else
            setLineVisibility(R.id.commission_fee_line, View.GONE);
        // Balance hides when exactly zero, so a zero-balance period shows no balance row.
        setAmountLine(R.id.balance_line, R.id.balance, dealsInfo.balance, digits);
    }

    /**
     * Configure the view as view for positions.
     */
    private void showPositionsSummary() {
        // These rows are shown up front, but the amount helpers below still hide credit,
        // withdrawal and balance when their value is zero.
        setLineVisibility(R.id.profit_line, View.VISIBLE);
        setLineVisibility(R.id.credit_line, View.VISIBLE);
        setLineVisibility(R.id.deposit_line, View.VISIBLE);
        setLineVisibility(R.id.withdrawal_line, View.VISIBLE);
        setLineVisibility(R.id.swap_line, View.VISIBLE);
        setLineVisibility(R.id.commission_line, View.VISIBLE);
        setLineVisibility(R.id.balance_line, View.VISIBLE);
        setLineVisibility(R.id.total_line, View.GONE);
        setLineVisibility(R.id.filled_line, View.GONE);
        setLineVisibility(R.id.canceled_line, View.GONE);

        // Positions mode formats with the record's currency digits rather than a per-deal digits
        // value.
        int digits = positionsInfo.digitsCurrency;

        TextView textView = (TextView) findViewById(R.id.profit);
        if (textView != null) {
            textView.setText(PeriodFormatter.formatValue(positionsInfo.profit, digits));
            // Same sign rule as in deals mode: only a strictly negative profit turns red.
            if (positionsInfo.profit < 0) {
                textView.setTextColor(tradeRedColor);
            }
            else {
                textView.setTextColor(tradeBlueColor);
            }
        }

        setAmountLine(R.id.credit_line, R.id.credit, positionsInfo.credit, digits);
        setOptionalAmountLine(R.id.deposit_line, R.id.deposit, positionsInfo.deposit, digits, true);
        setAmountLine(R.id.withdrawal_line, R.id.withdrawal, positionsInfo.withdrawal, digits);
        setOptionalAmountLine(R.id.swap_line, R.id.swap, positionsInfo.swap, digits, true);
        setOptionalAmountLine(R.id.commission_line, R.id.commission, positionsInfo.commission, digits, true);
        if (positionsInfo.commission_fee != 0.0) {
            setLineVisibility(R.id.commission_fee_line, View.VISIBLE);
            setAmountLine(R.id.commission_fee_line, R.id.commission_fee, positionsInfo.commission_fee, digits);
        }
        else
            setLineVisibility(R.id.commission_fee_line, View.GONE);
        // Balance is written last and follows the same zero-hides rule as credit and withdrawal.
        setAmountLine(R.id.balance_line, R.id.balance, positionsInfo.balance, digits);
    }

    /**
     * Set line visibility.
     *
     * @param lineId view id
     * @param visibilityType visibility type e.g. View.GONE or View.VISIBLE
     */
    private void setLineVisibility(final int lineId, final int visibilityType) {
        // A row id that is missing from the layout is skipped without error.
        View view = findViewById(lineId);
        if (view != null) {
            view.setVisibility(visibilityType);
        }
    }

    /**
     * Set value for amount line.
     *
     * @param id id of the line view
     * @param valueId id of value view
     * @param value transaction value
     * @param digits digits after the decimal point
     */
    private void setAmountLine(int id, int valueId, double value, int digits) {
        // Non-fixed rows hide when the value is exactly zero.
        setOptionalAmountLine(id, valueId, value, digits, false);
    }

    /**
     * Set value for amount line.
     *
     * @param id id of the line view
     * @param valueId id of value view
     * @param value transaction value
     * @param digits digits after the decimal point
     * @param isFixed whether or not the line should always be visible
     */
    private void setOptionalAmountLine(int id, int valueId, double value, int digits, boolean isFixed) {
        if (isFixed)
            setLineVisibility(id, View.VISIBLE);
        else
            setLineVisibility(id, (value == 0) ? View.GONE : View.VISIBLE);
        TextView textView = (TextView) findViewById(valueId);
        if (textView != null) {
            // The text is updated even when the row is hidden, so the row holds this value if a
            // later mode shows it without writing it again.
            textView.setText(PeriodFormatter.formatValue(value, digits));
        }
    }
}
