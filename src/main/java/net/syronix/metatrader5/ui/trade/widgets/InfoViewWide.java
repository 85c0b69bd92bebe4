/*
 * Draws a wrapping row of label/value text pairs in a custom view: each pair is a label in the
 * view's text color followed by a value in its own color. Callers must call clearItems first,
 * because that is what creates the item list; addItem and addColoredItem then append to it.
 * onMeasure runs the same left-to-right wrapping pass as onDraw to work out the height, and onDraw
 * then paints each item along that flow.
 */
package net.syronix.metatrader5.ui.trade.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

import net.syronix.metatrader5np.R;

import unnamed.DeviceUtils;
import unnamed.FontCache;

public class InfoViewWide extends View {
	private final Paint   paint = new Paint();
	private final Rect    labelBounds = new Rect();
	private final Rect    valueBounds = new Rect();
	/**
	 * Stays null until clearItems runs, and both drawing and measuring skip all work while it is
	 * null.
	 */
	private ArrayList<InfoItem> items;
	private int           lineHeight;
	private int           textColor;

	public InfoViewWide(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUi(context);
	}

	public InfoViewWide(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupUi(context);
	}

	private void setupUi(Context context) {
		paint.setTypeface(FontCache.get(1, context));
		final Resources res = getResources();
		if (res != null) {
			final DisplayMetrics metrics = getResources().getDisplayMetrics();
			// Uses 14 scaled pixels, so the user's font-size setting affects the text.
			paint.setTextSize(14 * metrics.scaledDensity);
			textColor = res.getColor(R.color.info_view_wide_text);
		} else {
			paint.setTextSize(DeviceUtils.toPx(14));
			textColor = Color.BLACK;
		}
		paint.setAntiAlias(true);
		// Each line is at least 30dp tall, or taller when the text size exceeds that.
		lineHeight = (int) Math.max(DeviceUtils.toPx(30), paint.getTextSize());
	}

	public void addItem(String label, String value) {
		items.add(new InfoItem(label, value, textColor));
	}

	public void addColoredItem(String label, String value, int color) {
		items.add(new InfoItem(label, value, color));
	}

	/**
	 * Creates the list lazily on the first call and reuses it afterwards.
	 */
	public void clearItems() {
		if (items == null) {
			items = new ArrayList<>();
		} else {
			items.clear();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (labelBounds == null || valueBounds == null || paint == null || items == null) {
			return;
		}

		final int leftPadding = getPaddingLeft();
		final int rightPadding = getPaddingRight();
		int x = leftPadding;
		int y = lineHeight;
		// Offset that vertically centres text inside a line: lineHeight 90 and text size 42 give
		// (90-42)/2 = 24.
		final int textAdjust = (int) (lineHeight - paint.getTextSize()) / 2;

		for (int i = 0; i < items.size(); i++) {
			final InfoItem item = items.get(i);
			if (item == null) {
				continue;
			}

			// measure label and value
			paint.getTextBounds(item.label, 0, item.label.length(), labelBounds);
			paint.getTextBounds(item.value, 0, item.value.length(), valueBounds);

			// if no space for next item, wrap to next line
			final int separatorWidth = (int) DeviceUtils.toPx(8) + (int) DeviceUtils.toPx(10);
			// Reserves both gaps (8dp after the label, 10dp after the value) plus right padding,
			// and starts a new line when the pair would reach the view's width.
			if (x + separatorWidth + labelBounds.width() + valueBounds.width() + rightPadding >= getWidth()) {
				x = leftPadding;
				y += lineHeight;
			}

			paint.setColor(textColor);
			canvas.drawText(item.label, x, y - textAdjust, paint);
			x += labelBounds.width() + (int) DeviceUtils.toPx(8);
			paint.setColor(item.color);
			canvas.drawText(item.value, x, y - textAdjust, paint);

			x += valueBounds.width() + (int) DeviceUtils.toPx(10);
		}
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);

		if (labelBounds == null || valueBounds == null || paint == null || items == null) {
			return;
		}

		final int rightPadding = getPaddingRight();
		final int leftPadding = getPaddingLeft();

		int xx = leftPadding;
		int y = lineHeight;
		for (final InfoItem item : items) {
			if (item == null) {
				continue;
			}
			paint.getTextBounds(item.label, 0, item.label.length(), labelBounds);
			paint.getTextBounds(item.value, 0, item.value.length(), valueBounds);

			final int separatorWidth = (int) DeviceUtils.toPx(8) + (int) DeviceUtils.toPx(10);
			// Same wrap test as onDraw, but against the width super.onMeasure just set, so the
			// line count matches what gets drawn.
			if (xx + separatorWidth + labelBounds.width() + valueBounds.width() + rightPadding >= getMeasuredWidth()) {
				xx = leftPadding;
				y += lineHeight;
			}
			// Advances by the same total as onDraw: label, 8dp, value, 10dp.
			xx += separatorWidth + labelBounds.width() + valueBounds.width();
		}

		// Height is the number of lines times lineHeight, so three lines give 3 × lineHeight.
		setMeasuredDimension(MeasureSpec.getSize(widthSpec), y);
	}

	// Container class to store InfoView items
	static class InfoItem {
		final String label;
		String value;
		final int color;

		InfoItem(String label, String value, int color) {
			this.label = label;
			this.value = value;
			this.color = color;
		}
	}
}
