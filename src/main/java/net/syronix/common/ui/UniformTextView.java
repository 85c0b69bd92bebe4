package net.syronix.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line text view that shrinks its text to fit the padded box, never growing above the last
 * size set.
 */
public class UniformTextView extends RobotoTextView
{
	private static final Rect bounds = new Rect();

	// real text size
	private float originalTextSize = -1;

	// constructor
	public UniformTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initTextSize();
	}

	// constructor
	public UniformTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initTextSize();
	}

	// resize text
	private void resizeTextToFit()
	{
		// Skips calls made before initTextSize records a size, such as those during superclass
		// construction, when the field is 0 or -1.
		if (originalTextSize <= 0) {
			return;
		}

		CharSequence text = getText();
		float refWidth =  getWidth() - getPaddingLeft() - getPaddingRight();
		float refHeight = getHeight() - getPaddingTop() - getPaddingBottom();

		if (text == null ||  refWidth <= 0 || refHeight <= 0) {
			return;
		}

		// create Paint with the same properties as in TextView
		TextPaint originalPaint = getPaint();
		TextPaint paint = new TextPaint(originalPaint);
		paint.baselineShift = originalPaint.baselineShift;
		paint.setTypeface(originalPaint.getTypeface());

		// set the text size to max value
		paint.setTextSize(originalTextSize);

		// measure text as a single boring line
		paint.getTextBounds(text.toString(), 0, text.length(), bounds);
		BoringLayout.Metrics fm = BoringLayout.isBoring(text, paint);
		// Text that is not boring, such as multi-line or bidirectional text, keeps its current
		// size.
		if (fm == null) {
			return;
		}

		// create layout with very wide width, so that all the text is on one line
		BoringLayout layout = BoringLayout.make(text, paint, 2 * getWidth(),
				Layout.Alignment.ALIGN_CENTER, 1f, 0, fm, true);

		int lineCount = layout.getLineCount();
		int textWidth = (int)layout.getLineWidth(0);
		int textHeight = layout.getLineTop(lineCount);

		if (textWidth > 0) {
			float oldTextSize = originalTextSize;
			// The tighter dimension limits the scale: a 100px-wide box with 200px-wide text gives
			// 0.5, so 20px becomes 10px.
			float ratio = Math.min(refWidth / textWidth, refHeight / textHeight);

			if (ratio > 1) {
				// Goes to super so the fitted size never overwrites originalTextSize; ratios above
				// 1 reset to the full size.
				super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			} else {
				super.setTextSize(TypedValue.COMPLEX_UNIT_PX, oldTextSize * ratio);
			}
		}
	}

	// on init
	private void initTextSize()
	{
		// fitting works on a single line
		setSingleLine();

		// record the text size
		originalTextSize = getTextSize();
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		// Refit only when the view bounds changed.
		if (changed) {
			resizeTextToFit();
		}
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type)
	{
		super.setText(text, type);
		resizeTextToFit();
	}

	@Override
	public void setTextSize(int unit, float textSize)
	{
		// get info
		Context context = getContext();
		Resources r = (context == null)? Resources.getSystem() : context.getResources();

		// convert to pixel
		originalTextSize = TypedValue.applyDimension(unit, textSize, r.getDisplayMetrics());
		super.setTextSize(unit, textSize);
		resizeTextToFit();
	}
}
