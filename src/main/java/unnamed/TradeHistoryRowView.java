/*
 * Renders one history position as a table row of fixed height. setTag stores a HistoryPosition and
 * fills a 14-entry text cache. The anonymous TradeRowColumns adapter answers cell text, cell
 * colour and row colour from that cache and the tag. Zero or empty values show an em dash drawn in
 * the dash colour. Colours load into static fields in the constructor, so all rows share the
 * values from the most recently constructed view.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import net.syronix.metatrader5.types.HistoryPosition;
import net.syronix.metatrader5.ui.trade.widgets.TradeTableRowView;
import net.syronix.metatrader5np.R;

public class TradeHistoryRowView extends TradeTableRowView {
    // Em dash shown for empty values
    protected static final String dashText = new String(Character.toChars(0x2014));

    /**
     * These fields are shared by all rows and rewritten by each constructor. Text and dash colours
     * start as opaque black; the other colours start at 0 until resources load.
     */
    private static int blueColor;
    private static int redColor;
    private static int grayColor;
    private static int textColor = 0xFF000000;
    private static int dashColor = 0xFF000000;
    private static int indicatorRedColor;
    private static int indicatorGreenColor;

    /**
     * Indexed by column; the array is reallocated only when it is missing or the wrong length, and
     * otherwise reused across tags.
     */
    private String[] cellTexts;

    public TradeHistoryRowView(Context context) {
        super(context);
        setupUI(context);
    }

    private static String formatOptionalTime(long closeTime) {
        return closeTime == 0 ?
                dashText : PeriodFormatter.formatTime(closeTime);
    }

    /**
     * The zero test uses the value after PriceMath.normalize, while the raw value is what gets
     * formatted.
     */
    private static String formatPriceOrDash(double value, int digits) {
        return PriceMath.normalize(value, digits) == 0.0 ? dashText :
                PeriodFormatter.formatPrice(value, digits, 0);
    }

    /**
     * Uses the account-currency digits, unlike the price columns that use position.digits.
     */
    private static String formatProfit(HistoryPosition position) {
        return position.profit == 0.0 ? dashText : PeriodFormatter.formatMoney(position.profit, position.digitsCurrency);
    }

    private static String formatSymbol(HistoryPosition position) {
        return TextUtils.isEmpty(position.symbol) ? dashText : position.symbol;
    }

    /**
     * Zero open volume shows the comment, or the dash when the comment is null. Equal volumes show
     * a single number; otherwise both are joined as close volume, a slash, then open volume.
     */
    private static String formatVolume(HistoryPosition position) {
        if (position.openVolume == 0) {
            return position.comment != null ? position.comment : dashText;
        }

        if (position.openVolume == position.closeVolume) {
            return PeriodFormatter.formatVolume(position.openVolume, true);
        }
        String closeVolume =  PeriodFormatter.formatVolume(position.closeVolume, true);
        String openVolume = PeriodFormatter.formatVolume(position.openVolume, true);
        return closeVolume + "/" + openVolume;
    }

    private void updateCells() {
        if (cellTexts == null || cellTexts.length != 14) {
            cellTexts = new String[14];
        }

        // Only a HistoryPosition tag refreshes the texts; any other tag leaves the previous
        // entries in place.
        Object tag = getTag();
        if (tag instanceof HistoryPosition) {
            HistoryPosition position = (HistoryPosition) tag;

            cellTexts[0] = PeriodFormatter.formatTime(position.openTime);
            cellTexts[1] = String.valueOf(position.id);
            cellTexts[2] = position.getType().toUpperCase();
            cellTexts[3] = formatVolume(position);
            cellTexts[4] = formatSymbol(position);
            cellTexts[5] = formatPriceOrDash(position.openPrice, position.digits);
            cellTexts[6] = formatPriceOrDash(position.sl, position.digits);
            cellTexts[7] = formatPriceOrDash(position.tp, position.digits);
            cellTexts[8] = formatOptionalTime(position.closeTime);
            cellTexts[9] = formatPriceOrDash(position.closePrice, position.digits);
            cellTexts[10] = formatPriceOrDash(position.commission, position.digits);
            cellTexts[11] = formatPriceOrDash(position.commission_fee, position.digits);
            cellTexts[12] = formatPriceOrDash(position.storage, position.digitsCurrency);
            cellTexts[13] = formatProfit(position);
        }
    }
    
    private void setupUI(Context context) {
        Resources resources = context.getResources();
        // With null resources, the colour fields keep their earlier values.
        if (resources != null) {
            blueColor = resources.getColor(R.color.trade_blue);
            redColor = resources.getColor(R.color.trade_red);
            grayColor = resources.getColor( R.color.trade_gray);
            textColor = resources.getColor(R.color.text_color_default);
            dashColor = resources.getColor(R.color.dash_gray);
            indicatorRedColor = resources.getColor(R.color.indicator_red);
            indicatorGreenColor = resources.getColor(R.color.indicator_green);
        }
        setAdapter(new TradeRowColumns(context) {
            @Override
            public int getRowColor() {
                Object tag = TradeHistoryRowView.this.getTag();
                if (tag instanceof HistoryPosition) {
                    // Close reason 3 paints the row in indicator red and 4 in indicator green; any
                    // other reason, or a non-position tag, uses the base colour.
                    int closeReason = ((HistoryPosition) tag).closeReason;
                    if (closeReason == 3) {
                        return indicatorRedColor;
                    }
                    if (closeReason == 4) {
                        return indicatorGreenColor;
                    }
                }
                return super.getRowColor();
            }

            @Override
            public String getHeaderText(int col) {
                // Out-of-range or unset columns give an empty string, so getCellColor's equals
                // test never sees null.
                if (col >= 0 && col < cellTexts.length && cellTexts[col] != null) {
                    return cellTexts[col];
                }
                return "";
            }

            @Override
            public int getCellColor(int col) {
                // Column 2 holds the type text and is coloured by position type: 1 is red, 0 is
                // blue, and any other type is gray. Without a position tag, the column falls
                // through to the dash and default checks.
                if (col == 2) {
                    Object tag = TradeHistoryRowView.this.getTag();

                    if (tag instanceof HistoryPosition) {
                        int type = ((HistoryPosition) tag).type;
                        if (type == 1) {
                            return redColor;
                        } else if (type == 0){
                            return blueColor;
                        } else {
                            return grayColor;
                        }
                    }
                }
                // The comparison is by content, so any cell whose text equals the em dash gets
                // dashColor, whichever formatter produced it.
                if (getHeaderText(col).equals(dashText)) {
                    return dashColor;
                }

                return textColor;
            }
        });
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // The height is fixed at 32dp converted to pixels, whatever heightSpec asks; the width
        // comes from the normal measure pass.
        int height = (int) DeviceUtils.dpToPx(32.0f);
        setMeasuredDimension(getMeasuredWidth(), height);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);

        // Runs after super.setTag so that updateCells reads the new tag.
        updateCells();
    }
}
