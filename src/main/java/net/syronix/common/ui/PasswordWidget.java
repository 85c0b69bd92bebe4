/*
 * Maps a password to a level from 0 to 3, then paints that many thirds of the view's width in the
 * level's colour.
 */
package net.syronix.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import net.syronix.metatrader5np.R;

import unnamed.PeriodFormatter;

/**
 * A bar under a new password telling its strength: red and short while too short, yellow while
 * weak, green and full once it has the length and two kinds of characters.
 */
public class PasswordWidget extends View {
    private final Paint paint = new Paint();
    private int strength;

    public PasswordWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPassword(String password, int minLength) {
        // A null password, or one shorter than minLength, gives 0 when null or empty and 1
        // otherwise: "abc" with minLength 8 gives 1. With minLength 0, an empty string goes on to
        // the validity check.
        if (password == null || password.length() < minLength)
            strength = password == null || password.isEmpty() ? 0 : 1;
        else
            strength = PeriodFormatter.isPasswordValid(password) ? 3 : 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Levels 0 and 1 are both red; level 0 simply draws no width.
        int color = strength == 3 ? R.color.green_4 : strength == 2 ? R.color.yellow_2 : R.color.red_4;
        paint.setColor(ContextCompat.getColor(getContext(), color));
        // For a view 300 px wide, level 1 fills 100 px, level 2 fills 200 px and level 3 all 300
        // px. The 3f keeps the division in floats.
        canvas.drawRect(0, 0, getWidth() * strength / 3f, getHeight(), paint);
    }
}
