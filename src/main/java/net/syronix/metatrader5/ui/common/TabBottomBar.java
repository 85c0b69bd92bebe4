/*
 * A TabBar variant that draws a small cosine-shaped bump, centered under the selected tab, in
 * place of the flat bar. The curve is precomputed once per process from screen density into
 * wavePoints: one height per pixel column.
 */
package net.syronix.metatrader5.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import unnamed.DeviceUtils;

public class TabBottomBar extends TabBar
{
	/**
	 * Sizes are 5 dp and 18 dp in pixels. With density 2, waveWidth is 36, waveStep is 2π/36 and
	 * the amplitude is 10. Point i is 5*(cos(-π+step*i)+1), so i=0 gives 0 and i=18 gives 10. The
	 * loop stops before the last index, which keeps its default 0.
	 */
	private static final float waveAmplitude = DeviceUtils.getDensity() * 5f;
	private static final float waveWidth = DeviceUtils.getDensity() * 18;
	private static final float waveStep = (float) (2 * Math.PI / waveWidth);
	private static final float[] wavePoints = new float[(int) waveWidth];

	static
	{
		// y = A / 2 * (cos(x - PI) + 1)
		for (int i = 0; i < wavePoints.length - 1; i++)
			wavePoints[i] = (float) (waveAmplitude/2 * (Math.cos(-Math.PI + waveStep * i) + 1));
	}

	public TabBottomBar(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void drawSelectedIndicator(final Canvas canvas, final Paint brush)
	{
		int indicatorOffset = 0;
		for (int i = 0; i < getSelected(); i++)
		{
			indicatorOffset += getChildAt(i).getWidth();
		}
		// Centers the curve in the selected tab. For example, a 100 px tab with a 36 px curve
		// starts 32 px in from the tab's left edge.
		indicatorOffset = (int) (indicatorOffset + (getChildAt(getSelected()).getMeasuredWidth() - waveWidth)/2);

		brush.setColor(Color.WHITE);
		brush.setStrokeWidth(DeviceUtils.getDensity());

		// Each white line joins curve point i to its mirror point n-1-i, so together they fill the
		// area under the bump in white.
		for (int i = 0; i < wavePoints.length; i++)
			canvas.drawLine(
				indicatorOffset + i, getMeasuredHeight() - wavePoints[i],
				indicatorOffset + (wavePoints.length - 1 - i), getMeasuredHeight() - wavePoints[wavePoints.length - 1 - i],
				brush);

		brush.setColor(underlineColor);
		brush.setAntiAlias(true);

		// Antialiased segments between neighbouring points then outline the curve in
		// underlineColor on top of the white fill.
		for (int i = 1; i < wavePoints.length; i++)
			canvas.drawLine(
				indicatorOffset + i - 1, getMeasuredHeight() - wavePoints[i - 1],
				indicatorOffset + i, getMeasuredHeight() - wavePoints[i],
				brush);
	}

	@Override
	protected void initResources()
	{
		super.initResources();
	}

	public TabBottomBar(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
