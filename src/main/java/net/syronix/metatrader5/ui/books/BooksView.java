package net.syronix.metatrader5.ui.books;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalTrade;
import net.syronix.metatrader5.types.RowBook;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeOrder;
import net.syronix.metatrader5np.R;

import unnamed.CoinConverter;
import unnamed.DeviceUtils;
import unnamed.PeriodFormatter;
import unnamed.PriceMath;

/**
 * BooksView is used to display market depth
 */
public class BooksView extends View {
    private final static int[] enabledState = { android.R.attr.state_enabled };
    private final static int[] enabledStateAlt = { android.R.attr.state_enabled };
    /**
     * Indexed by the type computed in orderLabel: order type 2 gives "BL", 3 "SL", 4 "BS", 5 "SS";
     * index 6 is the initial value. Reordering this array changes those labels.
     */
    private final static String[] orderLabels = {"sl", "tp", "SL", "SS", "BL", "BS", "N/A"};

    private BooksTradeController dataSource;        // Interface for creating new trade and getting symbol info
    private RowBook[]            rows;              // Depth of market itself
    private Drawable             sellIcon;          // Bitmap with 'Sell' arrow
    private Drawable             buyIcon;           // Bitmap with 'Buy' arrow
    private int                  rowHeight;         // Height of one row in books
    private LinearGradient       askGradient;       // Gradient to fill ask volume bars
    private LinearGradient       bidGradient;       // Gradient to fill bid volume bars
    private Paint                strokePaint;       // Borders
    private Paint                fillPaint;         // Volume bars
    private Paint                textPaint;         // Text
    private Paint                smallTextPaint;    // Text
    private boolean              topAligned;        // Book is top-aligned
    private final int            columnSpan;

    private int bidHighlight;
    private int askHighlight;
    private int bidSeparatorHighlight;
    private int askSeparatorHighlight;
    private int bidSeparator;
    private int askSeparator;
    private int slColor;
    private int bsColor;
    private int separatorColor;
    private int bidGradStart;
    private int bidGradEnd;
    private int askGradStart;
    private int askGradEnd;
    private int buyTextColor;
    private int sellTextColor;
    private int sltpBackground;
    private int highlightColor = 0;
    private double maxVolume = 0;
    private float  textSize  = 1.0f;
    private int    unitFlags = 0;

    private final Rect textBounds = new Rect();
    private int actionWidth = 0;
    /**
     * Number of presses not yet released; refreshOrders skips its redraw while this is above zero.
     */
    private int pressCount = 0;
    /**
     * Row offset from the middle index rows.length/2, not an array index; Integer.MIN_VALUE means
     * no pressed row.
     */
    private int selectedRow = Integer.MIN_VALUE;
    private int pressZone = 0;

    private final List<TradeOrder> orders = new ArrayList<>();
    private boolean refreshPending;
    private long    lastRefreshTime;

    private final Handler handler;

    /**
     * Creates an object for displaying on a screen
     *
     * @param context Application context. Needed to load the resources from it.
     * @param attrs   Attributes which were set in XML
     */
    public BooksView(Context context, AttributeSet attrs) {
        super(context, attrs);

        columnSpan = 1;
        refreshPending = false;
        // Starting at the current time means a refresh requested within the first 100 ms is
        // deferred, not run at once.
        lastRefreshTime = System.currentTimeMillis();
        // The no-argument Handler uses the constructing thread's looper, so delayed refreshes run
        // on that thread.
        handler = new Handler();

        loadResources(context);
    }

    /**
     * Creates an object for displaying on a screen
     *
     * @param context      Application context. Needed to load the resources from it.
     * @param attrs        Attributes which were set in XML
     * @param defStyleAttr Default style attribute
     */
    public BooksView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        columnSpan = 1;
        refreshPending = false;
        lastRefreshTime = System.currentTimeMillis();
        handler = new Handler();

        loadResources(context);
    }

    /**
     * Draw colored markers for orders in depth of market row
     *
     * @param canvas Canvas to draw on
     */
    private void drawOrderMarkers(Canvas canvas) {
        if (dataSource == null || rows == null || sellIcon == null || buyIcon == null)
            return;

        // The view is three equal columns: volume bars in [0, w/3), prices in [w/3, 2w/3), orders
        // from 2w/3. For w = 900 the bars end at 300 and this separator is 600.
        int separator   = getWidth() * 2 / 3;
        int iconWidth   = sellIcon.getIntrinsicWidth();
        int iconHeight  = sellIcon.getIntrinsicHeight();
        // Centers each arrow inside its actionWidth-wide strip at either edge of the order column.
        int iconPadding = (actionWidth - iconWidth) / 2;

        // Set correct state for arrows
        if (dataSource.getVolume() > 0) {
            sellIcon.setState(enabledState);
            buyIcon.setState(enabledState);
        }
        else {
            sellIcon.setState(enabledStateAlt);
            buyIcon.setState(enabledStateAlt);
        }

        // First draw pressed row
        if (selectedRow != Integer.MIN_VALUE) {
            // Turns the middle-relative offset back into a row index; with 10 rows and selectedRow
            // -2 this is row 3.
            int pos = rows.length/2 + selectedRow;
            fillPaint.setColor(highlightColor);
            canvas.drawRect(
                separator,
                 pos    * rowHeight,
                getWidth(),
                (pos+1) * rowHeight,
                fillPaint);
        }

        // Then draw all order markers
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == null) continue;

            // Arrows are drawn only while enabled, but the order label or dash below is drawn
            // either way.
            if (isEnabled()) {
                // Draw 'sell' arrow
                sellIcon.setBounds(
                    separator + iconPadding,
                    i * rowHeight + (rowHeight - iconHeight) / 2,
                    separator + iconPadding + iconWidth,
                    i * rowHeight + (rowHeight - iconHeight) / 2 + iconHeight
                );

                sellIcon.draw(canvas);

                // Draw buy arrow
                buyIcon.setBounds(
                    getWidth() - iconPadding - iconWidth,
                    i * rowHeight + (rowHeight - iconHeight) / 2,
                    getWidth() - iconPadding,
                    i * rowHeight + (rowHeight - iconHeight) / 2 + iconHeight
                );

                buyIcon.draw(canvas);
            }

            String label = orderLabel(rows[i]);
            // No pending order matches this price, so a dash dx wide is drawn centered in the
            // right column.
            if (label == null) {
                // There is no order. Draw a short dash instead
                fillPaint.setColor(sltpBackground);
                int y  = i * rowHeight + rowHeight / 2;
                int dx = (int) DeviceUtils.toPixels(20);
                canvas.drawRect(
                    separator + (getWidth()/(float) 3 - dx) / 2,
                    y - DeviceUtils.toPixels(1),
                    getWidth() - (getWidth()/(float)3 - dx) / 2,
                    y + DeviceUtils.toPixels(1),
                    fillPaint);

                continue;
            }

            // An order exists in this row
            int width=getWidth() / 3;

            // Draw with limited width
            CharSequence label_text = TextUtils.ellipsize(
                label,
                new TextPaint(smallTextPaint),
                width - actionWidth* 2,
                TextUtils.TruncateAt.END);

            // Measured after ellipsizing so the centering below uses the text actually drawn.
            smallTextPaint.getTextBounds(label_text.toString(), 0, label_text.length(), textBounds);
            smallTextPaint.setColor(orderColor(rows[i]));
            canvas.drawText(
                label_text, 0, label_text.length(),
                separator + (width - textBounds.width()) / 2f,
                (i+1) * rowHeight - (rowHeight - textBounds.height()) / 2f,
                smallTextPaint);
        }
    }

    /**
     * To draw lines between different books
     *
     * @param canvas Canvas to draw lines on
     * @param x0 X-coordinate of the upper left corner of the rectangle.
     * @param y0 Y-coordinate of the upper left corner of the rectangle.
     * @param x1 X-coordinate of the lower right corner of the rectangle.
     * @param y1 Y-coordinate of the lower right corner of the rectangle.
     * @param fill Paint to fill book with
     * @param stroke Paint to draw book edges with
     */
    private void drawBox(Canvas canvas, float x0, float y0, float x1, float y1, Paint fill, Paint stroke) {
        // A null fill draws only the outline; the four edges are drawn as separate lines.
        if (fill != null)
            canvas.drawRect(x0, y0, x1, y1, fill);

        if (stroke != null) {
            canvas.drawLine(x0, y0, x1, y0, stroke);
            canvas.drawLine(x0, y1, x1, y1, stroke);
            canvas.drawLine(x0, y0, x0, y1, stroke);
            canvas.drawLine(x1, y0, x1, y1, stroke);
        }
    }

    /**
     * Draw volume and corresponding price with text
     *
     * @param canvas Canvas to draw text on
     */
    private void drawVolumes(Canvas canvas) {
        String text;
        String volumeText;

        if (dataSource == null || rows == null) return;

        int digits        = dataSource.getDigits();

        for (int i = 0; i < rows.length; i++) {
            if (rows[i] == null)
                continue;

            volumeText        = formatVolume(rows[i].volume);
            text              = PeriodFormatter.formatPrice(rows[i].price, digits, 0);
            // The volume must fit the left third less 5 units of padding on each side.
            int maxTextWidth  = (int) (getWidth() / 3 - 2 * DeviceUtils.toPixels(5));
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(volumeText, 0, volumeText.length(), textBounds);
            if (textBounds.width() > maxTextWidth) {
                // Shrinks the size in proportion to the overflow; textSize 42, limit 280 and width
                // 350 give 33.6.
                textPaint.setTextSize(textSize * ((float)maxTextWidth / (float)textBounds.width()));
            }
            else {
                textPaint.setTextSize(textSize);
            }
            // Measured again at the final size, because the x position right-aligns on this width.
            textPaint.getTextBounds(volumeText, 0, volumeText.length(), textBounds);

            // A zero volume leaves the volume cell empty; the price is still drawn.
            if (!"0".equals(volumeText)) {
                canvas.drawText(volumeText,
                        getWidth() / 3f - textBounds.width() - DeviceUtils.toPixels(5),
                        (i + 1) * rowHeight - (rowHeight - textBounds.height()) / 2f,
                        textPaint);
            }

            // Resets the size so a shrunken volume font never carries over to the price.
            textPaint.setTextSize(textSize);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text,
                            (getWidth() - textBounds.width()) / 2f,
                            (i+1) * rowHeight - (rowHeight - textBounds.height()) / 2f,
                            textPaint);
        }
    }

    /**
     * Format volume
     *
     * @param value Raw value of the volume
     * @return Formatted string for the volume
     */
    private String formatVolume(long value) {
        StringBuilder  b = new StringBuilder();

        // Needs a non-null dataSource; its callers check that first. Only forex symbols offer the
        // alternative, where the converted value is divided by tradeContractSize, so 100000 with a
        // contract size of 100000 shows 1.
        SymbolInfo info = dataSource.getSymbolInfo();
        if (info != null && info.isForex()) {
            if (isLotUnit()) {
                PeriodFormatter.appendVolumeLots(b, CoinConverter.toCoins(value), true);
            }
            else {
                double lots = CoinConverter.toCoins(value) / info.tradeContractSize;
                PeriodFormatter.appendVolumeLots(b, lots, true);
            }
        }
        else {
            double vol = CoinConverter.toCoins(value);
            PeriodFormatter.appendVolumeLots(b, vol, true);
        }

        return b.toString();
    }

    /**
     * Format order volume
     *
     * @param value Raw volume which should be formatted
     * @return string representation of order volume
     */
    private String formatTradeVolume(long value) {
        StringBuilder  b = new StringBuilder();

        SymbolInfo info = dataSource.getSymbolInfo();
        if (info != null && info.isForex()) {
            if (isLotUnit()) {
                double lots = CoinConverter.calculateValue(value, info.tradeContractSize);
                PeriodFormatter.appendVolumeLots(b, lots, true);
            }
            else {
                double vol = CoinConverter.toCoins(value);
                PeriodFormatter.appendVolumeLots(b, vol, true);
            }
        }
        else {
            double vol = CoinConverter.toCoins(value);
            PeriodFormatter.appendVolumeLots(b, vol, true);
        }

        return b.toString();
    }

    /**
     * Get touch zone by position
     *
     * @param x Coordinate of a touch
     * @return Zone id (0 - outside of arrows, 1 - 'sell' arrow column, 2 - 'buy' arrow column)
     */
    private int getTouchZone(int x) {
        // Zone 1 is the leftmost actionWidth of the order column and zone 2 its rightmost. With w
        // 900 and actionWidth 90 these are 600..690 and 810..900; where they overlap, zone 1 wins.
        if (getWidth() * 2 / 3 <= x &&
            x <= getWidth() * 2 / 3 + actionWidth)
            return 1;

        if (getWidth() - actionWidth <= x &&
            x <= getWidth())
            return 2;

        return 0;
    }

    /**
     * Get color for order
     *
     * @param row Book containing the order
     */
    private int orderColor(RowBook row) {
        TradeOrder order;

        if (row == null)
            return Color.BLACK;

        for (int i = 0; i < orders.size(); i++) {
            order = orders.get(i);

            // The first order at this price for the current symbol with type 2 to 5 picks the
            // color; other types let the search go on.
            if (dataSource != null
            &&  order.priceOpen == row.price
            &&  order.symbol.equals(dataSource.getSymbol()))     {
                switch (order.type) {
                case 2:
                case 4:
                    return buyTextColor;
                case 3:
                case 5:
                    return sellTextColor;
                }
            }
        }

        return Color.BLACK;
    }

    /**
     * Get human-readable string for order
     *
     * @param row Book containing the order
     * @return order type and volume of the last matching order, or null
     */
    private String orderLabel(RowBook row) {
        int type = 6;
        TradeOrder order;
        String label = null;

        if (orders == null)
            return null;

        for (int i = 0; i < orders.size(); i++) {
            order = orders.get(i);

            // Only orders in state 1 or 3 are labelled.
            if (order.state != 1 &&
                order.state != 3) {
                continue;
            }

            switch (order.type) {
            case 2: type = 4; break;
            case 3: type = 2; break;
            case 4: type = 5; break;
            case 5: type = 3; break;
            default:
                continue;
            }

            // The price is normalized to the order's digits before the exact comparison with the
            // row price.
            double price = PriceMath.normalizePrice(order.priceOpen, order.digits);

            // Later matches overwrite earlier ones, so the last matching order supplies the label.
            if (dataSource != null
            &&  price == row.price
            &&  order.symbol.equals(dataSource.getSymbol()))
                label = orderLabels[type] + " " +   formatTradeVolume(order.volumeCurrent);
        }

        return label;
    }

    /**
     * Get resources for drawing on screen
     *
     * @param context Application context. Needed to load resources from it.
     */
    private void loadResources(Context context) {
        strokePaint = new Paint();
        strokePaint.setAntiAlias(false);
        strokePaint.setStrokeWidth(1);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(false);
        fillPaint.setColor(Color.RED);
        fillPaint.setStyle(Paint.Style.FILL);

        Resources resources = context.getResources();
        // Without resources the colors stay 0 and both icons stay null, so drawOrderMarkers
        // returns at once.
        if (resources == null) return;

        askSeparator           = resources.getColor(R.color.books_row_ask_separator);
        bidSeparator           = resources.getColor(R.color.books_row_bid_separator);
        askHighlight           = resources.getColor(R.color.books_row_ask_highlight);
        bidHighlight           = resources.getColor(R.color.books_row_bid_highlight);
        askSeparatorHighlight  = resources.getColor(R.color.books_row_ask_separator_highlight);
        bidSeparatorHighlight  = resources.getColor(R.color.books_row_bid_separator_highlight);
        slColor                = resources.getColor(R.color.books_order_SL);
        bsColor                = resources.getColor(R.color.books_order_BS);
        sltpBackground         = resources.getColor(R.color.books_sltp_background);
        separatorColor         = resources.getColor(R.color.books_separator);
        buyTextColor           = resources.getColor(R.color.books_order_buy_text);
        sellTextColor          = resources.getColor(R.color.books_order_sell_text);

        askGradStart = resources.getColor(R.color.books_ask_grad_start);
        askGradEnd   = resources.getColor(R.color.books_ask_grad_end);
        bidGradStart = resources.getColor(R.color.books_bid_grad_start);
        bidGradEnd   = resources.getColor(R.color.books_bid_grad_end);

        float border = 1.0f;
        // Scales the 1-unit border by densityDpi / 160; at 480 dpi the stroke is 3 px.
        strokePaint.setStrokeWidth(resources.getDisplayMetrics().densityDpi / 160F * border);

        textPaint = new Paint();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        if (metrics != null) {
            // scaledDensity includes the user's font scale; at 3.0 this gives 42 px.
            textSize = 14 * metrics.scaledDensity;
        }
        else {
            textSize = 14f;
        }

        textPaint.setTextSize(textSize);
        textPaint.setColor(resources.getColor(R.color.books_text));
        textPaint.setAntiAlias(true);

        smallTextPaint = new Paint();
        if (metrics != null) {
            // Without metrics the small paint keeps the default Paint text size.
            smallTextPaint.setTextSize(12 * metrics.scaledDensity);
        }
        smallTextPaint.setAntiAlias(true);

        sellIcon = resources.getDrawable(R.drawable.ic_dir_down);
        sellIcon.setTint(resources.getColor(R.color.book_sell_selector));

        buyIcon = resources.getDrawable(R.drawable.ic_dir_up);
        buyIcon.setTint(resources.getColor(R.color.book_buy_selector));

        // Width of each arrow strip, shared by the icon padding, the label width and the touch
        // zones.
        actionWidth = (int) DeviceUtils.toPixels(30);
    }

    /**
     * Check if row lies in the second half of the book
     *
     * @param row Row number
     * @return true - second half, false - first half
     */
    private boolean isAskRow(int row) {
        // Rows at index rows.length/2 and above count as ask; with 10 rows these are 5 to 9.
        return row >= rows.length/2;
    }

    /**
     * Create new trade request from row (touch outside of the 'sell' arrow column)
     *
     * @param row Source of a trade request
     */
    private void tradeFromRow(int row) {
        if (row < 0
        || rows.length <= row
        || dataSource == null)
            return;

        RowBook r = rows[row];
        if (r == null) return;

        if (isAskRow(row)) {
            // The trade type depends only on which half the row lies in; the row price is passed
            // along.
            dataSource.requestTrade(getContext(), 2, r.price, 0);
        }
        else {
            dataSource.requestTrade(getContext(), 4, r.price, 0);
        }
    }

    /**
     * Create new trade request from row (touch in the 'sell' arrow column)
     *
     * @param row Source of a trade request
     */
    private void modifyFromRow(int row) {
        if (row < 0
        || rows.length <= row
        || dataSource == null)
            return;

        RowBook r = rows[row];
        if (r == null) return;

        if (isAskRow(row)) {
            dataSource.requestTrade(getContext(), 5, r.price, 0);
        }
        else {
            dataSource.requestTrade(getContext(), 3, r.price, 0);
        }
    }

    /**
     * Reload trade orders from terminal
     */
    private void refreshOrders() {
        // With no terminal the order list, refreshPending and lastRefreshTime are left as they
        // were; once 100 ms have passed, the next scheduleRefresh calls this directly.
        TerminalTrade terminalTrade = Terminal.peekInstance();

        if (terminalTrade == null) {
            return;
        }

        // The list is reused and filled in place, so it is emptied first.
        orders.clear();
        terminalTrade.tradeOrdersGet(orders);

        // While a row is pressed no redraw is started here; the release path redraws on its own.
        if (pressCount == 0) {
            invalidate();
        }

        lastRefreshTime = System.currentTimeMillis();
        refreshPending = false;
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Public function section
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Check if unit flag is set
     *
     * @return true if unit flag is set
     */
    public boolean isLotUnit() {
        // Only bit 0 of unitFlags is read.
        return (unitFlags & 1) != 0;
    }

    /**
     * Update information of the rows to display
     *
     * @param rows Supplied rows from MarketData
     * @param aligned Book is top-aligned
     */
    public void setRows(RowBook[] rows, boolean aligned) {
        this.rows   = rows;
        // Recomputed from the non-null rows on every update. It stays 0 for a null or empty book,
        // which makes onDraw skip the bars and so avoids dividing by zero.
        this.maxVolume = 0;
        topAligned = aligned;
        if (rows != null) {
            for (RowBook row : rows) {
                if (row != null && maxVolume < row.volume) {
                    maxVolume = row.volume;
                }
            }
        }

        scheduleRefresh();
        invalidate();
    }

    /**
     * Draws volume bars
     *
     * @param canvas Canvas to draw content on
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing needs onSizeChanged to have built the gradients and setRowHeight to have set a
        // non-zero height.
        if (rows == null
        ||  rows.length == 0
        ||  askGradient == null
        ||  bidGradient == null
        ||  rowHeight == 0)
            return;

        int   barWidth  = getWidth()  / 3;
        int separator   = getWidth() * 2 / 3;
        // Centers the rows vertically: height 500 with 10 rows of 40 gives 50.
        float barTop    = (getHeight() - rowHeight * rows.length)/2f;

        // This shift applies to all later drawing, text and order markers included.
        canvas.translate(0, topAligned ? 0 : barTop);

        List<RowBook> bidRows = new ArrayList<>();
        List<RowBook> professionalMarketRows = new ArrayList<>();
        List<RowBook> askRows = new ArrayList<>();

        // Rows are grouped by type: 0 goes to the middle group, 1 and 3 to ask, 2 and 4 to bid,
        // and other types are not drawn as bars. The groups are stacked ask, middle, bid.
        for (RowBook row : rows) {
            if (row == null)
                continue;

            switch (row.type) {
                case 0:
                    professionalMarketRows.add(row);
                    break;

                case 1:
                case 3:
                    askRows.add(row);
                    break;

                case 2:
                case 4:
                    bidRows.add(row);
                    break;
            }
        }

        if (maxVolume > 0) {
            // Draw ask row bars
            for (int i = 0; i < askRows.size(); i++) {
                // The last ask row, which sits next to the middle, gets a flat highlight instead
                // of the gradient; the first bid row is handled the same way below.
                if (i == askRows.size() - 1) {
                    fillPaint  .setColor (askHighlight);
                    fillPaint  .setShader(null);
                    strokePaint.setColor (askSeparatorHighlight);
                } else {
                    fillPaint  .setShader(askGradient);
                    strokePaint.setColor (askSeparator);
                }

                if (askRows.get(i) != null) {
                    // Bars grow leftward from barWidth in proportion to volume / maxVolume;
                    // barWidth 300, volume 50 and max 200 put the left edge at 225, and the
                    // largest row fills the whole third.
                    float coordinateOnX = (float)(barWidth * (1 - askRows.get(i).volume / maxVolume));
                    int coordinateOnY = rowHeight * i;

                    drawBox(canvas, coordinateOnX, coordinateOnY, barWidth, rowHeight * (i + 1), fillPaint, strokePaint);
                    drawBox(canvas, barWidth, coordinateOnY, separator, rowHeight * (i+1), fillPaint, strokePaint);
                }
            }

            // Draw line: 'last ask - last row'
            strokePaint.setColor(separatorColor);
            canvas.drawLine(separator, rowHeight * askRows.size(), getWidth(),  rowHeight * askRows.size(), strokePaint);

            // Draw professional market row
            for (int i = 0; i < professionalMarketRows.size(); i++) {
                int OnX = i + askRows.size();
                strokePaint.setColor(separatorColor);
                drawBox(canvas, barWidth, OnX * rowHeight, separator, (OnX + 1) * rowHeight, null, strokePaint);
            }

            // Draw line: 'last row - first bid'
            int id1 = askRows.size() + professionalMarketRows.size();
            strokePaint.setColor(separatorColor);
            canvas.drawLine(separator, rowHeight * id1, getWidth(),  rowHeight * id1, strokePaint);

            // Draw bid row bars
            for (int i = 0; i < bidRows.size(); i++) {
                if (i == 0) {
                    fillPaint  .setColor (bidHighlight);
                    fillPaint  .setShader(null);
                    strokePaint.setColor (bidSeparatorHighlight);
                }
                else {
                    fillPaint  .setShader(bidGradient);
                    strokePaint.setColor(bidSeparator);
                }

                if (bidRows.get(i) != null) {
                    float xLeft  = (float)((1 - bidRows.get(i).volume / maxVolume) * barWidth);
                    int ABSVolumeY = id1 + i;
                    int Y_1 = ABSVolumeY * rowHeight;
                    int Y_2 = (ABSVolumeY + 1) * rowHeight;

                    drawBox(canvas, xLeft, Y_1, separator, Y_2, fillPaint, strokePaint);
                    drawBox(canvas, barWidth, Y_1, separator, Y_2, fillPaint, strokePaint);
                }
            }
        }

        // Draw price and volume labels
        fillPaint.setShader(null);
        drawVolumes(canvas);
        drawOrderMarkers(canvas);
    }

    /**
     * @param w    Current width of this view.
     * @param h    Current height of this view.
     * @param oldw Old width of this view.
     * @param oldh Old height of this view.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int separator = w * 2 / 3;
        // Both gradients depend on the width, so they are rebuilt here on every resize; MIRROR
        // repeats them past the separator.
        askGradient = new LinearGradient(0, 0, separator, 0, askGradStart, askGradEnd, Shader.TileMode.MIRROR );
        bidGradient = new LinearGradient(0, 0, separator, 0, bidGradStart, bidGradEnd, Shader.TileMode.MIRROR );
    }

    /**
     * Perform actions on user touches
     *
     * @param event Touch event
     * @return true if event was handled, false otherwise
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is reported as handled even when it is ignored.
        if (event == null || rows == null || !isEnabled()) {
            return true;
        }

        float top = topAligned ? 0 : (getHeight() - rowHeight * rows.length)/2f;

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            pressZone = getTouchZone((int) event.getX());
            if (pressZone != 0 && dataSource.getVolume() > 0) {
                // Casting to int truncates toward zero, so a touch up to one row above the top
                // still maps to row 0.
                selectedRow = (int) ((event.getY() - top) / rowHeight);

                if (selectedRow < 0) {
                    selectedRow = Integer.MIN_VALUE;
                    return true;
                }

                if (selectedRow >= rows.length) {
                    selectedRow = Integer.MIN_VALUE;
                    return true;
                }

                // Stored relative to the middle row, which is the form drawOrderMarkers expects.
                selectedRow -= rows.length / 2;
                // The sell-arrow strip highlights in slColor and the buy-arrow strip in bsColor.
                highlightColor = pressZone == 1 ? slColor : bsColor;
                pressCount++;
                invalidate();
            }
        }

        if (event.getActionMasked() == MotionEvent.ACTION_UP
        ||  event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                int zone = getTouchZone((int) event.getX());
                int row  = (int) ((event.getY() - top) / rowHeight);
                // A trade is requested only when the release falls in the pressed zone and row. A
                // completed press leaves selectedRow at Integer.MIN_VALUE, which no row index can
                // match.
                if (zone == pressZone && row == (rows.length / 2 + selectedRow)) {
                    if (zone == 1) {
                        modifyFromRow(row);
                    } else {
                        tradeFromRow(row);
                    }
                }
            }

            // pressCount never drops below zero; ACTION_CANCEL clears the highlight just like
            // ACTION_UP.
            if (pressCount > 0) {
                pressCount--;
            }
            if (pressCount == 0) {
                highlightColor = 0;
                selectedRow = Integer.MIN_VALUE;
                invalidate();
            }
        }

        return true;
    }

    /**
     * Toggle volume unit mode
     */
    public void toggleUnit() {
        // Only the flag changes; the new unit appears on the next draw.
        unitFlags = isLotUnit() ? 0 : 1;
    }

    /**
     * Check for updated TradeOrders
     */
    public void scheduleRefresh() {
        long now = System.currentTimeMillis();
        // Refreshes at most once per 100 ms. Otherwise a single delayed call is posted for the
        // remaining time (last 1000, now 1040 gives 60 ms), and calls made while it is pending are
        // dropped.
        if (lastRefreshTime + 100 <= now) {
            refreshOrders();
        }
        else if (!refreshPending) {
            refreshPending = true;
            handler.postDelayed(this::refreshOrders, (lastRefreshTime + 100 - now));
        }
    }

    /**
     * Setter for dataSource
     *
     * @param books Data source to set
     */
    public void setBooks(BooksTradeController books) {
        dataSource = books;
    }

    /**
     * Setter for rowHeight
     *
     * @param height Height of the row
     */
    public void setRowHeight(int height) {
        // A repeated value triggers neither a refresh nor a redraw.
        if (rowHeight != height) {
            rowHeight = height;
            scheduleRefresh();
            invalidate();
        }
    }
}
