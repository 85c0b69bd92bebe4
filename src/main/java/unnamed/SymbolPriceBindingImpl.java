/*
 * Hand-written data binding for a quote row: it holds one ContentModel and copies its
 * SelectedRecord into the row's views. setVariable registers the model as observed field 0, so
 * onFieldChange hears its changes. Both that and invalidateAll set the dirty flag, which
 * hasPendingBindings reports, and executeBindings clears it before redrawing every view from the
 * record. The flag is read and written only inside synchronized blocks on the binding.
 */
package unnamed;

import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import java.util.Locale;

import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.ui.selected.PriceView;
import net.syronix.metatrader5.ui.selected.TriangleView;
import net.syronix.metatrader5np.R;

/**
 * The binding of record_symbol_ext, as the data binding compiler would generate it: it shows the
 * ContentModel (variable 16) in the row's views and redraws them when the model changes.
 */
public class SymbolPriceBindingImpl extends SymbolPriceBinding {
    /** The variable id of contentModel (BR.contentModel). */
    public static final int CONTENT_MODEL = 16;

    private final TextView symbolText;
    private final TextView lowText;
    private final TextView highText;
    /**
     * Starts true, so the first pass binds.
     */
    private boolean dirty = true;

    public SymbolPriceBindingImpl(DataBindingComponent component, View root) {
        // The 1 is the number of observed fields, matching the single model slot that
        // updateRegistration uses at index 0.
        super(component, root, 1,
                root.findViewById(R.id.bid_price), root.findViewById(R.id.ask_price),
                root.findViewById(R.id.bid_container), root.findViewById(R.id.trend_indicator),
                root.findViewById(R.id.ask_row), root.findViewById(R.id.bid_row),
                root.findViewById(R.id.date), root.findViewById(R.id.change), root.findViewById(R.id.spread));
        symbolText = root.findViewById(R.id.symbol_name);
        lowText = root.findViewById(R.id.low);
        highText = root.findViewById(R.id.high);
        // The root's tag is cleared and then set by setRootTag, which stores this binding on the
        // root view.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        // requestRebind schedules executeBindings instead of running it now, so several
        // invalidations in a row cost one redraw.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other variable id is refused with false, and the model stays unchanged.
        if (variableId != CONTENT_MODEL)
            return false;
        contentModel = (ContentModel) variable;
        // Moves the observation to the new model; a null model stops the observation.
        updateRegistration(0, contentModel);
        notifyPropertyChanged(CONTENT_MODEL);
        invalidateAll();
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only field 0, the model, marks the binding dirty; returning true asks the framework to
        // rebind.
        if (localFieldId != 0)
            return false;
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flag is cleared before the model is read, so a change that arrives during this
            // pass marks it dirty again and is not lost.
            dirty = false;
        }
        final SelectedRecord record = contentModel == null ? null : contentModel.getRecord();
        // Without a model or record, the views keep whatever they showed last.
        if (record == null)
            return;
        final Resources resources = getRoot().getResources();
        symbolText.setText(record.symbol);
        // Each price is colored by its own last tick direction.
        bindPrice(bidPrice, record.getBid(), record.digits, directionColor(resources, record.getDirectionBid()));
        bindPrice(askPrice, record.getAsk(), record.digits, directionColor(resources, record.getDirectionAsk()));
        lowText.setText(resources.getString(R.string.quote_low, PeriodFormatter.formatPrice(record.getLow(), record.digits, 0)));
        highText.setText(resources.getString(R.string.quote_high, PeriodFormatter.formatPrice(record.getHigh(), record.digits, 0)));
        // bidRow shows only once a low is non-zero, and askRow only once a high is; INVISIBLE
        // keeps their space in the layout.
        bidRow.setVisibility(record.getLow() != 0 ? View.VISIBLE : View.INVISIBLE);
        askRow.setVisibility(record.getHigh() != 0 ? View.VISIBLE : View.INVISIBLE);
        dateText.setText(PeriodFormatter.formatTime(record.getTime(), true));
        // the day's change in percent, and in pips
        changeText.setText(String.format(Locale.ENGLISH, "%+.2f%% %+d", record.getPriceChange(), record.getPriceChangeInPips()));
        // The change line above reads, for example, +0.15% -12 for 0.153 percent and -12 pips,
        // with a dot in any locale; its color follows the change's direction.
        changeText.setTextColor(directionColor(resources, record.getPriceChangeDirection()));
        spreadText.setText(resources.getString(R.string.quote_spread, record.getSpread()));
        // The triangle follows the model's profit state, not the quote; any other state sets color
        // 0.
        switch (contentModel.getProfitState()) {
            case ContentModel.PROFIT_UP:
                trendIndicator.setTriangleColor(resources.getColor(R.color.color_direction_up));
                break;
            case ContentModel.PROFIT_DOWN:
                trendIndicator.setTriangleColor(resources.getColor(R.color.color_direction_down));
                break;
            case ContentModel.PROFIT_ZERO:
                trendIndicator.setTriangleColor(resources.getColor(R.color.market_watch_normal));
                break;
            default:
                trendIndicator.setTriangleColor(0);
        }
    }

    private static void bindPrice(PriceView view, double price, int digits, int color) {
        view.setDigits(digits);
        view.setTextColor(color);
        // a price the server has not sent yet is not shown
        view.setPrice(price == 0 ? null : price);
    }

    /**
     * Any direction other than up or down uses the plain market watch text color.
     */
    private static int directionColor(Resources resources, byte direction) {
        switch (direction) {
            case SelectedRecord.DIRECTION_UP:
                return resources.getColor(R.color.color_direction_up);
            case SelectedRecord.DIRECTION_DOWN:
                return resources.getColor(R.color.color_direction_down);
            default:
                return resources.getColor(R.color.market_watch_text);
        }
    }
}
