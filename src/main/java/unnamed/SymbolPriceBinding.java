/*
 * Data-binding base class for a symbol price layout. It holds the bid and ask price views, their
 * rows and container, the trend triangle, and the date, change and spread text views as final
 * fields set once by the constructor. The bound ContentModel sits in a protected field for
 * subclasses.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import net.syronix.metatrader5.ui.selected.PriceView;
import net.syronix.metatrader5.ui.selected.TriangleView;

public abstract class SymbolPriceBinding extends ViewDataBinding {
    public final PriceView bidPrice;

    public final PriceView askPrice;

    public final LinearLayout bidContainer;

    public final TriangleView trendIndicator;

    public final LinearLayout askRow;

    public final LinearLayout bidRow;

    public final TextView dateText;

    public final TextView changeText;

    public final TextView spreadText;

    protected ContentModel contentModel;

    protected SymbolPriceBinding(Object obj, View view, int i, PriceView bidPrice, PriceView askPrice, LinearLayout bidContainer, TriangleView trendIndicator, LinearLayout askRow, LinearLayout bidRow, TextView dateText, TextView changeText, TextView spreadText) {
        super(obj, view, i);
        this.bidPrice = bidPrice;
        this.askPrice = askPrice;
        this.bidContainer = bidContainer;
        this.trendIndicator = trendIndicator;
        this.askRow = askRow;
        this.bidRow = bidRow;
        this.dateText = dateText;
        this.spreadText = spreadText;
        this.changeText = changeText;
    }
}
