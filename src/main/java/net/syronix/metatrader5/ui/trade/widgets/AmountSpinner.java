package net.syronix.metatrader5.ui.trade.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import net.syronix.metatrader5.types.SymbolInfo;
import net.syronix.metatrader5np.R;

import unnamed.ViewDoubleListener;

/* AmountSpinner is a set of widgets to trade amount or volume including amount edit element. */
public class AmountSpinner extends FrameLayout implements View.OnClickListener, ViewDoubleListener {
    // volume values are scaled by 1e8: volume 1.0 is 100000000. scale converts them to amount edit units.
    private long               scale = 1;
    private long               minValue = 0;
    private long               maxValue = Integer.MAX_VALUE;
    private long               step = 1;
    private AmountEdit         amountEdit;
    private DecimalFormat      decimalFormat;
    private ViewDoubleListener valueListener;
	protected static final String ellipsis = new String(Character.toChars(0x2026));

	public AmountSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupUI(context);
	}

    public AmountSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		setupUI(context);
    }

	// Set state of buttons for amount edit.
	private void updateButtons() {
		// Limits come from the edit, so they are in edit units like value. This runs on every
		// value notification.
		final long value = (amountEdit == null) ? 0 : amountEdit.getValueLong();
		final long minValue = (amountEdit == null) ? 0 : amountEdit.getMinValue();
		final long maxValue = (amountEdit == null) ? 0 : amountEdit.getMaxValue();
		final boolean enabled = (amountEdit != null && amountEdit.isEnabled());
		final View backFastButton = findViewById(R.id.button_fast_back);
		if (backFastButton != null) {
			backFastButton.setEnabled(enabled && value > minValue);
		}
		final View backButton = findViewById(R.id.button_back);
		if (backButton != null) {
			backButton.setEnabled(enabled && value > minValue);
		}
		final View forwardButton = findViewById(R.id.button_forward);
		if (forwardButton != null) {
			forwardButton.setEnabled(enabled && value < maxValue);
		}
		final View forwardFastButton = findViewById(R.id.button_fast_forward);
		if (forwardFastButton != null) {
			forwardFastButton.setEnabled(enabled && value < maxValue);
		}
	}

	// Move focus to the view set as next focus forward.
	private boolean focusNextField() {
		// correct "dirtied" value in deferred mode before switching focus
		commitPending();
		final View rootView = getRootView();
		// Returning false leaves the IME action to default handling when there is no next view.
		if (rootView == null) {
			return false;
		}
		final View nextView = rootView.findViewById(getNextFocusForwardId());
		if (nextView == null) {
			return false;
		}
		nextView.requestFocus();
		return true;
	}

    // Pass limits and step to amount edit in its units
    private void applyLimits() {
        if (amountEdit != null) {
            // Integer division truncates to edit units. The int casts keep only the low 32 bits,
            // so minValue / scale and step / scale must fit in an int.
            amountEdit.setMinValue((int) (minValue / scale));
        }
        if (amountEdit != null) {
            amountEdit.setMaxValue(maxValue / scale);
        }
        if (amountEdit != null) {
			amountEdit.setStep((int) (step / scale));
        }
    }

    // Set +/- buttons label when step was changed.
	private void updateButtonLabels() {
		// Button labels can be step-based or just -10 -1 +1 +10 based on symbol digits.
		final int digits = getDigits();
		final String[] buttonLabels = { "-" + ellipsis + "10", "-" + ellipsis + "1", "+" + ellipsis + "1", "+" + ellipsis + "10" };
		final int buttonIds[] = { R.id.button_fast_back, R.id.button_back, R.id.button_forward, R.id.button_fast_forward };
		for (int i = 0; i < buttonIds.length; i++) {
			final TextView button = (TextView) findViewById(buttonIds[i]);
			if (button != null) {
				if (digits <= 2) {
					// step-based labels: one step for inner buttons, ten steps for outer ones
					final int stepMultiplier = (i == 1 || i == 2) ? 1 : 10;
					// step is in 1e8 units. Step 1000000 labels the inner buttons "-0.01" and
					// "+0.01" and the outer ones "-0.1" and "+0.1".
					final double buttonStep = (step / 100000000.0) * stepMultiplier;
					button.setText(((i < 2) ? "-" : "+") + decimalFormat.format(buttonStep));
				} else {
					button.setText(buttonLabels[i]);
				}
			}
		}
	}

	// Initialize user interface
	private void setupUI(Context context) {
		final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		symbols.setDecimalSeparator('.');
		// The separator is forced to '.' so labels match the edit, which formats with '.' and
		// parses with Double.parseDouble, whatever the locale.
		decimalFormat = new DecimalFormat("#.##", symbols);

		inflate(context, R.layout.control_amount_spinner, this);
		amountEdit = findViewById(R.id.amount_edit);
		amountEdit.setOnAmountChangeListener(this);

		final int buttonIds[] = { R.id.button_fast_back, R.id.button_back, R.id.button_forward, R.id.button_fast_forward };
		for (final int id : buttonIds) {
			final View button = findViewById(id);
			if (button != null) {
				button.setOnClickListener(this);
			}
		}
		// Focus moves to the next field when "Next" ime action is pressed.
		amountEdit.setNextFocusForwardId(getNextFocusForwardId());
		if (getNextFocusForwardId() != 0) {
			amountEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
		amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_NEXT) {
					return focusNextField();
				}
				return false;
			}
		});
	}

	// Listener callback from AmountEdit. Update buttons state and notify other listeners.
	@Override
	public void onViewValue(View view, double value) {
		updateButtons();
		if (valueListener != null) {
			valueListener.onViewValue(this, value);
		}
	}

    // Commit deferred value changes in amount edit.
    public void commitPending() {
        if (amountEdit != null) {
            amountEdit.commitDeferred();
        }
    }

    // Get value before correct.
    public long getBeforeCorrect() {
        if (amountEdit != null) {
            // This is the typed value before step rounding, converted to 1e8 units.
            return amountEdit.getBeforeCorrect() * scale;
        }
        return 0;
    }

    // Get number of digits used in amount edit.
    public int getDigits() {
        if (amountEdit != null) {
            return amountEdit.getDigits();
        }
        return 0;
    }

    // Get volume or amount value scaled by 1e8
    public long getValue() {
        if (amountEdit != null) {
            return amountEdit.getValueLong() * scale;
        }
        return 0;
    }

	@Override
	public void onClick(View view) {
		if (amountEdit == null) {
			return;
		}
		final int buttonId = view.getId();
		switch (buttonId) {
			case R.id.button_fast_back:
				amountEdit.decrementTenSteps();
				break;
			case R.id.button_back:
				amountEdit.decrementStep();
				break;
			case R.id.button_forward:
				amountEdit.incrementStep();
				break;
			case R.id.button_fast_forward:
				amountEdit.incrementTenSteps();
				break;
		}
	}

    // Enable or disable deferred amount change.
    // Value correct will be deferred until amount edit loses focus.
    public void setDeferCorrectEnabled(boolean enable) {
        if (amountEdit != null) {
            amountEdit.setDeferCorrectEnabled(enable);
        }
    }

    // Set number of digits to format number.
    public void setDigits(int newDigits) {
        if (amountEdit != null) {
            amountEdit.setDigits(newDigits);
        }
    }

    // Make spinner control enabled or disabled
    @Override
    public void setEnabled(boolean enable) {
        final Resources resource = getResources();
        if (resource == null) {
            return;
        }
        final int textColor = resource.getColor(enable ? R.color.control_text_color : R.color.text_disabled);
        // amountEdit must already be inflated, and the buttons must be TextViews for the color
        // cast.
        amountEdit.setEnabled(enable);
        amountEdit.setTextColor(textColor);
        final int buttonColor = resource.getColor(enable ? R.color.buy_text : R.color.text_disabled);
        final int buttonIds[] = { R.id.button_fast_back, R.id.button_back, R.id.button_forward, R.id.button_fast_forward };
        for (final int id : buttonIds) {
            final View button = findViewById(id);
            if (button != null) {
                button.setEnabled(enable);
                ((TextView) button).setTextColor(buttonColor);
            }
        }
    }

    // Set maximal allowed volume value
	public void setMaxValue(long value) {
		// This is skipped when the value is unchanged. A first call with Integer.MAX_VALUE, the
		// default, forwards no maximum to the edit until applyLimits runs for another reason.
		if (maxValue != value) {
			maxValue = value;
			applyLimits();
		}
	}

	// Set minimal allowed volume value
	public void setMinValue(long value) {
		minValue = value;
		applyLimits();
	}

	public void setOnValueChangeListener(ViewDoubleListener listener) {
		valueListener = listener;
	}

	// Modify volume step.
	public void setStep(long newStep) {
		// Order matters here. The old value is read with the old scale, and setDigits does not
		// rescale the edit's value. So the value is reapplied only after the new scale and limits
		// are set, and clamping uses the new limits.
		final long oldValue = getValue();
		final SymbolInfo.VolumeWrapper volumeConstants = SymbolInfo.getVolumeWrapper(newStep);
		setDigits(volumeConstants.digits);
		step = newStep;
		// A multiplier of 100 gives scale 1000000, so volume 150000000 (1.5) becomes 150 in the
		// edit. getValue multiplies back.
		scale = 100000000 / volumeConstants.multiplier;
		applyLimits();
		// restore previous value in new units
		setValue(oldValue);
		updateButtonLabels();
	}

    // Set amount value. Recalculate using amount scaling
    public void setValue(long newValue) {
        // Division truncates. With scale 1000000, 150999999 becomes 150 and reads back as
        // 150000000.
        final long newAmount = newValue / scale;
        if (amountEdit != null) {
            amountEdit.setValue(newAmount);
        }
    }
}
