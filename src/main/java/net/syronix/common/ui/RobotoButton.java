/*
 * A Button that replaces every requested typeface with one that FontCache loads for the requested
 * style. When FontCache returns null, it keeps the passed typeface and style.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.FontCache;

public class RobotoButton extends Button
{
	public RobotoButton(Context context)
	{
		super(context);
	}

	public RobotoButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RobotoButton(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setTypeface(Typeface tf, int style)
	{
		Typeface typeface = FontCache.loadTypeface(style, getContext());
		if (typeface != null) {
			// The one-argument form applies the cached font as it is, without a synthetic style on
			// top.
			super.setTypeface(typeface);
		} else {
			super.setTypeface(tf, style);
		}
	}
}
