/*
 * An EditText whose setTypeface first asks FontCache for a font matching the style. It uses that
 * font if one is found, and otherwise falls back to the given typeface and style.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.FontCache;

public class RobotoEditText extends EditText
{
	public RobotoEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public RobotoEditText(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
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
