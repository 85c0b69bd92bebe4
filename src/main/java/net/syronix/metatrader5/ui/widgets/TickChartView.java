/*
 * Draws a scrolling tick chart of bid and ask prices, with one sample per density-independent
 * pixel of width. It adds a dashed price grid, last-price tags on the right edge, and optional
 * stop-loss, take-profit, order and trigger price levels. Ticks arrive through addTick, which
 * appends to or shifts the bid and ask buffers and requests a redraw at most once per 100 ms
 * through scheduleInvalidate. onDraw picks the window of ticks that fits the width, recomputes the
 * price range in updateScale, then draws the grid and the series. The buffers, tick count, symbol
 * id, paints and colors are static, so every instance of the view shares them.
 */
package net.syronix.metatrader5.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalSymbols;
import net.syronix.metatrader5.types.SelectedRecord;
import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5.types.TradeAction;
import net.syronix.metatrader5np.R;

import unnamed.Formatter;
import unnamed.DeviceUtils;

public class TickChartView extends View {
	private static int lineColor; // color of grid lines
	private static int textColor;
	private static int askColor;
	private static int bidColor;
	private static int stopLossColor;
	private static int takeProfitColor;
	private static int priceColor;
	private static int priceBgColor;

	/**
	 * Paints and the path are static and reconfigured by every constructor. drawPaint's color is
	 * switched before each element, so each draw step must set its own color.
	 */
	private static final Paint drawPaint = new Paint();
	private static final Paint gridPaint = new Paint();
	private static final Path path = new Path();

	/**
	 * Tick buffers shared by all instances. Index 0 is the oldest tick and count - 1 the newest,
	 * and both arrays keep the same length and are filled in step.
	 */
	private static double[] bidValues = null;
	private static double[] askValues = null;
	/**
	 * Number of valid entries in both buffers; onSizeChanged clamps it to their length.
	 */
	private static int count = 0;

	/**
	 * Symbol whose ticks fill the buffers; -1 until setCurrentSymbol is first called.
	 */
	private static long symbolId = -1;

	// drawing scale
	private double minPrice;
	/**
	 * Price range of the visible ticks, set by updateScale on each draw. minPrice maps to the
	 * bottom of the plot and maxPrice to the top.
	 */
	private double maxPrice;
	/**
	 * Width of the right-hand price column. onDraw sizes the visible window with the previous
	 * frame's value before updating it, so it is 0 on the first frame.
	 */
	private int axisWidth = 0;
	/**
	 * priceBounds holds the bounds of the template string from measurePriceLabel and sets the size
	 * of every right-edge price tag.
	 */
	private Rect textBounds = new Rect();
	private Rect priceBounds = new Rect();
	private RectF priceRect = new RectF();
	private int digits = 1;
	private int formatMode = 0;
	private float cornerRadius;
	private float padding;

	private String priceTradeLabel;
	private String orderPriceLabel;

	/**
	 * Price step from the latest tick; grid spacing is counted in multiples of it.
	 */
	private double point = 10;
	private TradeAction tradeParams = null;

	// refresh rate control
	private Handler handler = null;
	private Runnable invalidateTask = null;
	/**
	 * Set while a delayed redraw is posted, so further ticks inside the 100 ms window post nothing
	 * more.
	 */
	private boolean invalidatePending = false;
	/**
	 * Time in milliseconds of the last draw or immediate invalidate.
	 */
	private long lastDrawTime = 0;

	public TickChartView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupUI(context);
	}

	public TickChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setupUI(context);
	}

	/**
	 * Bid is drawn before ask, so the ask series and tag sit on top. SL and TP appear whenever
	 * nonzero, the order price only for pairs isPendingTrade accepts, and the trigger price only
	 * for types 6 and 7.
	 */
	private void drawPrices(Canvas canvas, int left, int top, int width, int height, String formatBid, String formatAsk, int first) {
		if (maxPrice - minPrice == 0) return;
		// bid
		drawPaint.setColor(bidColor);
		drawSeries(canvas, left, top, width, height, bidValues, formatBid, first);
		// ask
		drawPaint.setColor(askColor);
		drawSeries(canvas, left, top, width, height, askValues, formatAsk, first);
		// order line
		if (tradeParams == null) return;
		if (tradeParams.sl != 0)
			drawLevelLine(canvas, left, top, width, height, tradeParams.sl, stopLossColor, "SL");
		if (tradeParams.tp != 0)
			drawLevelLine(canvas, left, top, width, height, tradeParams.tp, takeProfitColor, "TP");
		if (tradeParams.price != 0 && isPendingTrade(tradeParams.action, tradeParams.type))
			drawLevel(canvas, left, top, width, height, tradeParams.price, priceColor, priceBgColor,
					priceTradeLabel);
		if (tradeParams.triggerPrice != 0 &&
				(tradeParams.type == 7
						|| tradeParams.type == 6))
			drawLevelLine(canvas, left, top, width, height, tradeParams.triggerPrice, priceColor,
					orderPriceLabel);
	}

	/**
	 * Tick i sits at left + (i - first) dp, with y = top + height - (value - minPrice) * height /
	 * range. Example: a range of 1.1000 to 1.1010 with height 200 puts 1.1005 at top + 100. The
	 * newest value gets a line to a rounded tag filled with the series color, then its formatted
	 * price in textColor, which leaves the paint in textColor.
	 */
	private void drawSeries(Canvas canvas, int left, int top, int width, int height, double[] values,
							String format, int first) {
		double grid = maxPrice - minPrice;
		if (grid == 0) return;
		float y_min = (float) (height - (values[count - 1] - minPrice) * height / grid) + top;
		// draw tick graph
		float prev_x, prev_y, next_x, next_y;
		for (int i = first; i + 1 < count; ++i) {
			prev_x = left + DeviceUtils.dpToPx(i - first);
			prev_y = top + (float) (height - (values[i] - minPrice) * height / grid);
			next_x = left + DeviceUtils.dpToPx(i + 1 - first);
			next_y = top + (float) (height - (values[i + 1] - minPrice) * height / grid);
			canvas.drawLine(prev_x, prev_y, next_x, next_y, drawPaint);
		}
		// draw last price indicator
		float end_x = left + DeviceUtils.dpToPx(count - 1 - first);
		float end_y = y_min;
		//-- line
		float leftX = width - left - priceBounds.width() - padding * 2;
		canvas.drawLine(end_x, end_y, leftX, end_y, drawPaint);
		//-- rect
		priceRect.set(width - left - priceBounds.width() - padding * 2,
				end_y - priceBounds.height() / 2 - padding,
				width - left,
				end_y + priceBounds.height() - priceBounds.height() / 2 + padding);
		canvas.drawRoundRect(priceRect, cornerRadius, cornerRadius, drawPaint);
		//-- text
		drawPaint.setColor(textColor);
		canvas.drawText(format, width - priceBounds.width() - padding,
				end_y + priceBounds.height() - priceBounds.height() / 2,
				drawPaint);
	}

	/**
	 * Draws a horizontal level to a right-edge tag holding the formatted value on bg_color. The
	 * optional label is drawn 16 dp from the left with its descent resting on the line. A value
	 * outside minPrice..maxPrice gives a y outside top..top+height.
	 */
	private void drawLevel(Canvas canvas, int left, int top, int width, int height,
						   double value, int color, int bg_color, String label) {
		double grid = maxPrice - minPrice;
		if (grid == 0) return;
		float y = (float) (height - (value - minPrice) * height / grid) + top;
		// draw level
		priceRect.set(width - left - priceBounds.width() - padding * 2,
				y - priceBounds.height() / 2 - padding,
				width - left,
				y + priceBounds.height() - priceBounds.height() / 2 + padding);
		// line
		drawPaint.setColor(color);
		canvas.drawLine(left, y, left + width - priceBounds.width() - padding * 2, y, drawPaint);
		// text bg
		drawPaint.setColor(bg_color);
		canvas.drawRoundRect(priceRect, cornerRadius, cornerRadius, drawPaint);
		// text
		drawPaint.setColor(textColor);
		canvas.drawText(Formatter.formatPrice(value, digits, formatMode), width - priceBounds.width() -
						padding, y + priceBounds.height() - priceBounds.height() / 2,
				drawPaint);

		// label
		drawPaint.setColor(priceColor);
		if (label != null)
			canvas.drawText(label, DeviceUtils.dpToPx(16), y - drawPaint.getFontMetrics().bottom -
					DeviceUtils.dpToPx(0), drawPaint);
	}

	/**
	 * A level whose tag background uses the same color as its line.
	 */
	private void drawLevelLine(Canvas canvas, int left, int top, int width, int height,
							   double value, int color, String label) {
		drawLevel(canvas, left, top, width, height, value, color, color, label);
	}

	/**
	 * Spacing is the range in points divided by (height + 1) and by 5, truncated, times 5, and at
	 * least 5 points. Example: a range of 0.0050 with point 0.00001 and height 400 gives 500 / 401
	 * / 5 = 0.249, which truncates to 0 and is raised to 5 points, or 0.00005.
	 */
	private void drawGrid(Canvas canvas, int left, int top, int width, int height) {
		final int MIN_TEXT_INTERVAL = (int) DeviceUtils.dpToPx(32);
		double scale = (height - 1) / (maxPrice - minPrice);
		double interval = (int) ((maxPrice - minPrice) / point / (height + 1) / 5.0) * 5;
		if (interval < 5) interval = 5;
		interval *= point;

		gridPaint.setColor(lineColor);
		drawPaint.setColor(priceColor);

		float cross_y;
		float last_x = (float) (top + height);
		// Lines start one interval above minPrice rounded down to a multiple of 5 points, and stop
		// at maxPrice or the top edge.
		for (double value = (int) (minPrice / point / 5.0) * 5 * point + interval;
			 value < maxPrice; value += interval) {

			cross_y = top + height - 1 - (int) ((value - minPrice) * scale + 0.5);
			if (cross_y <= top) break;

			// check intervals
			if (last_x - cross_y < MIN_TEXT_INTERVAL) continue;

			// line
			path.moveTo(left, cross_y);
			path.lineTo(left + width - axisWidth - DeviceUtils.dpToPx(8), cross_y);
			canvas.drawPath(path, gridPaint);
			// Rewinding clears the shared path so each grid line is stroked on its own.
			path.rewind();
			// text
			String format = Formatter.formatPrice(value, digits, formatMode);
			Paint paint = drawPaint;
			paint.getTextBounds(format, 0, format.length(), textBounds);
			canvas.drawText(format, width - textBounds.width() - padding,
					textBounds.height() + cross_y - textBounds.height() / 2,
					drawPaint);

			// Only drawn lines move last_x, which starts at the bottom edge. Any line less than 32
			// dp above the last drawn one is skipped together with its label.
			last_x = cross_y;
		}
	}

	/**
	 * True only when action is 5 or 7 and type is one of 2 to 7.
	 */
	private static boolean isPendingTrade(final int action, final int type) {
		if (action != 5
				&& action != 7) {
			return false;
		}

		if (type == 3
				|| type == 2
				|| type == 5
				|| type == 4
				|| type == 7
				|| type == 6) {
			return true;
		}

		return false;
	}

	/**
	 * Returns val itself when it already has newSize slots, so buffers only grow. Otherwise it
	 * copies the entries in use into newSize slots, keeping the newest newSize if count exceeds
	 * it. A null val gives a zero-filled array.
	 */
	private double[] resizeArray(int newSize, double[] val) {
		if (val != null && newSize <= val.length) return val;

		double[] newArray = new double[newSize];
		if (val != null) {
			int i;
			if (count > newSize) {
				for (i = 0; i < newSize; ++i)
					newArray[i] = val[count + i - newSize];
			} else {
				for (i = 0; i < count; ++i)
					newArray[i] = val[i];
			}
		}
		return newArray;
	}

	/**
	 * Takes min and max over bid and ask from first to the newest tick. Order and trigger prices
	 * are included only when they lie between a tenth of the last bid and ten times the last ask;
	 * for example, bid 1.1000 and ask 1.1002 accept 0.11 to 11.002. Returns unchanged on empty
	 * buffers or when first is outside 0..count-1.
	 */
	private void updateScale(int first) {
		if (bidValues == null || askValues == null || bidValues.length == 0 ||
				askValues.length == 0 || first < 0 || first >= count) {
			return;
		}

		double max = bidValues[first];
		double min = max;
		final double fillValue = 10;
		double rejectMax = askValues[count - 1] * fillValue;
		double rejectMin = bidValues[count - 1] / fillValue;

		if (tradeParams != null) {
			if (tradeParams.price != 0 &&
					isPendingTrade(tradeParams.action, tradeParams.type) &&
					rejectMin <= tradeParams.price && tradeParams.price <= rejectMax) {
				// Seeding min and max with the order price drops no tick, since the loop below
				// still folds in every visible value from first onward.
				min = max = tradeParams.price;
			}
			if (tradeParams.triggerPrice != 0 &&
					(tradeParams.type == 7
							|| tradeParams.type == 6) &&
					rejectMin <= tradeParams.triggerPrice &&
					tradeParams.triggerPrice <= rejectMax) {
				max = Math.max(max, tradeParams.triggerPrice);
				min = Math.min(min, tradeParams.triggerPrice);
			}
		}

		for (int i = first; i < count; ++i) {
			max = Math.max(Math.max(max, bidValues[i]), askValues[i]);
			min = Math.min(Math.min(min, bidValues[i]), askValues[i]);
		}

		maxPrice = max;
		minPrice = min;

		measurePriceLabel();
	}

	/**
	 * Configures the shared paints with a 1 dp stroke, a grid dash of 8 dp on and 2 dp off, and 12
	 * sp text, then loads colors and labels. If a resource lookup throws, the fields after it keep
	 * what they held before. The Handler binds to the constructing thread's looper.
	 */
	private void setupUI(Context context) {
		Resources res = context.getResources();
		if (res == null) return;
		// paints
		drawPaint.setAntiAlias(true);
		drawPaint.setStrokeWidth(DeviceUtils.dpToPx(1));
		drawPaint.setTypeface(Typeface.DEFAULT);

		gridPaint.setAntiAlias(true);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setPathEffect(new DashPathEffect(new float[]{DeviceUtils.dpToPx(8),
				DeviceUtils.dpToPx(2)}, 0));
		gridPaint.setStrokeWidth(DeviceUtils.dpToPx(1));
		// params
		cornerRadius = DeviceUtils.dpToPx(1);
		padding = DeviceUtils.dpToPx(4);
		// apply scaling
		DisplayMetrics metrics = res.getDisplayMetrics();
		if (metrics != null)
			drawPaint.setTextSize(12 * metrics.scaledDensity);
		try {
			lineColor = res.getColor(R.color.tick_chart_line);
			askColor = res.getColor(R.color.tick_chart_ask);
			bidColor = res.getColor(R.color.tick_chart_bid);
			takeProfitColor = res.getColor(R.color.tick_chart_tp);
			stopLossColor = res.getColor(R.color.tick_chart_sl);
			textColor = res.getColor(android.R.color.white);
			priceColor = res.getColor(R.color.tick_chart_price);
			priceBgColor = res.getColor(R.color.tick_chart_bg_price);
			priceTradeLabel = res.getString(R.string.price_trade);
			orderPriceLabel = res.getString(R.string.order_price_trade);
		} catch (Resources.NotFoundException | NumberFormatException exc) {
			// resources not found
		}
		// handler
		handler = new Handler();
		// Clears the pending flag before redrawing so the next scheduleInvalidate can post again.
		invalidateTask = new Runnable() {
			@Override
			public void run() {
				invalidatePending = false;
				invalidate();
			}
		};
	}

	/**
	 * Null ticks are ignored, and digits and point come from each tick. Below capacity the tick is
	 * written at count and count grows. Once full, every entry shifts left by one and the tick
	 * takes the last slot, dropping the oldest.
	 */
	public void addTick(final SelectedRecord data) {
		if (data == null) {
			return;
		}

		boolean addBid = false;
		boolean addAsk = false;
		// If onSizeChanged has not run yet, each buffer gets one slot with count 1, so every tick
		// takes the full-buffer path and overwrites slot 0.
		if (askValues == null || bidValues == null) {
			askValues = resizeArray(1, askValues);
			bidValues = resizeArray(1, bidValues);
			count = 1;
		}

		digits = data.digits;
		point = data.point;

		double bid = data.getBid();
		double ask = data.getAsk();

		if (askValues.length > 0) {
			if (count < askValues.length) {
				askValues[count] = ask;
				addAsk = true;
			} else {
				for (int i = 0; i + 1 < askValues.length; ++i)
					askValues[i] = askValues[i + 1];
				askValues[askValues.length - 1] = ask;
			}
		}
		if (bidValues.length > 0) {
			if (count < bidValues.length) {
				bidValues[count] = bid;
				addBid = true;
			} else {
				for (int i = 0; i + 1 < bidValues.length; ++i)
					bidValues[i] = bidValues[i + 1];
				bidValues[bidValues.length - 1] = bid;
			}
		}

		if (addBid || addAsk) count++;
		scheduleInvalidate();
	}

	/**
	 * Redraws at once if more than 100 ms have passed since lastDrawTime; otherwise it posts one
	 * delayed invalidate for the rest of the window. Example: a draw at t=1000 followed by a tick
	 * at t=1040 posts a redraw 60 ms later.
	 */
	public void scheduleInvalidate() {
		if (invalidatePending) return;
		long now = System.currentTimeMillis();
		if (now > lastDrawTime + 100) {
			invalidate();
			lastDrawTime = now;
		} else {
			invalidatePending = true;
			handler.postDelayed(invalidateTask, Math.max(0, lastDrawTime + 100 - now));
		}
	}

	/**
	 * Builds a template of zeros as wide as the newest price: one per integer digit of the larger
	 * last bid or ask, a point, then digits zeros. Example: 1234.5 with digits 2 gives 0000.00.
	 * Its bounds size the tags and the axis column.
	 */
	void measurePriceLabel() {
		StringBuilder sb = new StringBuilder();
		int abs = 0;
		int fracDigits = digits;
		if (count > 0)
			abs = (int) (Math.max(bidValues[count - 1], askValues[count - 1]));
		// how many symbols in integer part
		if (abs == 0) sb.append('0');
		while (abs > 0) {
			sb.append('0');
			abs /= 10;
		}
		// add point and frac part
		sb.append('.');
		for (int i = 0; i < fracDigits; ++i)
			sb.append('0');

		String text = sb.toString();
		drawPaint.getTextBounds(text, 0, text.length(), priceBounds);
	}

	/**
	 * Draws nothing until both buffers exist and are non-empty, and draws no chart while count is
	 * 0.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (bidValues == null || askValues == null || bidValues.length == 0 || askValues.length == 0) return;
		if (count > 0) {
			int rightMargin = (int) DeviceUtils.dpToPx(16);
			int width = getWidth() - rightMargin;
			// One tick per dp of the width left after the margin and axis column, less 15.
			// Example: 300 dp after the margin with a 60 dp axis shows 300 - 60 - 16 + 1 = 225
			// ticks; first is clamped to 0.
			int visibleCount = (int) ((width - axisWidth) / DeviceUtils.dpToPx(1) -
					16 + 1);
			int first = Math.max(0, count - visibleCount);
			// recalculate scale
			updateScale(first);
			// format price
			String fmt_bid, fmt_ask;
			fmt_bid = Formatter.formatPrice(bidValues[count - 1], digits, formatMode);
			fmt_ask = Formatter.formatPrice(askValues[count - 1], digits, formatMode);
			// grid top padding
			int axisPadding = (int) (priceBounds.height() + padding * 2);
			axisWidth = (int) (priceBounds.width() + padding * 2);
			int bottom_padding = axisPadding / 2;
			int top_padding = bottom_padding;
			// A level at the top of the range draws its label above the line. The top padding
			// therefore grows to the label height plus its descent and 3 dp.
			if (tradeParams != null) {
				if (tradeParams.price == maxPrice) {
					Paint paint = drawPaint;
					paint.getTextBounds(priceTradeLabel, 0, priceTradeLabel.length(), textBounds);
					top_padding = (int) Math.max(top_padding,
							(textBounds.height() + paint.getFontMetrics().bottom +
									DeviceUtils.dpToPx(3)));
				}
				if (tradeParams.triggerPrice == maxPrice) {
					Paint paint = drawPaint;
					paint.getTextBounds(orderPriceLabel, 0, orderPriceLabel.length(), textBounds);
					top_padding = (int) Math.max(top_padding,
							(textBounds.height() + paint.getFontMetrics().bottom +
									DeviceUtils.dpToPx(3)));
				}
			}
			//--
			drawGrid(canvas, 0, top_padding, getWidth() - rightMargin,
					getHeight() - bottom_padding - top_padding);
			drawPrices(canvas, 0, top_padding, width, getHeight() - bottom_padding -
					top_padding, fmt_bid, fmt_ask, first);
		}

		// Recording the time here also throttles scheduleInvalidate after draws the system
		// triggers.
		lastDrawTime = System.currentTimeMillis();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// re-allocate buffers
		int new_size = (int) Math.ceil(w / DeviceUtils.dpToPx(1));
		bidValues = resizeArray(new_size, bidValues);
		askValues = resizeArray(new_size, askValues);
		count = Math.min(count, bidValues.length);
		invalidate();
	}

	/**
	 * Refreshes digits from the terminal's symbol cache when one is available. A different symbol
	 * empties the shared buffers by zeroing count and resets lastDrawTime so the next tick draws
	 * at once. The same symbol keeps the ticks already collected.
	 */
	public void setCurrentSymbol(final long new_symbol) {
		TerminalSymbols cache = Terminal.peekInstance();
		if (cache != null) {
			SymbolInfo meta = cache.symbolsInfo(new_symbol);
			if (meta != null) {
				digits = meta.digits;
			}
		}

		if (symbolId != new_symbol) {
			symbolId = new_symbol;
			count = 0;
			lastDrawTime = 0;
			invalidate();
		}
	}

	/**
	 * Passing null removes every level line; new levels join the price range on the next draw.
	 */
	public void setTradeParams(TradeAction tradeParams) {
		this.tradeParams = tradeParams;
		invalidate();
	}

}
