/*
 * Fills a trade-history summary panel from the Terminal's summary records for the chosen history
 * tab. findViews must run first to resolve the views, colors and labels. update then clears the
 * panel, asks the Terminal to fill one of three reused records, and writes either balance lines
 * with totals or order counts. Profit and balance values below zero are drawn in the red color,
 * and all others in the blue one.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.types.DealsInfoRecord;
import net.syronix.metatrader5.types.HistoryInfoRecord;
import net.syronix.metatrader5.types.PositionViewInfo;
import net.syronix.metatrader5.ui.trade.widgets.InfoViewWide;
import net.syronix.metatrader5np.R;

public class HistoryViewHolder extends BaseViewHolder {
    private InfoViewWide summary;
    private TextView commission;
    private TextView fee;
    private TextView swap;
    private TextView profit;
    /**
     * Colors are resolved once in findViews: bad is used for negative amounts and good for the
     * rest.
     */
    private int bad;
    private int good;
    private String profit_lbl;
    private String credit_lbl;
    private String deposit_lbl;
    private String withdrawal_lbl;
    private String clos_lbl;
    /**
     * Reused on every update; the terminal fills these records in place, so no record is allocated
     * per call.
     */
    private final HistoryInfoRecord historyInfo = new HistoryInfoRecord();
    private final DealsInfoRecord dealsInfo = new DealsInfoRecord();
    private final PositionViewInfo viewInfo = new PositionViewInfo();

    public HistoryViewHolder(Context context, View view) {
        super(context, view);
    }

    private void clearSummary() {
        this.summary.clearItems();
        // The four total views are cleared as well, so the orders tab, which sets no totals, shows
        // them empty rather than stale.
        clearViews(this.commission, this.fee, this.swap, this.profit);
    }

    private void setTotals(double commission, double fees, double swap, double profit, int precision) {
        TextUtil.setText(this.commission, PeriodFormatter.formatNumber(commission, precision));
        TextUtil.setText(this.fee, PeriodFormatter.formatNumber(fees, precision));
        TextUtil.setText(this.swap, PeriodFormatter.formatNumber(swap, precision));
        TextUtil.setText(this.profit, PeriodFormatter.formatNumber(profit, precision));
        // Commission, fee and swap follow the user's color setting, while profit is always colored
        // by sign, e.g. -12.5 red and 0 blue.
        boolean colored = ColorSettings.isColored(this.context);
        applyColor(this.commission, colored);
        applyColor(this.fee, colored);
        applyColor(this.swap, colored);
        this.profit.setTextColor(profit < 0.0D ? this.bad : this.good);
    }

    private void setSummary(double balance, double credit, double deposit, double withdrawal, double net, int precision) {
        // The value passed as balance goes under the profit label and is colored by sign; the
        // value passed as net goes under the balance label.
        this.summary.addColoredItem(this.profit_lbl, PeriodFormatter.formatNumber(balance, precision), balance < 0.0D ? this.bad : this.good);
        this.summary.addItem(this.credit_lbl, PeriodFormatter.formatNumber(credit, precision));
        this.summary.addItem(this.deposit_lbl, PeriodFormatter.formatNumber(deposit, precision));
        this.summary.addItem(this.withdrawal_lbl, PeriodFormatter.formatNumber(withdrawal, precision));
        this.summary.addItem(this.clos_lbl, PeriodFormatter.formatNumber(net, precision));
    }

    @Override
    protected int getLayoutId() {
        return R.id.history_summary;
    }

    @Override
    protected void findViews() {
        this.summary = (InfoViewWide) this.findView(R.id.summary);
        this.commission = (TextView) this.findView(R.id.commission);
        this.fee = (TextView) this.findView(R.id.commission_fee);
        this.swap = (TextView) this.findView(R.id.swap);
        this.profit = (TextView) this.findView(R.id.total_profit);
        this.bad = this.getColor(R.color.trade_red);
        this.good = this.getColor(R.color.trade_blue);
        this.profit_lbl = this.getString(R.string.profit);
        this.credit_lbl = this.getString(R.string.credit);
        this.deposit_lbl = this.getString(R.string.deposit);
        this.withdrawal_lbl = this.getString(R.string.withdrawal);
        this.clos_lbl = this.getString(R.string.balance);
    }

    /**
     * Mode 0 shows positions, 1 shows deals and 2 shows orders (the history tabs). Any other mode
     * leaves the summary cleared.
     */
    public void update(int mode, Terminal terminal) {
        // Nothing changes until the base reports ready and a terminal is given; the panel is
        // cleared before any summary call, so a failed call leaves it empty.
        if (this.isReady() && terminal != null) {
            this.clearSummary();
            switch (mode) {
                case 0:
                    if (terminal.tradeHistoryPositionsSummary(this.viewInfo)) {
                        setSummary(viewInfo.buysell, viewInfo.credit, viewInfo.deposit,
                                viewInfo.withdrawal, viewInfo.balance, viewInfo.digitsCurrency);
                        // Positions format with digitsCurrency, while deals below use digits.
                        setTotals(viewInfo.commission, viewInfo.commission_fee, viewInfo.swap,
                                viewInfo.profit, viewInfo.digitsCurrency);
                    }
                    break;
                case 2:
                    // The orders tab shows only the total, filled and canceled counts; the totals
                    // stay cleared.
                    if (terminal.tradeHistoryOrdersSummary(this.historyInfo)) {
                        this.summary.addItem(getString(R.string.orders_total), String.valueOf(this.historyInfo.total));
                        this.summary.addItem(getString(R.string.orders_filled), String.valueOf(this.historyInfo.filled));
                        this.summary.addItem(getString(R.string.orders_canceled), String.valueOf(this.historyInfo.canceled));
                    }
                    break;
                case 1:
                    if (terminal.tradeHistoryDealsSummary(this.dealsInfo)) {
                        setSummary(dealsInfo.buysell, dealsInfo.credit, dealsInfo.deposit,
                                dealsInfo.withdrawal, dealsInfo.balance, dealsInfo.digits);
                        setTotals(dealsInfo.commission, dealsInfo.commission_fee, dealsInfo.swap,
                                dealsInfo.profit, dealsInfo.digits);
                    }
            }

            // Invalidated once, after all items are added, so the panel redraws with the full set.
            this.summary.invalidate();
        }
    }
}
