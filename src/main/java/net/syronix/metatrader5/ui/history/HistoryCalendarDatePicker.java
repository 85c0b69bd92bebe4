/*
 * Turns taps into start-then-end picks on the base range selector. A first tap, or one before the
 * stored start, selects that day and stores it as start. A later tap completes the range and,
 * unless it repeats the start day, makes the next tap a new start.
 */
package net.syronix.metatrader5.ui.history;

import android.annotation.SuppressLint;

import com.google.android.material.datepicker.RangeDateSelector;

@SuppressLint("RestrictedApi")
public class HistoryCalendarDatePicker extends RangeDateSelector {
	private boolean expectingStart = true;
	private Long rangeStart = null;
	@Override
	public void select(long selection) {
		if (!expectingStart && selection >= rangeStart) {
			super.select(rangeStart);
			super.select(selection);
			if (selection != rangeStart)
			{
				expectingStart = true;
			}
		} else {
			super.select(selection);
			super.select(selection);
			rangeStart = selection;
			expectingStart = false;
		}
	}
}
