/*
 * Fills a wide info panel with label/value rows taken from a TradeInfoRecord. setAssets and
 * setInfo each clear the rows first and then add their own set, formatting every amount with the
 * record's digits. Most rows appear only when their value is nonzero. In setInfo, balance and
 * equity are always shown, and balance carries the current account's currency when one exists.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5.types.AccountRecord;
import net.syronix.metatrader5.types.TradeInfoRecord;
import net.syronix.metatrader5.ui.trade.widgets.InfoViewWide;
import net.syronix.metatrader5np.R;

import unnamed.PeriodFormatter;

public class TradeInfoViewWide extends InfoViewWide {
    public TradeInfoViewWide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TradeInfoViewWide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAssets(TradeInfoRecord record) {
        // Clearing comes before the checks, so a missing context, missing resources or a null
        // record leaves the panel empty.
        super.clearItems();

        Context context = getContext();
        if (context == null) {
            return;
        }

        Resources res = context.getResources();
        if (res == null || record == null) {
            return;
        }

        // Zero values are omitted, so with both assets and liabilities at 0 the panel has no rows.
        if (record.assets != 0.0) {
            addItem(res.getString(R.string.assets_prop), PeriodFormatter.formatNumber(record.assets, record.digits, 0));
        }
        if (record.liabilities != 0.0) {
            addItem(res.getString(R.string.liabilities), PeriodFormatter.formatNumber(record.liabilities, record.digits, 0));
        }
        invalidate();
    }

    public void setInfo(TradeInfoRecord record) {
        super.clearItems();

        Context context = getContext();
        if (context == null) {
            return;
        }

        Resources res = context.getResources();
        if (res == null || record == null) {
            return;
        }

        // With a current account the balance gets a currency suffix, for example the formatted
        // number followed by " USD". Otherwise it is shown as a bare number.
        AccountRecord accountRecord = AccountsBase.getInstance().accountCurrent();
        if (accountRecord != null) {
            addItem(res.getString(R.string.balance), PeriodFormatter.formatNumber(record.balance, record.digits, 0) + " " + accountRecord.currency);
        } else {
            addItem(res.getString(R.string.balance), PeriodFormatter.formatNumber(record.balance, record.digits, 0));
        }
        // Equity is always added, even when it is 0.
        addItem(res.getString(R.string.equity), PeriodFormatter.formatNumber(record.equity, record.digits, 0));
        if (record.blocked != 0.0) {
            addItem(res.getString(R.string.blocked), PeriodFormatter.formatNumber(record.blocked, record.digits, 0));
        }
        if (record.commission != 0.0) {
            addItem(res.getString(R.string.commission), PeriodFormatter.formatNumber(record.commission, record.digits, 0));
        }
        if (record.margin != 0.0) {
            addItem(res.getString(R.string.margin), PeriodFormatter.formatNumber(record.margin, record.digits, 0));
        }
        if (record.marginFree != 0.0) {
            addItem(res.getString(R.string.margin_free_wide), PeriodFormatter.formatNumber(record.marginFree, record.digits, 0));
        }
        if (record.marginLevel != 0.0) {
            // Margin level is the only value shown with a "%" suffix.
            addItem(res.getString(R.string.margin_level_wide), PeriodFormatter.formatNumber(record.marginLevel, record.digits, 0) + "%");
        }
        if (record.marginInitial != 0.0) {
            addItem(res.getString(R.string.margin_initial), PeriodFormatter.formatNumber(record.marginInitial, record.digits, 0));
        }
        if (record.marginMaintenance != 0.0) {
            addItem(res.getString(R.string.margin_maintenance), PeriodFormatter.formatNumber(record.marginMaintenance, record.digits, 0));
        }
        if (record.collateral != 0.0) {
            addItem(res.getString(R.string.collateral_prop), PeriodFormatter.formatNumber(record.collateral, record.digits, 0));
        }
        // Redraws the panel so the rebuilt rows become visible.
        invalidate();
    }
}
