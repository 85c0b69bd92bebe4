/*
 * A TextView that takes its typeface from FontCache by style and falls back to the passed one. It
 * also recovers from an ArrayIndexOutOfBoundsException during measuring by turning off ellipsizing
 * and measuring again.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.FontCache;

public class RobotoTextView extends TextView
{
	public RobotoTextView(Context context)
	{
		super(context);
	}

	public RobotoTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RobotoTextView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} catch (ArrayIndexOutOfBoundsException e) {
			// retry measuring without ellipsizing
			setEllipsize(null);
			// Ellipsizing stays off for this view from now on. If the second measure throws, the
			// exception is not caught and propagates.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void setTypeface(Typeface tf, int style)
	{
		Typeface typeface = FontCache.loadTypeface(style, getContext());
		if (typeface != null) {
			super.setTypeface(typeface);
		} else {
			super.setTypeface(tf, style);
		}
	}
}
