package net.syronix.metatrader5.ui.trade.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;

import net.syronix.common.ui.RobotoEditText;

import unnamed.FontCache;
import unnamed.PriceMath;
import unnamed.ViewDoubleListener;

public class AmountEdit extends RobotoEditText implements View.OnFocusChangeListener {
	/**
	 * With digits 2 the scale is 100, so value 150 is shown as "1.50".
	 */
	private long                    value = 0; // value scaled by 10^digits
	private long                    scale = 1;
	private int                     step = 1;
	private int		                digits = 0;
	private boolean                 minEnabled = false;
	private boolean                 maxEnabled = false;
	private long                    minValue = 0;
	private long                    maxValue = 0;
	private long                    deferredValue = 0;
	private long                    beforeCorrect = 0;
	private boolean                 deferCorrect = false;
	private boolean                 negativeEnabled = false;
	private int                     styleIndex = 1;
	private final AmountWatcher     watcher = new AmountWatcher();
	private ViewDoubleListener      listener = null;

	// handler and task to notify listener
	private final Handler           handler = new Handler(Looper.getMainLooper());
	private final Runnable          notifyTask = this::notifyListener;

	public AmountEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupInput();
	}

	public AmountEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupInput();
	}

	private static long pow10(int digits) {
		long power = 1;
		for (int i = 0; i < digits; i++) {
			power *= 10;
		}
		return power;
	}

	// limit value using minValue and maxValue
	private void clampValue() {
		if (maxEnabled && value > maxValue) {
			value = maxValue;
		}
		// Zero is exempt from the minimum, so an empty amount stays 0. The maximum is applied
		// first, so when minValue exceeds a nonzero maxValue the result is minValue.
		if (value != 0 && minEnabled && value < minValue) {
			value = minValue;
		}
	}

	private void updateText() {
		final Editable text = getText();
		watcher.applyText(text, value);
	}

	private static long roundToStep(long amount, int step) {
		if (step == 0 || amount % step == 0) {
			return amount;
		}
		// Integer division truncates toward zero. With step 10, 157 gives 150 and -157 gives -150.
		return (amount / step) * step;
	}

	private static long scaleToLong(double value, long scale, int digits) {
		// The value is rounded before the cast, because a product such as 0.29 * 100 can land just
		// below 29 and the cast alone truncates.
		return (long) PriceMath.round(value * scale, digits);
	}

	// notify user value has changed
	private void notifyListener() {
		if (listener != null) {
			final double value = PriceMath.toDouble(this.value, scale);
			listener.onViewValue(this, value);
		}
	}

	private void setupInput() {
		setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		setFilters(new InputFilter[] { new MaxLimitFilter() });
		addTextChangedListener(watcher);
		setOnFocusChangeListener(this);
	}

	// Decrement input value by step. Do not allow negative values.
	public void decrementStep() {
		// step must be nonzero, since % by zero throws ArithmeticException. With step 10, 157
		// becomes 150 and 150 becomes 140. A result of 0 or below restores the saved value.
		final long saved = value;
		// correct previous value before decrementing
		if (value % step == 0) {
			value -= step;
		} else {
			// round down to nearest step
			value -= value % step;
		}
		// keep previous value if result is not positive
		if (value <= 0) {
			value = saved;
		}
		clampValue();
		updateText();
	}

	// Decrement input value by step multiplied 10x. Do not allow negative values.
	public void decrementTenSteps() {
		final long saved = value;
		// correct previous value before decrementing
		if (value % step == 0) {
			value -= (long) step * 10;
		} else {
			// round down to nearest step
			value -= value % step;
			// Rounding down counts as one step, so nine more make ten. With step 10, 157 goes to
			// 150 and then to 60.
			value -= (long) step * 9;
		}
		// keep previous value if result is not positive
		if (value <= 0) {
			value = saved;
		}
		clampValue();
		updateText();
	}

	public long getBeforeCorrect() {
		return beforeCorrect;
	}

	// Get number of digits used in volume edit.
	public int getDigits() {
		return digits;
	}

	public long getMaxValue() {
		return maxValue;
	}

	public long getMinValue() {
		return minValue;
	}

	// Get volume step in internal units.
	public int getStep() {
		return step;
	}

	public double getValueDouble() {
		return PriceMath.round((double) value / scale, digits);
	}

	public long getValueLong() {
		return value;
	}

	// Increment input value by step.
	public void incrementStep() {
		value += step;
		// truncate value if it has fractions
		if (value % step != 0) {
			value -= value % step;
		}
		clampValue();
		updateText();
	}

	// Increment input value by step multiplied 10x.
	public void incrementTenSteps() {
		// The long cast keeps step * 10 from overflowing int.
		value += (long) step * 10;
		// truncate value if it has fractions
		if (value % step != 0) {
			value -= value % step;
		}
		clampValue();
		updateText();
	}

	// Complete deferred value change when editing field has lost focus.
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			commitDeferred();
		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Saved state reaches the superclass as null, so the shown text never comes from restored
		// state. It comes from value through the setters.
		super.onRestoreInstanceState(null);
	}

	// Set value truncated to a multiple of current step.
	public void setRoundedValue(long newValue) {
		value = roundToStep(newValue, step);
		clampValue();
		updateText();
	}

	// Complete deferred value change.
	public void commitDeferred() {
		// This reduces to deferredValue > 0. A zero or negative deferred value is never applied
		// and stays stored.
		if ((deferredValue != 0 || value != 0) && deferredValue > 0) {
			setRoundedValue(deferredValue);
			deferredValue = 0;
		}
	}

	// Enable or disable deferred amount change.
	// Value correct will be deferred until amount edit loses focus.
	public void setDeferCorrectEnabled(boolean enable) {
		deferCorrect = enable;
	}

	// Set number of digits to format number.
	public void setDigits(int digits) {
		this.digits = digits;
		// value is not rescaled. 150 reads "1.50" with digits 2 and "0.150" with digits 3, so
		// callers keeping the decimal must convert value too.
		this.scale = pow10(digits);
		updateText();
	}

	// Set maximal allowed volume value for limit
	public void setMaxValue(long maxValue) {
		maxEnabled = true;
		this.maxValue = maxValue;
		clampValue();
		updateText();
	}

	// Set minimal allowed volume value for limit
	public void setMinValue(int minValue) {
		minEnabled = true;
		this.minValue = minValue;
		clampValue();
		updateText();
	}

	// Change if negative values can be input.
	public void setNegativeNumbersEnabled(boolean enable) {
		negativeEnabled = enable;
	}

	// Set listener to notify when value has changed.
	public void setOnAmountChangeListener(ViewDoubleListener newListener) {
		listener = newListener;
	}

	// Set non-numeric text which can't be modified.
	public void setStaticText(String text) {
		// Without the watcher the text is no longer parsed or reformatted, and the new filter list
		// drops MaxLimitFilter. Nothing in this class adds the watcher back.
		removeTextChangedListener(watcher);
		setFilters(new InputFilter[] {new InputFilter.AllCaps()});
		setTypeface(FontCache.get(1, getContext()));
		setText(text);
	}

	// Modify volume step.
	public void setStep(int newStep) {
		step = newStep;
		updateText();
	}

	@Override
	public void setTypeface(Typeface typeface, int style) {
		styleIndex = style;
		super.setTypeface(typeface, style);
	}

	// Set value directly. No value format is applied.
	public void setValue(long newValue) {
		value = newValue;
		clampValue();
		updateText();
	}

	// Set maximal value as decimal using number of digits to format. May initiate value change
	public void setMaxDecimal(double newValue, int newDigits) {
		maxEnabled = true;
		digits = newDigits;
		scale = pow10(newDigits);
		maxValue = scaleToLong(newValue, scale, digits);
		clampValue();
		updateText();
	}

	// Set decimal value using number of digits to format. May initiate value change
	public void setValueDecimal(double newValue, int newDigits) {
		digits = newDigits;
		scale = pow10(newDigits);
		setValue(scaleToLong(newValue, scale, digits));
	}

	// Filter to limit input value
	private class MaxLimitFilter implements InputFilter {
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			if (!maxEnabled) {
				return null;
			}
			final double value;
			try {
				StringBuilder builder = new StringBuilder();
				builder.append(dest);
				builder.replace(dstart, dend, "");
				builder.insert(dstart, source);
				// This builds the text as it would read after the edit. Unparseable text, or a
				// value above maxValue once scaled, is refused by returning ""; null keeps the
				// edit.
				value = Double.parseDouble(builder.toString());
				if (scaleToLong(value, scale, digits) > maxValue) {
					return "";
				}
			} catch (Exception e) {
				return "";
			}
			return null;
		}
	}

	private class AmountWatcher implements TextWatcher {
		// states:
		// 0 - idle
		// 1 - edit in progress
		// 2 - first character typed into empty text
		// 3 - text replaced by formatter
		private int             state = 0;
		private int             pendingStart;
		private int             pendingCount;

		// apply new value to text
		private void applyText(Editable text, long newValue) {
			value = newValue;
			if (value == 0 && getHint() != null) {
				// show hint for zero amount
				if (text.length() > 0) {
					text.clear();
				}
				state = 0;
				// The listener is posted rather than called, so it runs after the current edit
				// returns. Each call posts again, so one edit can notify several times.
				handler.post(notifyTask);
				return;
			}
			state = 3;

			final StringBuilder builder = formatAmount(newValue);
			text.replace(0, text.length(), builder);
			state = 0;
			handler.post(notifyTask);
		}

		// format amount for display
		private StringBuilder formatAmount(long amount) {
			final StringBuilder builder = new StringBuilder();
			if (scale == 1) {
				builder.append(amount);
				return builder;
			}
			final boolean negative = (amount < 0);
			amount = Math.abs(amount);
			// With digits 2, -1505 gives "15", ".", fraction 5 padded to "05", then the sign:
			// "-15.05".
			builder.append(amount / scale);
			builder.append('.');
			final long fraction = amount % scale;

			final int decimalStart = builder.length();
			builder.append(fraction);
			// pad fraction with zeros
			while (builder.length() - decimalStart < digits) {
				builder.insert(decimalStart, '0');
			}
			if (negative) {
				builder.insert(0, '-');
			}
			return builder;
		}

		// Find position of decimal point delimiter in CharSequence.
		private int findDecimalPoint(CharSequence value) {
			for (int i = 0; i < value.length(); i++) {
				if (value.charAt(i) == '.') {
					return i;
				}
			}
			return -1;
		}

		@Override
		public void afterTextChanged(Editable editable) {
			if (state == 3) {
				// formatter posted update. there is nothing to adjust.
				// do not notify listener
				return;
			}
			// first character was typed into empty text
			if (state == 2) {
				if (pendingStart >= editable.length()) {
					// Text written here re-enters this watcher with state still 2.
					// beforeTextChanged resets state to 0 and skips classifying that edit.
					editable.append("0");
					if (editable.length() > 0) {
						// put cursor before appended zero
						setSelection(editable.length() - 1);
					}
				} else {
					final boolean isJustHint = (pendingStart == 0) && (editable.length() == 1);
					if (!isJustHint && value >= 0) {
						editable.insert(pendingStart, "0");
					}
					if (isJustHint) {
						pendingStart++;
					}
					if (pendingStart < editable.length()) {
						// move cursor to pending position
						setSelection(pendingStart);
					}
				}
			}
			state = 0;
			// manually input invalid value may cause exception
			try {
				final double inputValue = (editable.length() > 0) ? Double.parseDouble(editable.toString()) : 0;
				// "1.237" with scale 100 rounds to 124, and empty text counts as 0.
				beforeCorrect = Math.round(inputValue * scale);
				if (beforeCorrect != value) {
					final long corrected = roundToStep(beforeCorrect, step);
					if (deferCorrect) {
						// keep "dirty value" visible, store corrected value until focus is lost
						value = roundToStep(corrected, step);
						// The value is clamped and notified now, but the typed text stays. If
						// positive, commitDeferred writes it into the text when focus is lost.
						clampValue();
						deferredValue = value;
						handler.post(notifyTask);
					} else {
						setRoundedValue(corrected);
					}
				}
			} catch (NumberFormatException e) {
				// restore previous amount if value was invalid
				applyText(editable, value);
			}
			if (editable.length() > 0) {
				// Empty text uses font index 0. Otherwise the style from the last two-argument
				// setTypeface call is used.
				setTypeface(FontCache.get(styleIndex, getContext()));
			} else {
				setTypeface(FontCache.get(0, getContext()));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (state != 0) {
				// add nothing
				state = 0;
				return;
			}

			final int pointIndex = findDecimalPoint(s);
			if (count > 0 && after == 0) {
				// This is delete operation
				state = 1;
				pendingStart = start;
				pendingCount = count;
			} else if (count == 0 && after > 0 && pointIndex > -1 && pointIndex < start) {
				// This is insert operation after decimal point
				state = 1;
				pendingStart = start + after;
				pendingCount = after;
			} else if ((pointIndex == 1 || (digits == 0 && s.length() == 1)) && start <= 1 && count == 0 && after > 0 && s.charAt(0) == '0') {
				// This is insert operation near leading 0... adapt digit insert position
				state = 1;
				if (start == 0) {
					pendingStart = start + after;
				} else {
					pendingStart = start - after;
				}
				pendingCount = 1;
			} else if (s.length() == 0 && after == 1) {
				// first insert occurred in empty amount
				state = 2;
				pendingStart = 0;
				pendingCount = 1;
			} else {
				// usual insert or replace operation
				state = 1;
				pendingStart = start;
				pendingCount = count;
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}
}
