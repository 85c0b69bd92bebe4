/*
 * Shows a popup card with the details of one trade item: an open position, a pending order, a deal
 * or a closed history position. A caller picks the item with one of the show methods, which clears
 * the other three sources, stores the read-only flag and runs the matching fill method. That fill
 * rebuilds the two info columns from inflated caption/value lines, sets the header, comment,
 * buttons and marks, then calls refreshValues and measures the content so the column widths can be
 * evened out. showAsDropDown places the window and subscribes to publisher channel 19, and
 * onDismiss unsubscribes. While subscribed, events for the shown symbol re-run refreshValues on
 * editable items, and button clicks go to the handler fields and then dismiss the popup.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import net.syronix.common.ui.RoundedBackgroundDrawable;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSymbols;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.HistoryPosition;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeDeal;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5.types.TradePosition;
import net.syronix.metatrader5.ui.trade.CloseByHandler;
import net.syronix.metatrader5.ui.trade.PendingOrderHandler;
import net.syronix.metatrader5.ui.trade.PositionCopyHandler;
import net.syronix.metatrader5.ui.trade.PositionEditHandler;
import net.syronix.metatrader5.ui.trade.PositionOrderHandler;
import net.syronix.metatrader5np.R;
import net.syronix.ui.Publisher;

/**
 * Acts as its own touch interceptor, dismiss listener, click listener for the action buttons and
 * publisher event listener, so one instance holds all the state those callbacks read.
 */
public class TradeDetailsPopup extends PopupWindow implements View.OnTouchListener, EventListener,
        PopupWindow.OnDismissListener, View.OnClickListener {
    /**
     * Type and profit colors shared by every instance; each constructor run with available
     * resources overwrites them from the trade color resources, and the fill methods read them
     * through the class name.
     */
    private static int redColor;
    private static int blueColor;

    /**
     * Draws a small bump on a mark view: a filled hump in one color and its outline in a second,
     * anti-aliased color. With Gravity.BOTTOM the hump hangs down from the top edge of the bounds;
     * with any other gravity it is mirrored to rise from the bottom edge.
     */
    private static class MarkDrawable extends Drawable {
        /**
         * Bump height is 5 dp and width 18 dp, converted with the device density; at density 2.0
         * they are 10 px and 36 px.
         */
        private static final float amplitude = DeviceUtils.getDensity() * 5.0f;
        private static final float waveWidth = DeviceUtils.getDensity() * 18.0f;
        /**
         * Radians per pixel, so that one full cosine period spans the wave width: 2π / 36 ≈ 0.1745
         * at density 2.0.
         */
        private static final float angleStep = (float) ((2.0f * Math.PI) / waveWidth);
        /**
         * One height sample per whole pixel of width; the cast truncates, so at density 1.75 the
         * width of 31.5 px gives 31 samples.
         */
        private static final float[] waveSamples = new float[(int) waveWidth];

        private final Paint paint;
        private final int color;
        private final int shadowColor;
        private final int gravity;

        static {
            // Fills the samples with a raised cosine running from 0 at the left end up to the full
            // amplitude in the middle. At density 2.0, sample 0 is 0 and sample 18 is 10 px, since
            // cos(-π + π) + 1 = 2. The bound stops one before the end, so the last element keeps
            // its default 0.
            for (int i = 0; i < waveSamples.length - 1; ++i) {
                waveSamples[i] = (float) (amplitude / 2.0f * (Math.cos(-Math.PI + angleStep * i) + 1.0));
            }
        }

        /**
         * Colors are stored per instance; updateMarkBackgrounds builds a new drawable for each
         * mark on every fill.
         */
        private MarkDrawable(int gravity, int color, int shadowColor) {
            paint = new Paint();
            this.gravity = gravity;
            this.color = color;
            this.shadowColor = shadowColor;
        }

        @Override
        public void draw(Canvas canvas) {
            // Only the bounds height is used, to mirror the shape for non-bottom gravity; x
            // coordinates start at 0 and run over the sample count whatever the bounds width.
            Rect r = getBounds();
            int i;
            paint.setColor(color);
            // Strokes are 1 dp wide, and neighbouring lines sit 1 px apart in x.
            paint.setStrokeWidth(DeviceUtils.getDensity());
            // Fill pass: each line joins sample i to its mirror sample at the opposite end, so
            // together the chords cover the area under the hump. With Gravity.BOTTOM the y value
            // is the sample itself, measured down from the top.
            if (gravity == Gravity.BOTTOM) {
                for (i = 0; i < waveSamples.length; i++) {
                    canvas.drawLine(i,
                            waveSamples[i],
                            waveSamples.length - 1 - i,
                            waveSamples[waveSamples.length - 1 - i],
                            paint);
                }
            } else {
                // Other gravities measure y up from the bottom edge, as height minus sample, which
                // flips the hump so it rises from the bottom.
                for (i = 0; i < waveSamples.length; i++) {
                    canvas.drawLine(i,
                            r.height() - waveSamples[i],
                            waveSamples.length - 1 - i,
                            r.height() - waveSamples[waveSamples.length - 1 - i],
                            paint);
                }
            }
            // Outline pass in the shadow color. Anti-aliasing is switched on here and stays on for
            // this paint, so later draw calls also fill with anti-aliasing.
            paint.setColor(shadowColor);
            paint.setAntiAlias(true);
            if (gravity == Gravity.BOTTOM) {
                // Connects each pair of neighbouring samples, starting at 1 so that i - 1 stays in
                // range.
                for (i = 1; i < waveSamples.length; i++) {
                    canvas.drawLine(i - 1,
                            waveSamples[i - 1],
                            i,
                            waveSamples[i],
                            paint);
                }
            } else {
                for (i = 1; i < waveSamples.length; i++) {
                    canvas.drawLine(i - 1,
                            r.height() - waveSamples[i - 1],
                            i,
                            r.height() - waveSamples[i],
                            paint);
                }
            }
        }

        /**
         * Alpha and color filter go to the single paint, so they apply to both the fill and the
         * outline pass.
         */
        @Override
        public void setAlpha(int i) {
            paint.setAlpha(i);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        /**
         * Reported as translucent because only the hump pixels are painted and the rest of the
         * bounds stays see-through.
         */
        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    /**
     * Gap in px between a caption and its value, and between measured action buttons; 8 dp,
     * converted once when the class loads.
     */
    private static final int spacing = (int) DeviceUtils.dpToPx(8);
    /**
     * Change indicator colors; these literals are used only until a constructor replaces them with
     * the growth and falling color resources.
     */
    private static int growthColor = 0xff00ff00;
    private static int fallingColor = 0xffff0000;
    /**
     * Placeholder text: code point 8212 is the em dash, shown for zero prices, an empty order ID
     * and a zero position ticket.
     */
    protected static final String dashText = new String(Character.toChars(8212));

    /**
     * Used on every fill for resources, the inflater service and the default text color.
     */
    private final Context context;

    /**
     * After a show method, exactly one of these four sources is non-null; refreshValues and
     * onClick branch on which one is set.
     */
    private TradePosition tradePosition;
    private HistoryPosition historyPosition;
    private TradeDeal tradeDeal;
    private TradeOrder tradeOrder;

    /**
     * readOnly hides editing lines and action buttons and stops event refreshes. symbolId is the
     * id of the shown symbol's info, -1 until one is found, and onEvent compares publisher
     * channels against it.
     */
    private boolean readOnly = false;
    private long symbolId = -1;

    /**
     * Views that refreshValues rewrites. Fill methods either look them up in the fixed layout or
     * keep the value view returned by addInfoLine; any left null are skipped.
     */
    private TextView profitView = null;
    private TextView priceOpenView = null;
    private TextView volumeView = null;
    private TextView priceCloseView = null;
    private ImageView indicatorView = null;
    private TextView percentageView = null;
    private TextView orderPriceOpenView = null;

    private Drawable growthIcon = null;
    private Drawable fallingIcon = null;

    /**
     * Widest info line measured so far, in px, and -1 before the first. addInfoLineColored raises
     * it and adjustColumnWidths compares against it; no code here resets it, so it carries over
     * between show calls on one instance.
     */
    private int maxLineWidth = -1;

    /**
     * Formats the change percentage with two decimals; the constructor sets it only after
     * inflation succeeds.
     */
    private DecimalFormat formatter;

    // action handlers
    PositionOrderHandler closeHandler;
    /**
     * Package-private and assigned from outside; each must be set before its button is clicked,
     * because onClick calls it directly.
     */
    CloseByHandler closeByHandler;
    PositionEditHandler modifyHandler;
    PositionCopyHandler copyHandler;
    OrderDeleteHandler deleteHandler;
    PendingOrderHandler orderModifyHandler;

    /**
     * Builds the window from the details layout. If inflation returns null the constructor stops
     * early, leaving the window without content, formatter or icons.
     */
    public TradeDetailsPopup(Context context) {
        super(context);
        this.context = context;

        View mMenuView = View.inflate(context, R.layout.fragment_trade_details, null);
        if (mMenuView == null)
            return;

        // The default-locale symbols with '.' forced as the decimal separator, so percentages read
        // like 1.25 in every locale.
        DecimalFormatSymbols decimalFormatSymbols=DecimalFormatSymbols.getInstance();
        decimalFormatSymbols.setDecimalSeparator('.');
        formatter = new DecimalFormat("0.00", decimalFormatSymbols);

        setContentView(mMenuView);
        // Touch events pass through onTouch first, which dismisses the popup on outside touches;
        // focusable plus outside-touchable lets those events reach it.
        setTouchInterceptor(this);
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.Animations_PopDownMenu_Center);
        // Starts with the bottom mark; showAsDropDown may switch to the top mark.
        setMarkMode(0);
        setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(1);
        setWidth(1);
        // onDismiss ends the publisher subscription opened by showAsDropDown.
        setOnDismissListener(this);

        final Resources resources = context.getResources();
        if (resources != null) {
            // Rounded background: 4 dp corners for the card, with a 10 dp radius and 10 dp padding
            // passed for its button areas.
            final float backgroundCornerRadius = DeviceUtils.dpToPx(4);
            final float buttonCornerRadius = DeviceUtils.dpToPx(10);
            final float buttonPadding = DeviceUtils.dpToPx(10);
            setBackgroundDrawable(
                new RoundedBackgroundDrawable(resources,
                    0, backgroundCornerRadius,
                    buttonCornerRadius, buttonPadding));
            // From here on, the resource colors replace the static defaults for every instance.
            growthColor = resources.getColor(R.color.value_growth);
            fallingColor = resources.getColor(R.color.value_falling);
            blueColor = resources.getColor(R.color.trade_blue);
            redColor = resources.getColor(R.color.trade_red);
        }

        // The trend icons are tinted with the same growth and falling colors that the percentage
        // text uses.
        MenuIconProvider provider = new MenuIconProvider(mMenuView.getContext());
        growthIcon = provider.getTintedDrawable(R.drawable.ic_growth, R.color.value_growth);
        fallingIcon = provider.getTintedDrawable(R.drawable.ic_falling, R.color.value_falling);
    }

    /**
     * Adds a line in the theme's default text color; addInfoLineColored holds the rules for the
     * returned view and the width.
     */
    private TextView addInfoLine(ViewGroup target, LayoutInflater inflater,
                                 String caption, CharSequence value) {
        return addInfoLineColored(target, inflater, caption, value,
                                  ContextCompat.getColor(context, R.color.text));
    }

    /**
     * Inflates one caption/value line into target and returns its value view, so callers can keep
     * it for later refreshes. Returns null and adds nothing when any argument is null.
     */
    private TextView addInfoLineColored(ViewGroup target, LayoutInflater inflater,
                                        String caption, CharSequence value, int valueColor) {
        if (target == null || inflater == null || caption == null || value == null)
            return null;

        View record = inflater.inflate(R.layout.record_trade_info_line, target, false);

        TextView titleView = record.findViewById(R.id.title);
        if (titleView != null)
            titleView.setText(caption);
        // measureTextWidth returns -1 for a missing view, which only shrinks the total by one.
        int titleWidth = measureTextWidth(titleView, caption);

        TextView valueView = record.findViewById(R.id.value);
        if (valueView != null) {
            valueView.setTextColor(valueColor);

            // An empty value hides the value text, but the line and its caption are still added.
            if (TextUtils.isEmpty(value)) {
                valueView.setVisibility(View.GONE);
            } else {
                valueView.setVisibility(View.VISIBLE);
                valueView.setText(value);
            }
        }

        // Line width is caption plus gap plus value. Example at density 2.0: a 60 px caption, a 16
        // px gap and a 90 px value give 166 px.
        int itemWidth = titleWidth + spacing +
                        measureTextWidth(valueView, value.toString());
        // Only a line wider than any seen before resizes the panel, so the panel ends as wide as
        // its widest line. The new LinearLayout params replace the panel's previous params,
        // including any weight.
        if (maxLineWidth < itemWidth) {
            maxLineWidth = itemWidth;
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            target.setLayoutParams(params);
        }

        target.addView(record);

        return valueView;
    }

    /**
     * Routes a button's clicks to onClick; missing content or a missing button is ignored.
     */
    private void setClickListenerById(int buttonId) {
        View mainView = getContentView();
        if (mainView == null)
            return;

        View button = mainView.findViewById(buttonId);
        if (button == null)
            return;

        button.setOnClickListener(this);
    }

    /**
     * Rebuilds both mark drawables. The bottom mark uses the blue bar color for editable items and
     * white when read-only; the top mark is always white.
     */
    private void updateMarkBackgrounds(final Resources resources) {
        if (resources == null)
            return;

        View mainView = getContentView();
        if (mainView == null)
            return;

        final int blueMarkColor = resources.getColor(R.color.dialog_blue_bar);
        final int whiteColor = resources.getColor(android.R.color.white);

        View mark = mainView.findViewById(R.id.bottom_mark);
        if (mark != null) {
            if (readOnly)
                mark.setBackgroundDrawable(new MarkDrawable(Gravity.BOTTOM, whiteColor, whiteColor));
            else
                mark.setBackgroundDrawable(new MarkDrawable(Gravity.BOTTOM, blueMarkColor, blueMarkColor));
        }

        mark = mainView.findViewById(R.id.top_mark);
        if (mark != null)
            mark.setBackgroundDrawable(new MarkDrawable(Gravity.TOP, whiteColor, whiteColor));
    }

    /**
     * Returns the em dash when the value normalized to the given digits is zero, for example a
     * stop loss of 0.0. Otherwise the unnormalized price is passed to the number formatter with
     * the same digits.
     */
    private String formatPrice(double price, int digits) {
        double val = PriceMath.normalize(price, digits);
        if (val == 0.0D)
            return dashText;
        else
            return PeriodFormatter.formatNumber(price, digits, 0);
    }

    // mode 1 shows the top mark, any other value shows the bottom mark
    private void setMarkMode(int mode) {
        // Each mark is toggled only if it is found in the layout.
        View mainView = getContentView();
        View mark = (mainView == null) ? null : mainView.findViewById(R.id.bottom_mark);
        View topMark = (mainView == null) ? null : mainView.findViewById(R.id.top_mark);
        if (mode != 1) {
            if (topMark != null)
                topMark.setVisibility(View.GONE);
            if (mark != null)
                mark.setVisibility(View.VISIBLE);
            return;
        }
        if (topMark != null)
            topMark.setVisibility(View.VISIBLE);
        if (mark != null)
            mark.setVisibility(View.GONE);
    }

    /**
     * Builds the card for a deal: type, time and price or commission lines on the left; deal,
     * order, volume, TP, swap and external ID on the right. In read-only mode the SL and TP lines
     * are dropped, and the type, volume and ID lines appear only for actions up to 1.
     */
    private void fillDealInfo() {
        // peekInstance may return null; the symbol description is then left as it was.
        TerminalSymbols symbols = Terminal.peekInstance();

        View mainView = getContentView();
        Resources resources = context.getResources();
        ViewGroup leftPanel = (mainView == null) ? null : (ViewGroup) mainView.findViewById(R.id.info_left);
        ViewGroup rightPanel = (mainView == null) ? null : (ViewGroup) mainView.findViewById(R.id.info_right);

        // The panels are looked up before this check, but nothing is changed unless the content,
        // the deal and the resources all exist.
        if (mainView == null || this.tradeDeal == null || resources == null)
            return;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (leftPanel != null) {
            // Old lines are removed first because the same popup can be refilled for another item.
            leftPanel.removeAllViews();

            // Action 1 uses the red trade color and any other action the blue one.
            int typeColor = (this.tradeDeal.action == 1) ? TradeDetailsPopup.redColor
                                                         : TradeDetailsPopup.blueColor;
            if (readOnly) {
                // Read-only deals with an action up to 1 show the upper-cased action, a comma and
                // the entry together; higher actions get no type line.
                if (this.tradeDeal.action <= 1) {
                    String caption = this.tradeDeal.getAction().toUpperCase() + ", " + this.tradeDeal.getEntry();
                    addInfoLineColored(leftPanel, inflater, resources.getString(R.string.type), caption,
                                       typeColor);
                }
            } else {
                addInfoLineColored(leftPanel, inflater, resources.getString(R.string.type),
                                   this.tradeDeal.getAction().toUpperCase(), typeColor);
            }

            if (!this.tradeDeal.isAsset) {
                if (!readOnly)
                    addInfoLine(leftPanel, inflater, resources.getString(R.string.sl_trade),
                                formatPrice(this.tradeDeal.sl, this.tradeDeal.digits));
            }

            addInfoLine(leftPanel, inflater, resources.getString(R.string.time),
                        PeriodFormatter.formatTime(this.tradeDeal.date));

            // For assets a price line replaces the commission lines; its value view is kept in
            // priceOpenView.
            if (this.tradeDeal.isAsset) {
                this.priceOpenView = addInfoLine(leftPanel, inflater, resources.getString(R.string.price_trade),
                                                 PeriodFormatter.formatNumber(this.tradeDeal.priceOpen, this.tradeDeal.digits, 0));
            } else {
                addInfoLine(leftPanel, inflater, resources.getString(R.string.commission_trade),
                            formatPrice(this.tradeDeal.commission, this.tradeDeal.digits));

                // The fee line appears only for a non-zero fee.
                if (this.tradeDeal.commissionFee != 0.0D)
                    addInfoLine(leftPanel, inflater, resources.getString(R.string.commission_fee),
                                formatPrice(this.tradeDeal.commissionFee, this.tradeDeal.digits));
            }

            if (readOnly) {
                if (this.tradeDeal.action <= 1 && !this.tradeDeal.isAsset) {
                    this.priceOpenView =
                            addInfoLine(leftPanel, inflater, resources.getString(R.string.price_trade),
                                        PeriodFormatter.formatNumber(this.tradeDeal.priceOpen, this.tradeDeal.digits, 0));
                }
            }
        }

        if (rightPanel != null) {
            rightPanel.removeAllViews();

            // Deal and order numbers of 0 are left out.
            if (this.tradeDeal.deal != 0)
                addInfoLine(rightPanel, inflater, resources.getString(R.string.deal), String.valueOf(this.tradeDeal.deal));
            if (this.tradeDeal.order != 0)
                addInfoLine(rightPanel, inflater, resources.getString(R.string.order), String.valueOf(this.tradeDeal.order));

            if (!readOnly || (this.tradeDeal.action <= 1)) {
                addInfoLine(rightPanel, inflater,
                            resources.getString(R.string.volume_trade),
                            PeriodFormatter.formatVolume(this.tradeDeal.volume, true));
            }

            if (!this.tradeDeal.isAsset) {
                if (!readOnly)
                    addInfoLine(rightPanel, inflater, resources.getString(R.string.tp_trade),
                                formatPrice(this.tradeDeal.tp, this.tradeDeal.digits));

                // Swap is formatted with digitsCurrency, while the SL and TP lines use digits.
                addInfoLine(rightPanel, inflater, resources.getString(R.string.swap_trade),
                            formatPrice(this.tradeDeal.swap, this.tradeDeal.digitsCurrency));
            }

            if (!readOnly || (this.tradeDeal.action <= 1))
                if (!TextUtils.isEmpty(this.tradeDeal.externalId))
                    addInfoLine(rightPanel, inflater, "ID", this.tradeDeal.externalId);
        }

        // The header falls back to the upper-cased action when the deal's symbol is empty.
        TextView symbol = (TextView) mainView.findViewById(R.id.symbol);
        if (symbol != null) {
            if (!TextUtils.isEmpty(this.tradeDeal.symbol))
                symbol.setText(this.tradeDeal.symbol);
            else
                symbol.setText(this.tradeDeal.getAction().toUpperCase());
        }

        TextView secDetails = (TextView) mainView.findViewById(R.id.symbol_description);
        // Looks up symbol info by name. On a match the description is shown and its id becomes
        // symbolId for onEvent; otherwise the description is cleared and symbolId keeps its
        // earlier value.
        if (secDetails != null && symbols != null) {
            SymbolInfo symInfo = symbols.symbolsInfo(this.tradeDeal.symbol);
            if (symInfo != null) {
                secDetails.setText(symInfo.description);
                this.symbolId = symInfo.id;
            } else {
                secDetails.setText(null);
            }
        }

        TextView commentView = (TextView) mainView.findViewById(R.id.comment);
        View commentRow = mainView.findViewById(R.id.comment_row);
        // The comment row is hidden for an empty comment, and shown with the text only when both
        // the row and its text view exist.
        if (TextUtils.isEmpty(this.tradeDeal.comment) && commentRow != null) {
            commentRow.setVisibility(View.GONE);
        } else {
            if (commentView != null && commentRow != null) {
                commentView.setText(this.tradeDeal.comment);
                commentRow.setVisibility(View.VISIBLE);
            }
        }

        // The refresh targets are rebound to the header views here, replacing any value views kept
        // from the info lines above.
        this.profitView = (TextView) mainView.findViewById(R.id.profit);
        this.priceOpenView = (TextView) mainView.findViewById(R.id.price_open);
        this.priceCloseView = (TextView) mainView.findViewById(R.id.price_close);
        this.indicatorView = (ImageView) mainView.findViewById(R.id.indicator);
        this.percentageView = (TextView) mainView.findViewById(R.id.percentage);
        // Zero profit hides the profit text. refreshValues has no deal branch, so this setting
        // stands.
        if (this.tradeDeal.profit == 0.0D)
            this.profitView.setVisibility(View.GONE);
        else {
            this.profitView.setVisibility(View.VISIBLE);
            this.profitView.setText(PeriodFormatter.formatProfit(this.tradeDeal.profit, this.tradeDeal.digitsCurrency));
        }

        // Listeners are attached here; for deals the buttons are hidden below, and onClick acts
        // only when a position or an order is shown.
        setClickListenerById(R.id.button_close);
        setClickListenerById(R.id.button_close_by);
        setClickListenerById(R.id.button_modify);
        setClickListenerById(R.id.button_copy);

        // Read-only deals swap the position block for the order block, which is visible only for
        // actions up to 1 and filled with the deal's volume and price.
        if (readOnly) {
            setViewVisibility(R.id.position_info, View.GONE);

            this.orderPriceOpenView = (TextView) mainView.findViewById(R.id.order_price_open);
            this.volumeView = (TextView) mainView.findViewById(R.id.order_volume);

            int visibility = (this.tradeDeal.action <= 1) ? View.VISIBLE
                                                          : View.GONE;
            setViewVisibility(R.id.order_info, visibility);

            if (this.volumeView != null)
                this.volumeView.setText(PeriodFormatter.formatVolume(this.tradeDeal.volume, true));

            if (this.orderPriceOpenView != null) {
                this.orderPriceOpenView.setText(
                        PeriodFormatter.formatNumber(this.tradeDeal.priceOpen, this.tradeDeal.digits, 0));
            }
        }

        // Deals get no actions: the sequence ends with the action panel and every action button
        // gone.
        setViewVisibility(R.id.button_copy, View.VISIBLE);
        setViewVisibility(R.id.button_order_modify, View.GONE);
        setViewVisibility(R.id.button_delete_order, View.GONE);
        setViewVisibility(R.id.action_panel, View.GONE);
        setViewVisibility(R.id.button_copy, View.GONE);
        setViewVisibility(R.id.button_close, View.GONE);
        setViewVisibility(R.id.button_close_by, View.GONE);
        setViewVisibility(R.id.button_modify, View.GONE);

        // With no position, history or order set, this only checks that the terminal exists.
        refreshValues();

        // measure(0, 0) uses unspecified specs so the children report their natural widths, which
        // adjustColumnWidths sums for the action buttons.
        updateMarkBackgrounds(resources);
        mainView.measure(0, 0);
        adjustColumnWidths((ViewGroup) mainView.findViewById(R.id.action_panel),
                           leftPanel, rightPanel);
    }

    /**
     * Builds the card for a closed position, which is always read-only, so it has no SL, TP or
     * buttons. The left column holds type, open time, volume and commission; the right holds ID,
     * close time and swap.
     */
    private void fillHistoryInfo() {
        TerminalSymbols symbols = Terminal.peekInstance();

        View mainView = getContentView();
        Resources resources = context.getResources();
        ViewGroup leftPanel =
                (mainView == null) ? null : (ViewGroup) mainView.findViewById(R.id.info_left);
        ViewGroup rightPanel =
                (mainView == null) ? null : (ViewGroup) mainView.findViewById(R.id.info_right);

        if (mainView == null || this.historyPosition == null || resources == null)
            return;

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (leftPanel != null) {
            leftPanel.removeAllViews();

            // Type 1 is red, type 0 is blue, and any other type keeps the default text color.
            int typeColor = ContextCompat.getColor(context, R.color.text);
            if (this.historyPosition.type == 1) {
                typeColor = TradeDetailsPopup.redColor;
            } else if (this.historyPosition.type == 0) {
                typeColor = TradeDetailsPopup.blueColor;
            }

            addInfoLineColored(leftPanel, inflater, resources.getString(R.string.type),
                               this.historyPosition.getType().toUpperCase(),
                               typeColor);
            addInfoLine(leftPanel, inflater, resources.getString(R.string.time),
                        PeriodFormatter.formatTime(this.historyPosition.openTime));

            // The volume line is skipped when both volumes are 0. Equal volumes show once;
            // otherwise the close volume comes first, then a slash, then the open volume, e.g.
            // close 50 and open 100 give the formatted 50, "/", then the formatted 100.
            if (this.historyPosition.openVolume != 0L || this.historyPosition.closeVolume != 0L) {
                String volume = (this.historyPosition.openVolume == this.historyPosition.closeVolume) ?
                             PeriodFormatter.formatVolume(this.historyPosition.openVolume, true) :
                             PeriodFormatter.formatVolume(this.historyPosition.closeVolume, true) + "/" +
                             PeriodFormatter.formatVolume(this.historyPosition.openVolume, true);
                addInfoLine(leftPanel, inflater, resources.getString(R.string.volume_trade), volume);
            }

            addInfoLine(leftPanel, inflater, resources.getString(R.string.commission_trade),
                        formatPrice(this.historyPosition.commission, this.historyPosition.digits));

            if (this.historyPosition.commission_fee != 0.0D) {
                addInfoLine(leftPanel, inflater, resources.getString(R.string.commission_fee),
                            formatPrice(this.historyPosition.commission_fee, this.historyPosition.digits));
            }
        }

        if (rightPanel != null) {
            rightPanel.removeAllViews();

            // ID and close time are added only when non-zero.
            if (this.historyPosition.id != 0L)
                addInfoLine(rightPanel, inflater, "ID", String.valueOf(this.historyPosition.id));
            if (this.historyPosition.closeTime != 0L)
                addInfoLine(rightPanel, inflater, resources.getString(R.string.time),
                            PeriodFormatter.formatTime(this.historyPosition.closeTime));

            // Swap comes from the storage field and is formatted with digitsCurrency.
            addInfoLine(rightPanel, inflater, resources.getString(R.string.swap_trade),
                        formatPrice(this.historyPosition.storage, this.historyPosition.digitsCurrency));
        }

        TextView symbol = (TextView) mainView.findViewById(R.id.symbol);
        if (symbol != null) {
            if (!TextUtils.isEmpty(this.historyPosition.symbol))
                symbol.setText(this.historyPosition.symbol);
            else
                symbol.setText(this.historyPosition.getType().toUpperCase());
        }

        TextView secDetails = (TextView) mainView.findViewById(R.id.symbol_description);
        if (secDetails != null && symbols != null) {
            SymbolInfo symInfo = symbols.symbolsInfo(this.historyPosition.symbol);
            if (symInfo != null) {
                secDetails.setText(symInfo.description);
                this.symbolId = symInfo.id;
            } else {
                secDetails.setText(null);
            }
        }

        TextView commentView = (TextView) mainView.findViewById(R.id.comment);
        View commentRow = mainView.findViewById(R.id.comment_row);
        if (TextUtils.isEmpty(this.historyPosition.comment) && commentRow != null) {
            commentRow.setVisibility(View.GONE);
        } else {
            if (commentView != null && commentRow != null) {
                commentView.setText(this.historyPosition.comment);
                commentRow.setVisibility(View.VISIBLE);
            }
        }

        this.profitView = (TextView) mainView.findViewById(R.id.profit);
        this.priceOpenView = (TextView) mainView.findViewById(R.id.price_open);
        this.priceCloseView = (TextView) mainView.findViewById(R.id.price_close);
        this.indicatorView = (ImageView) mainView.findViewById(R.id.indicator);
        this.percentageView = (TextView) mainView.findViewById(R.id.percentage);
        // Zero profit hides the text; refreshValues later rewrites its text and color for history,
        // but not its visibility.
        if (this.historyPosition.profit == 0.0D)
            this.profitView.setVisibility(View.GONE);
        else {
            this.profitView.setVisibility(View.VISIBLE);
            this.profitView.setText(
                    PeriodFormatter.formatProfit(this.historyPosition.profit, this.historyPosition.digitsCurrency));
        }

        setClickListenerById(R.id.button_close);
        setClickListenerById(R.id.button_close_by);
        setClickListenerById(R.id.button_modify);
        setClickListenerById(R.id.button_copy);

        // The position block with prices and change shows for types up to 1. The order block stays
        // hidden, though its volume and price views are still filled with the open volume and
        // close price.
        setViewVisibility(R.id.position_info, (this.historyPosition.type <= 1) ? View.VISIBLE
                                                                               : View.GONE);
        setViewVisibility(R.id.order_info, View.GONE);

        this.orderPriceOpenView = (TextView) mainView.findViewById(R.id.order_price_open);
        this.volumeView = (TextView) mainView.findViewById(R.id.order_volume);
        if (this.volumeView != null)
            this.volumeView.setText(PeriodFormatter.formatVolume(this.historyPosition.openVolume, true));

        if (this.orderPriceOpenView != null) {
            this.orderPriceOpenView.setText(
                    PeriodFormatter.formatNumber(this.historyPosition.closePrice, this.historyPosition.digits, 0));
        }

        // History has no actions: the panel and all buttons end hidden.
        setViewVisibility(R.id.button_copy, View.VISIBLE);
        setViewVisibility(R.id.button_order_modify, View.GONE);
        setViewVisibility(R.id.button_delete_order, View.GONE);
        setViewVisibility(R.id.action_panel, View.GONE);
        setViewVisibility(R.id.button_copy, View.GONE);
        setViewVisibility(R.id.button_close, View.GONE);
        setViewVisibility(R.id.button_close_by, View.GONE);
        setViewVisibility(R.id.button_modify, View.GONE);

        // Writes profit, open and close prices and the change indicator from the history fields.
        refreshValues();

        updateMarkBackgrounds(resources);
        mainView.measure(0, 0);
        adjustColumnWidths((ViewGroup) mainView.findViewById(R.id.action_panel),
                           leftPanel, rightPanel);
    }

    /**
     * Builds the card for a pending order. The left column holds type, setup time, external ID or
     * a dash and, for types 6 and 7, the trigger price; the right holds order number, SL, TP, the
     * current price when editable, and expiration.
     */
    private void fillOrderInfo() {
        // The terminal serves both for symbol info and for the trade permission check below.
        Terminal symbols = Terminal.peekInstance();

        View mainView = getContentView();
        Resources resources = this.context.getResources();
        ViewGroup leftPanel = (mainView == null) ? null :
                (ViewGroup) mainView.findViewById(R.id.info_left);
        ViewGroup rightPanel = (mainView == null) ? null :
                (ViewGroup) mainView.findViewById(R.id.info_right);

        if (mainView == null || this.tradeOrder == null || resources == null)
            return;

        // Cleared first so that in read-only mode, where no price line is added, refreshValues
        // does not write into a view left from an earlier item.
        this.orderPriceOpenView = null;

        LayoutInflater inflater =
                (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (leftPanel != null) {
            leftPanel.removeAllViews();

            // Types 0, 2, 4 and 6 are blue; every other type is red.
            int typeColor = TradeDetailsPopup.redColor;
            if (this.tradeOrder.type == 0 ||
                this.tradeOrder.type == 2 ||
                this.tradeOrder.type == 4 ||
                this.tradeOrder.type == 6)
                typeColor = TradeDetailsPopup.blueColor;

            addInfoLineColored(leftPanel, inflater, resources.getString(R.string.type),
                               this.tradeOrder.getType().toUpperCase(),
                               typeColor);
            addInfoLine(leftPanel, inflater, resources.getString(R.string.time),
                        PeriodFormatter.formatTime(this.tradeOrder.dateSetup));

            if (!TextUtils.isEmpty(this.tradeOrder.externalId))
                addInfoLine(leftPanel, inflater, "ID", this.tradeOrder.externalId);
            else {
                addInfoLine(leftPanel, inflater, "ID", dashText);
            }

            if (this.tradeOrder.type == 6 || this.tradeOrder.type == 7)
                addInfoLine(leftPanel, inflater, resources.getString(R.string.trigger_price),
                            formatPrice(this.tradeOrder.priceTrigger, this.tradeOrder.digits));
        }

        if (rightPanel != null) {
            rightPanel.removeAllViews();

            if (this.tradeOrder.order != 0)
                addInfoLine(rightPanel, inflater, resources.getString(R.string.order),
                            String.valueOf(this.tradeOrder.order));

            addInfoLine(rightPanel, inflater, resources.getString(R.string.sl_trade),
                        formatPrice(this.tradeOrder.sl, this.tradeOrder.digits));
            addInfoLine(rightPanel, inflater, resources.getString(R.string.tp_trade),
                        formatPrice(this.tradeOrder.tp, this.tradeOrder.digits));

            // Editable orders keep this line's value view in orderPriceOpenView, so that
            // refreshValues can rewrite it with priceCurrent.
            if (!readOnly) {
                this.orderPriceOpenView =
                        addInfoLine(rightPanel, inflater, resources.getString(R.string.price_trade),
                                    formatPrice(this.tradeOrder.priceCurrent, this.tradeOrder.digits));
            }

            // Expiration appears for any non-zero expiration type, with its text built by the
            // order itself.
            if (this.tradeOrder.expirationType != 0) {
                addInfoLine(rightPanel, inflater, resources.getString(R.string.expiration),
                        this.tradeOrder.getExpiration(this.context));
            }
        }

        TextView symbol = (TextView) mainView.findViewById(R.id.symbol);
        if (symbol != null)
            symbol.setText(this.tradeOrder.symbol);

        TextView secDetails = (TextView) mainView.findViewById(R.id.symbol_description);
        if (secDetails != null && symbols != null) {
            SymbolInfo symInfo = symbols.symbolsInfo(this.tradeOrder.symbol);
            if (symInfo != null) {
                secDetails.setText(symInfo.description);
                this.symbolId = symInfo.id;
            } else {
                secDetails.setText(null);
            }
        }

        TextView commentView = (TextView) mainView.findViewById(R.id.comment);
        View commentRow = mainView.findViewById(R.id.comment_row);
        if (TextUtils.isEmpty(this.tradeOrder.comment) && commentRow != null) {
            commentRow.setVisibility(View.GONE);
        } else {
            if (commentView != null && commentRow != null) {
                commentView.setText(this.tradeOrder.comment);
                commentRow.setVisibility(View.VISIBLE);
            }
        }

        this.profitView = (TextView) mainView.findViewById(R.id.profit);
        // For orders, priceOpenView and volumeView point into the order block, where refreshValues
        // shows the order price or "market" and the volume range.
        this.priceOpenView = (TextView) mainView.findViewById(R.id.order_price_open);
        this.volumeView = (TextView) mainView.findViewById(R.id.order_volume);

        setClickListenerById(R.id.button_delete_order);
        setClickListenerById(R.id.button_order_modify);

        // Only the order block and the order buttons can appear; the position buttons are hidden.
        setViewVisibility(R.id.position_info, View.GONE);
        setViewVisibility(R.id.order_info, View.VISIBLE);
        setViewVisibility(R.id.button_copy, View.GONE);
        setViewVisibility(R.id.button_modify, View.GONE);
        setViewVisibility(R.id.button_close, View.GONE);
        setViewVisibility(R.id.button_close_by, View.GONE);
        // The action panel is shown whenever the card is editable. The delete button also needs
        // trading allowed, and the modify button additionally needs the order's canModify flag.
        setViewVisibility(R.id.action_panel, readOnly ? View.GONE :
                                                        View.VISIBLE);

        boolean tradeAllowed = (symbols != null && symbols.tradeAllowed());
        setViewVisibility(R.id.button_delete_order, (tradeAllowed && !readOnly) ? View.VISIBLE
                                                                                : View.GONE);
        setViewVisibility(R.id.button_order_modify, (tradeAllowed && !readOnly && this.tradeOrder.canModify) ? View.VISIBLE
                                                                                                             : View.GONE);
        refreshValues();

        updateMarkBackgrounds(resources);
        // Measures at natural size, then widens the columns to half the visible button row if that
        // exceeds the widest info line.
        mainView.measure(0, 0);
        adjustColumnWidths((ViewGroup) mainView.findViewById(R.id.action_panel),
                           leftPanel, rightPanel);
    }

    /**
     * Builds the card for an open position. The left column holds type, SL, open time, price for
     * assets or read-only cases, and external ID; the right holds volume, TP, swap and ticket. The
     * buttons depend on trade permission, read-only mode and the position's canTrade, canModify
     * and close-by checks.
     */
    private void fillPositionInfo() {
        Terminal symbols = Terminal.peekInstance();

        View mainView = getContentView();
        Resources resources = context.getResources();
        ViewGroup leftPanel = (mainView == null) ? null :
            (ViewGroup) mainView.findViewById(R.id.info_left);
        ViewGroup rightPanel = (mainView == null) ? null :
            (ViewGroup) mainView.findViewById(R.id.info_right);

        if (mainView == null || this.tradePosition == null || resources == null)
            return;

        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (leftPanel != null) {
            leftPanel.removeAllViews();

            // Action 1 is red; anything else is blue.
            int typeColor = (this.tradePosition.action == 1) ? TradeDetailsPopup.redColor
                                                             : TradeDetailsPopup.blueColor;
            addInfoLineColored(leftPanel, inflater, resources.getString(R.string.type),
                                this.tradePosition.getAction().toUpperCase(), typeColor);

            if (!this.tradePosition.isAsset) {
                if (!readOnly)
                    addInfoLine(leftPanel, inflater, resources.getString(R.string.sl_trade),
                                formatPrice(this.tradePosition.sl, this.tradePosition.digits));
            }

            addInfoLine(leftPanel, inflater, resources.getString(R.string.time),
                        PeriodFormatter.formatTime(this.tradePosition.date));

            // Assets always get a price line; non-assets get one only in read-only mode with an
            // action up to 1. Both pass 3 as the last formatter argument, where the other methods
            // pass 0.
            if (this.tradePosition.isAsset) {
                this.priceOpenView =
                        addInfoLine(leftPanel, inflater, resources.getString(R.string.price_trade),
                                    PeriodFormatter.formatNumber(this.tradePosition.priceOpen, this.tradePosition.digits, 3));
            }

            if (readOnly) {
                if (this.tradePosition.action <= 1 && !this.tradePosition.isAsset) {
                    this.priceOpenView =
                            addInfoLine(leftPanel, inflater, resources.getString(R.string.price_trade),
                                        PeriodFormatter.formatNumber(this.tradePosition.priceOpen, this.tradePosition.digits, 3));
                }
            }

            if (!TextUtils.isEmpty(this.tradePosition.externalId)) {
                addInfoLine(leftPanel, inflater, resources.getString(R.string.external_id_trade),
                        this.tradePosition.externalId);
            }
        }

        if (rightPanel != null) {
            rightPanel.removeAllViews();

            if (!readOnly || (this.tradePosition.action <= 1)) {
                addInfoLine(rightPanel, inflater,
                            resources.getString(R.string.volume_trade),
                            PeriodFormatter.formatVolume(this.tradePosition.volume, true));
            }

            if (!this.tradePosition.isAsset) {
                if (!readOnly)
                    addInfoLine(rightPanel, inflater, resources.getString(R.string.tp_trade),
                                formatPrice(this.tradePosition.tp, this.tradePosition.digits));

                addInfoLine(rightPanel, inflater, resources.getString(R.string.swap_trade),
                            formatPrice(this.tradePosition.swap, this.tradePosition.digitsCurrency));
            }

            // The ticket line follows the same visibility rule as volume, and a zero id shows the
            // dash.
            if (!readOnly || (this.tradePosition.action <= 1)) {
                if (this.tradePosition.id != 0L) {
                    addInfoLine(rightPanel, inflater,
                            resources.getString(R.string.ticket), String.valueOf(this.tradePosition.id));
                } else {
                    addInfoLine(rightPanel, inflater,
                            resources.getString(R.string.ticket), dashText);
                }
            }
        }

        TextView symbol = (TextView) mainView.findViewById(R.id.symbol);
        if (symbol != null) {
            if (!TextUtils.isEmpty(this.tradePosition.symbol))
                symbol.setText(this.tradePosition.symbol);
            else
                symbol.setText(this.tradePosition.getAction().toUpperCase());
        }

        TextView secDetails = (TextView) mainView.findViewById(R.id.symbol_description);
        if (secDetails != null && symbols != null) {
            SymbolInfo symInfo = symbols.symbolsInfo(this.tradePosition.symbol);
            if (symInfo != null) {
                secDetails.setText(symInfo.description);
                this.symbolId = symInfo.id;
            } else {
                secDetails.setText(null);
            }
        }

        TextView commentView = (TextView) mainView.findViewById(R.id.comment);
        View commentRow = mainView.findViewById(R.id.comment_row);
        if (TextUtils.isEmpty(this.tradePosition.comment) && commentRow != null) {
            commentRow.setVisibility(View.GONE);
        } else {
            if (commentView != null && commentRow != null) {
                commentView.setText(this.tradePosition.comment);
                commentRow.setVisibility(View.VISIBLE);
            }
        }

        this.profitView = (TextView) mainView.findViewById(R.id.profit);
        this.priceOpenView = (TextView) mainView.findViewById(R.id.price_open);
        this.priceCloseView = (TextView) mainView.findViewById(R.id.price_close);
        this.indicatorView = (ImageView) mainView.findViewById(R.id.indicator);
        this.percentageView = (TextView) mainView.findViewById(R.id.percentage);

        // Zero profit makes the text invisible but keeps its space; refreshValues then sets the
        // visibility again from the asset and read-only rules.
        if (this.tradePosition.profit == 0.0D)
            this.profitView.setVisibility(View.INVISIBLE);
        else {
            this.profitView.setText(
                PeriodFormatter.formatProfit(this.tradePosition.profit, this.tradePosition.digitsCurrency));
        }

        setClickListenerById(R.id.button_close);
        setClickListenerById(R.id.button_close_by);
        setClickListenerById(R.id.button_modify);
        setClickListenerById(R.id.button_copy);

        // The price block is hidden for assets, whose price sits in the left column instead.
        setViewVisibility(R.id.position_info, (this.tradePosition.isAsset) ? View.GONE
                                                                            : View.VISIBLE);
        setViewVisibility(R.id.order_info, View.GONE);
        setViewVisibility(R.id.button_copy, View.VISIBLE);
        setViewVisibility(R.id.button_order_modify, View.GONE);
        setViewVisibility(R.id.button_delete_order, View.GONE);

        // tradeIsCloseByEnabled runs only after tradeAllowed is true, which also ensures symbols
        // is non-null.
        boolean tradeAllowed = (symbols != null && symbols.tradeAllowed());
        boolean closeByAllowed = tradeAllowed &&
                                 symbols.tradeIsCloseByEnabled(this.tradePosition.symbol, this.tradePosition.id);

        // Copy and close need trading allowed, editable mode and canTrade; close-by needs the
        // close-by check in place of tradeAllowed; modify needs canModify in place of canTrade.
        setViewVisibility(R.id.button_copy, (tradeAllowed && !readOnly && this.tradePosition.canTrade) ? View.VISIBLE
                                                                                                       : View.GONE);
        setViewVisibility(R.id.button_close, (tradeAllowed && !readOnly && this.tradePosition.canTrade) ? View.VISIBLE
                                                                                                         : View.GONE);
        setViewVisibility(R.id.button_close_by, (closeByAllowed && !readOnly && this.tradePosition.canTrade) ? View.VISIBLE
                                                                                                             : View.GONE);
        setViewVisibility(R.id.button_modify, (tradeAllowed && !readOnly && this.tradePosition.canModify) ? View.VISIBLE
                                                                                                           : View.GONE);
        // The whole panel also needs a non-asset position, so assets never show actions even when
        // buttons inside it are marked visible.
        setViewVisibility(R.id.action_panel, (tradeAllowed && !readOnly && !this.tradePosition.isAsset && this.tradePosition.canTrade) ?
            View.VISIBLE : View.GONE);

        // Passes the position to the terminal update, then writes profit, prices and the change
        // indicator.
        refreshValues();

        updateMarkBackgrounds(resources);
        mainView.measure(0, 0);
        adjustColumnWidths((ViewGroup) mainView.findViewById(R.id.action_panel),
            leftPanel, rightPanel);
    }

    /**
     * Sets visibility on a view found by id; missing content or a missing id is ignored.
     */
    private void setViewVisibility(int id, int visibility) {
        View mainView = getContentView();
        if (mainView == null)
            return;

        View view = mainView.findViewById(id);
        if (view != null)
            view.setVisibility(visibility);
    }

    /**
     * Returns the right edge of the tight text bounds (width plus left offset), so the leading
     * bearing is included; -1 for a null view or text.
     */
    private int measureTextWidth(TextView textView, String text) {
        if (textView == null || text == null)
            return -1;

        Paint textPaint = textView.getPaint();
        Rect textRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), textRect);
        return textRect.width() + textRect.left;
    }

    /**
     * Writes live values into whichever refresh views exist for the shown item. Returns at once
     * when the terminal instance is missing; a deal has no branch, so nothing changes for it.
     */
    private void refreshValues() {
        TerminalTrade terminal = Terminal.peekInstance();
        if (terminal == null)
            return;

        if (this.tradePosition != null) {
            // The position object is passed to the terminal's update call before any of its fields
            // are read here.
            terminal.tradePositionUpdate(this.tradePosition);

            if (this.profitView != null) {
                this.profitView.setText(PeriodFormatter.formatProfit(this.tradePosition.profit, this.tradePosition.digitsCurrency));
                // Negative profit is red; zero and positive profit are blue.
                if (this.tradePosition.profit < 0.0D) {
                    this.profitView.setTextColor(TradeDetailsPopup.redColor);
                } else {
                    this.profitView.setTextColor(TradeDetailsPopup.blueColor);
                }

                // Profit shows only for non-assets that are editable or have an action above 1.
                if (!this.tradePosition.isAsset && (!readOnly || (this.tradePosition.action > 1))) {
                    this.profitView.setVisibility(View.VISIBLE);
                } else {
                    this.profitView.setVisibility(View.GONE);
                }
            }

            if (this.priceOpenView != null) {
                this.priceOpenView.setText(
                        PeriodFormatter.formatNumber(this.tradePosition.priceOpen, this.tradePosition.digits, 3));
            }

            if (this.priceCloseView != null) {
                this.priceCloseView.setText(
                        PeriodFormatter.formatNumber(this.tradePosition.priceClose, this.tradePosition.digits, 0));
            }

            // Change percent is (close / open - 1) × 100; open 1.2000 and close 1.2150 give 1.25.
            // When both prices are 0 the result is NaN, which hides the indicator. Assets get no
            // indicator.
            double percentage = (this.tradePosition.priceClose / this.tradePosition.priceOpen - 1.0D) * 100.0D;
            updateChangeIndicator(!this.tradePosition.isAsset, percentage);
        }

        if (this.historyPosition != null) {
            if (this.profitView != null) {
                this.profitView.setText(PeriodFormatter.formatProfit(this.historyPosition.profit, this.historyPosition.digitsCurrency));
                if (this.historyPosition.profit < 0.0D) {
                    this.profitView.setTextColor(TradeDetailsPopup.redColor);
                } else {
                    this.profitView.setTextColor(TradeDetailsPopup.blueColor);
                }
            }

            if (this.priceOpenView != null) {
                this.priceOpenView.setText(
                        PeriodFormatter.formatNumber(this.historyPosition.openPrice, this.historyPosition.digits, 0));
            }

            if (this.priceCloseView != null) {
                this.priceCloseView.setText(
                        PeriodFormatter.formatNumber(this.historyPosition.closePrice, this.historyPosition.digits, 0));
            }

            double percentage = (this.historyPosition.closePrice / this.historyPosition.openPrice - 1.0D) * 100.0D;
            // History always asks for the indicator; only a zero or NaN change hides it.
            updateChangeIndicator(true, percentage);
        }

        if (this.tradeOrder != null) {
            // The order is passed to the terminal's update call before its fields are read.
            terminal.tradeOrderUpdate(this.tradeOrder);

            if (this.profitView != null) {
                // For orders the profit slot shows the order state text.
                this.profitView.setText(this.tradeOrder.getState());
            }

            if (this.priceOpenView != null) {
                // A non-positive open price shows the word market instead of a number.
                if (this.tradeOrder.priceOpen > 0.0D) {
                    this.priceOpenView.setText(
                            PeriodFormatter.formatNumber(this.tradeOrder.priceOpen, this.tradeOrder.digits, 0));
                } else {
                    this.priceOpenView.setText("market");
                }
            }

            if (this.volumeView != null) {
                // The initial and current volumes are combined into one range text.
                this.volumeView.setText(
                        PeriodFormatter.formatVolumeRange(this.tradeOrder.volumeInitial, this.tradeOrder.volumeCurrent));
            }

            if (this.orderPriceOpenView != null) {
                this.orderPriceOpenView.setText(
                        PeriodFormatter.formatNumber(this.tradeOrder.priceCurrent, this.tradeOrder.digits, 0));
            }
        }
    }

    /**
     * Shows the trend icon and a signed two-decimal percentage, or hides the icon and clears the
     * text. Does nothing if either view is missing.
     */
    private void updateChangeIndicator(boolean visible, double percentage) {
        if (this.percentageView == null || this.indicatorView == null)
            return;

        // zero and NaN changes show no indicator
        if (!visible || !(percentage > 0.0D || percentage < 0.0D)) {
            // INVISIBLE keeps the icon's space, so the row does not shift when the indicator comes
            // and goes.
            this.indicatorView.setVisibility(View.INVISIBLE);
            this.percentageView.setText(null);
            return;
        }

        this.indicatorView.setVisibility(View.VISIBLE);
        if (percentage > 0.0D) {
            this.indicatorView.setImageDrawable(this.growthIcon);
            this.percentageView.setTextColor(growthColor);
        } else {
            this.indicatorView.setImageDrawable(this.fallingIcon);
            this.percentageView.setTextColor(fallingColor);
        }

        // With pattern 0.00 and '.' as separator, 1.25 becomes "1.25%" and -3.5 becomes "-3.50%".
        this.percentageView.setText(this.formatter.format(percentage) + "%");
    }

    /**
     * Widens both info columns to half the width of the visible action buttons when that is more
     * than the widest info line. Any missing panel or center view stops it.
     */
    private void adjustColumnWidths(ViewGroup actionPanel,
                                    ViewGroup leftPanel, ViewGroup rightPanel) {
        View mainView = getContentView();
        if (mainView == null)
            return;

        if (actionPanel == null || leftPanel == null || rightPanel == null)
            return;

        View centerContent = mainView.findViewById(R.id.content_center);
        if (centerContent == null)
            return;

        int lineWidth = 0;
        // Each visible button adds its measured width plus one gap; the widths come from the
        // measure(0, 0) the fill methods do just before.
        for (int i = 0; i < actionPanel.getChildCount(); ++i) {
            View child = actionPanel.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE)
                lineWidth += child.getMeasuredWidth() + spacing;
        }

        // Half the row minus the center's horizontal padding. Example: three 100 px buttons with
        // 16 px gaps sum to 348; half is 174; with 16 px of padding on each side the column width
        // is 142.
        lineWidth = (lineWidth / 2) - centerContent.getPaddingRight() -
                    centerContent.getPaddingLeft();
        // If the widest info line, such as 166 px, already meets this width, the columns keep the
        // widths addInfoLineColored gave them.
        if (lineWidth <= maxLineWidth)
            return;

        LinearLayout.LayoutParams params =
            new LinearLayout.LayoutParams(lineWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both columns share one params object and so get the same width.
        leftPanel.setLayoutParams(params);
        rightPanel.setLayoutParams(params);
    }

    /**
     * Publisher callback while subscribed. The int channel is widened and compared with symbolId,
     * so only events for the shown symbol refresh, and read-only cards never refresh this way.
     */
    @Override
    public void onEvent(int channel, int data, Object object) {
        if (channel != this.symbolId || this.readOnly)
            return;

        refreshValues();
    }

    /**
     * Each show method clears the other three sources so that refreshValues and onClick see only
     * the new item, then fills the card. Call it before showAsDropDown so the content has been
     * measured.
     */
    public void showDeal(TradeDeal tradeDeal, boolean readOnly) {
        this.tradePosition = null;
        this.historyPosition = null;
        this.tradeDeal = tradeDeal;
        this.tradeOrder = null;
        this.readOnly = readOnly;
        fillDealInfo();
    }

    /**
     * Same reset pattern, for a pending order.
     */
    public void showOrder(TradeOrder tradeOrder, boolean readOnly) {
        this.tradePosition = null;
        this.historyPosition = null;
        this.tradeDeal = null;
        this.tradeOrder = tradeOrder;
        this.readOnly = readOnly;
        fillOrderInfo();
    }

    /**
     * History takes no read-only flag; it is always shown read-only.
     */
    public void showHistory(HistoryPosition historyPosition) {
        this.tradePosition = null;
        this.historyPosition = historyPosition;
        this.tradeDeal = null;
        this.tradeOrder = null;
        this.readOnly = true;
        fillHistoryInfo();
    }

    /**
     * Same reset pattern, for an open position.
     */
    public void showPosition(TradePosition tradePosition, boolean readOnly) {
        this.tradePosition = tradePosition;
        this.historyPosition = null;
        this.tradeDeal = null;
        this.tradeOrder = null;
        this.readOnly = readOnly;
        fillPositionInfo();
    }

    /**
     * Position buttons pass the symbol and position id to their handler; order buttons pass the
     * order number. The popup is dismissed after any click, including one on a view that no case
     * matches.
     */
    @Override
    public void onClick(View v) {
        if (this.tradePosition != null) {
            switch (v.getId()) {
                case R.id.button_close:
                    closeHandler.openPositionOrder(tradePosition.symbol, tradePosition.id);
                    break;
                case R.id.button_close_by:
                    closeByHandler.openCloseBy(tradePosition.symbol, tradePosition.id);
                    break;
                case R.id.button_copy:
                    copyHandler.openPositionCopy(tradePosition.symbol, tradePosition.id);
                    break;
                case R.id.button_modify:
                    modifyHandler.openPositionEdit(tradePosition.symbol, tradePosition.id);
                    break;
            }
        }
        if (this.tradeOrder != null) {
            switch (v.getId()) {
                case R.id.button_delete_order:
                    deleteHandler.deleteOrder(tradeOrder.order);
                    break;
                case R.id.button_order_modify:
                    orderModifyHandler.openOrder(tradeOrder.order);
                    break;
            }
        }
        dismiss();
    }

    /**
     * Ends the channel 19 subscription begun in showAsDropDown, so no refresh reaches a closed
     * popup.
     */
    @Override
    public void onDismiss() {
        Publisher.unsubscribe(19, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Action 4 is MotionEvent.ACTION_OUTSIDE, delivered because the window is
        // outside-touchable; it dismisses the popup and consumes the event. Other events return
        // false and the popup handles them normally.
        if (event.getAction() == 4) {
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Shows the popup below the anchor, or moves it up and switches to the top mark when the size
     * of the vertical offset exceeds the anchor's height. The content height comes from the last
     * fill's measure, so a show method must run first.
     */
    @Override
    public void showAsDropDown(View anchor, int hOffset, int vOffset) {
        if (anchor.getMeasuredHeight() < Math.abs(vOffset)) {
            View mainView = getContentView();
            if (mainView != null) {
                // offset = |vOffset| - (content height + 20) × 2, and only a negative offset is
                // added. Example: vOffset -150 with 100 px content gives 150 - 240 = -90, so
                // vOffset becomes -240 and then -140 after the height is added. With vOffset -300
                // the offset is 60, and only the height is added, giving -200.
                int offset = Math.abs(vOffset) - (mainView.getMeasuredHeight() + 20) * 2;
                if (offset < 0)
                    vOffset += offset;
                vOffset += mainView.getMeasuredHeight();
                // Mode 1 shows the top mark; only the constructor sets mode 0, so later shows on
                // this instance keep the top mark.
                setMarkMode(1);
            }
        }

        super.showAsDropDown(anchor, hOffset, vOffset);

        Context context = anchor.getContext();
        if (context != null) {
            // Hides the soft keyboard for the anchor's window once the popup is shown.
            InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(anchor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Starts receiving publisher events on channel 19 for onEvent; onDismiss unsubscribes.
        Publisher.subscribe(19, this);
    }
}
