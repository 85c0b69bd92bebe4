/*
 * Draws one table row for a trade position or pending order in the tablet trade list. Setting the
 * row's tag stores the item and calls fillCells, which formats eleven column strings into
 * cellTexts and then asks for a redraw. setupUI runs from the constructor: it loads theme colors
 * into static fields that every row shares and installs a column adapter. When the row is drawn,
 * that adapter reads cellTexts and the tag to color the type column by direction, dim placeholder
 * cells, and pick an indicator color from how close a position is to its stop loss or take profit.
 * Row height is fixed at 32 dp.
 */
package net.syronix.metatrader5.ui.trade;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.ui.trade.widgets.TradeTableRowView;
import net.syronix.metatrader5np.R;

import unnamed.DeviceUtils;
import unnamed.PeriodFormatter;
import unnamed.PriceMath;
import unnamed.PositionLevels;

public class TradeItemRowView extends TradeTableRowView {
    /**
     * Shown in price cells whose value normalizes to zero; getCellColor compares cell text against
     * this exact string to choose colorDash.
     */
    protected static final String placeholderText = new String( Character.toChars( 0x2014 ) );

    /**
     * All color fields are static, so every row shares them and each new row overwrites them from
     * its own context's resources; text and dash colors stay black until a context with resources
     * is seen.
     */
    private static int colorBlue;
    private static int colorRed;
    private static int colorIndicatorRed;
    private static int colorIndicatorGreen;
    private static int colorIndicatorYellow;
    private static int colorGray;
    private static int colorText = Color.BLACK;
    private static int colorDash = Color.BLACK;

    /**
     * Indexed by column (0 to 10) and filled by fillCells; setTag always calls fillCells, so an
     * item row holds an array once it is tagged.
     */
    private String cellTexts[] = null;

    private void setupUI(Context context) {
        // With a null context or null resources the static colors keep whatever earlier rows
        // loaded.
        Resources res = context == null ? null : context.getResources();
        if (res != null) {
            colorBlue = res.getColor(R.color.trade_blue);
            colorRed = res.getColor(R.color.trade_red);
            colorGray = res.getColor(R.color.trade_gray);
            colorIndicatorRed = res.getColor(R.color.indicator_red);
            colorIndicatorGreen = res.getColor(R.color.indicator_green);
            colorIndicatorYellow = res.getColor(R.color.indicator_yellow);
            colorText = res.getColor(R.color.text_color_default);
            colorDash = res.getColor(R.color.dash_gray);
        }
        setAdapter(new TradeListAdapter.BaseColumnAdapter(getContext()) {
            @Override
            public int getColumnCount() {
                return COLUMN_WEIGHTS.length;
            }

            @Override
            public int getIndicatorColor() {
                // Only positions get a custom indicator; orders and untagged rows use the base
                // color.
                Object tag = TradeItemRowView.this.getTag();
                if (tag instanceof TradePosition) {
                    TradePosition position = ((TradePosition) tag);
                    long stopLossPips = PositionLevels.stopLossDistance(position);
                    long takeProfitPips = PositionLevels.takeProfitDistance(position);

                    // The nearer level wins if it is within one pip size of price; e.g. SL
                    // distance 5, TP distance 40, pip size 10 gives red, SL distance 0 gives
                    // yellow, SL 50 with TP 4 gives green.
                    if (stopLossPips < takeProfitPips && stopLossPips < TradeRecordView.pipSize(position.digits)) {
                        return stopLossPips <= 0 ? colorIndicatorYellow : colorIndicatorRed;
                    } else if (takeProfitPips < TradeRecordView.pipSize(position.digits)) {
                        return takeProfitPips <= 0 ? colorIndicatorYellow : colorIndicatorGreen;
                    }
                }
                return super.getIndicatorColor();
            }

            @Override
            public String getCellText(int col) {
                // Out-of-range columns and null cells become empty strings, so callers never
                // receive null.
                return col >= 0 && col < cellTexts.length && cellTexts[col] != null ?
                        cellTexts[col] : "";
            }

            @Override
            public int getCellColor(int col) {
                // Column 3 is the type column, filled from getAction or getType by fillCells.
                if (col == 3) {
                    Object tag = TradeItemRowView.this.getTag();
                    if (tag instanceof TradePosition) {
                        int action = ((TradePosition) tag).action;
                        // Position action 1 is red, 0 is blue and any other value gray.
                        return action == 1 ? colorRed : action == 0 ? colorBlue : colorGray;
                    } else if (tag instanceof TradeOrder) {
                        int type = ((TradeOrder) tag).type;
                        // buy order types are drawn in blue
                        return
                                type == 0 ||
                                        type == 2 ||
                                        type == 4 ||
                                        type == 6 ?
                                        colorBlue : colorRed;
                    }
                }
                // For every other column, and column 3 with another kind of tag, a placeholder
                // cell is drawn in the dash color and anything else in the default text color.
                String text = getCellText(col);
                return text.equals(placeholderText) ? colorDash : colorText;
            }
        });
    }

    /**
     * A value that is zero at the given digits shows the placeholder instead of a formatted zero.
     */
    private String formatOrDash(double value, int digits) {
        return PriceMath.normalize(value, digits) == 0.0 ?
                placeholderText : PeriodFormatter.formatPrice(value, digits, 0);
    }

    public void fillCells() {
        // A fresh array each time, so no text from a previous tag survives; a tag that is neither
        // type leaves every cell null, drawn as empty.
        cellTexts = new String[11];
        Object tag = getTag();

        if (tag instanceof TradePosition) {
            TradePosition position = ((TradePosition) tag);

            cellTexts[0] = position.symbol;
            // A zero ticket shows as an empty cell rather than "0".
            cellTexts[1] = position.id != 0 ? String.valueOf(position.id) : "";
            cellTexts[2] = PeriodFormatter.formatTime(position.date);
            cellTexts[3] = position.getAction().toUpperCase();
            cellTexts[4] = PeriodFormatter.formatVolume(position.volume, true);
            // Collateral assets, flagged isAsset by the list adapter's loadTrades, leave open
            // price, SL, TP and swap blank.
            cellTexts[5] =
                    position.isAsset ?
                            "" :
                            PeriodFormatter.formatPrice(position.priceOpen, position.digits, 3);
            cellTexts[6] =
                    position.isAsset ?
                            "" :
                            formatOrDash(position.sl, position.digits);
            cellTexts[7] =
                    position.isAsset ?
                            "" :
                            formatOrDash(position.tp, position.digits);
            cellTexts[8] = PeriodFormatter.formatPrice(position.priceClose, position.digits, 0);
            cellTexts[9] = position.isAsset ?
                    "" :
                    formatOrDash(position.swap, position.digitsCurrency);
            // Profit and swap use the currency's digits, while prices use the symbol's digits.
            cellTexts[10] = PeriodFormatter.formatProfit(position.profit, position.digitsCurrency);
        }

        if (tag instanceof TradeOrder) {
            TradeOrder order = ((TradeOrder) tag);

            cellTexts[0] = order.symbol;
            cellTexts[1] = order.order != 0 ? String.valueOf(order.order) : "";
            cellTexts[2] = PeriodFormatter.formatSetupTime(order.dateSetup);
            cellTexts[3] = order.getType().toUpperCase();
            cellTexts[4] = PeriodFormatter.formatVolume(order.volumeCurrent, true);
            cellTexts[5] =
                    PeriodFormatter.formatPrice(order.priceOpen, order.digits, 0);
            cellTexts[6] = formatOrDash(order.sl, order.digits);
            cellTexts[7] = formatOrDash(order.tp, order.digits);
            cellTexts[8] =
                    PeriodFormatter.formatPrice(order.priceCurrent, order.digits, 0);
            // Orders have no swap, and their last column shows state instead of profit.
            cellTexts[9] = "";
            cellTexts[10] = order.getState();
        }

        // Forces a redraw so the adapter re-reads cellTexts.
        invalidate();
    }

    public TradeItemRowView(Context context) {
        super(context);
        setupUI(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // super.onMeasure runs first so the width is measured normally; only the height is
        // overridden.
        setMeasuredDimension(getMeasuredWidth(), (int) DeviceUtils.dipToPixels(32.0f));
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // fillCells reads getTag, so the super call must store the tag first.
        fillCells();
    }
}
