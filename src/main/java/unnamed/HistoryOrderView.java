/*
 * A blank row at least 48 dp tall, converted to device pixels, that stands in a history list where
 * no record can be shown.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * An empty history row, one row high, in place of a record the terminal can't give.
 */
public class HistoryOrderView extends View {
    public HistoryOrderView(Context context) {
        super(context);
        setMinimumHeight((int) DeviceUtils.dpToPx(48));
    }
}
