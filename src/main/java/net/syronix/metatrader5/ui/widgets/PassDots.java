/*
 * Collects up to LENGTH keypad digits in a fixed char array and draws one circle per slot: filled
 * for each slot already typed, outlined for the rest. append and removeLast move count up and
 * down. The append that reaches LENGTH hands a copy of the digits to the listener. clear zeroes
 * the buffer and redraws. Both paints share the dialog colour; only their style sets them apart.
 */
package net.syronix.metatrader5.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

import net.syronix.metatrader5np.R;

/**
 * The digits typed on a keypad, shown as a row of dots: a filled dot for each digit typed. When
 * the last dot fills, the listener gets the digits.
 */
public class PassDots extends View {
    public static final int LENGTH = 6;

    public interface PassDotsListener {
        void onFilled(char[] password);
    }

    /**
     * Slots at index count and above are always zero, because removeLast and clear zero what they
     * free.
     */
    private final char[] digits = new char[LENGTH];
    private final Paint filled = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint empty = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private PassDotsListener listener;

    public PassDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        filled.setColor(ContextCompat.getColor(context, R.color.dialog_otp));
        empty.setColor(ContextCompat.getColor(context, R.color.dialog_otp));
        empty.setStyle(Paint.Style.STROKE);
        empty.setStrokeWidth(2);
    }

    public void setOnFilledListener(PassDotsListener listener) {
        this.listener = listener;
    }

    /** False when all dots are already filled. */
    public boolean append(char digit) {
        if (count == LENGTH)
            return false;
        digits[count++] = digit;
        // Fires only on the append that reaches LENGTH, since any later append returns false at
        // the guard above. The copy means zeroing digits afterwards leaves the listener's array as
        // it was.
        if (count == LENGTH && listener != null)
            listener.onFilled(Arrays.copyOf(digits, LENGTH));
        return true;
    }

    /** False when no digit is typed. */
    public boolean removeLast() {
        if (count == 0)
            return false;
        // The freed slot is zeroed so no typed digit stays in the buffer past count.
        digits[--count] = 0;
        return true;
    }

    public void clear() {
        Arrays.fill(digits, (char) 0);
        count = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each dot gets an equal share of the width. In a 300 by 40 view, step is 50 and radius is
        // min(50, 40) / 4 = 10, with centres at 25, 75, ... 275.
        final float step = getWidth() / (float) LENGTH;
        final float radius = Math.min(step, getHeight()) / 4;
        for (int i = 0; i < LENGTH; i++)
            canvas.drawCircle(step * i + step / 2, getHeight() / 2f, radius, i < count ? filled : empty);
    }
}
