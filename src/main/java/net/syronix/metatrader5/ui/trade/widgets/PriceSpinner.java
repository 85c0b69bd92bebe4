/*
 * Forwards price, maximum, step and fixed text to the AmountEdit child of an AmountSpinner. Before
 * each button click, it seeds an empty field with the provider's price so the step starts from
 * there.
 */
package net.syronix.metatrader5.ui.trade.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import net.syronix.metatrader5np.R;

/**
 * An AmountSpinner for a price: the value is a price at the symbol's digits, the buttons step by
 * the symbol's tick, and the first step from an empty field starts at the price the screen gives
 * (the current quote).
 */
public class PriceSpinner extends AmountSpinner {
    /**
     * The price an empty field starts from.
     */
    public interface InitValueProvider {
        double getInitValue();
    }

    private InitValueProvider initValueProvider;

    public PriceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private AmountEdit edit() {
        return findViewById(R.id.amount_edit);
    }

    public void setInitValueProvider(InitValueProvider provider) {
        initValueProvider = provider;
    }

    public void setPriceValue(double price, int digits) {
        edit().setValueDecimal(price, digits);
    }

    public void setMaxPrice(double price, int digits) {
        edit().setMaxDecimal(price, digits);
    }

    /**
     * One step is one tick: a tick of 0.00001 at 5 digits steps by 1 in the last digit.
     */
    public void setTickSize(double tick, int digits) {
        // The step is the tick expressed in units of the last digit: a tick of 0.25 at 2 digits
        // gives a step of 25. A tick smaller than one unit rounds to 0 and is raised to 1.
        edit().setStep((int) Math.max(1, Math.round(tick * Math.pow(10, digits))));
    }

    public void setStaticText(String text) {
        edit().setStaticText(text);
    }

    @Override
    public void onClick(View view) {
        AmountEdit edit = edit();
        // A raw value of zero counts as empty; without a provider, the click steps from zero. The
        // seed uses the field's own digits and is written before super.onClick applies the step.
        if (edit.getValueLong() == 0 && initValueProvider != null)
            edit.setValueDecimal(initValueProvider.getInitValue(), edit.getDigits());
        super.onClick(view);
    }
}
