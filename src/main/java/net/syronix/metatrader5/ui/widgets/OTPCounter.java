/*
 * Shows a six-digit code with a bar along the bottom sized by the progress value. The caller feeds
 * the remaining time through setProgress. The code is fetched again only when that value rises,
 * which marks a new window, or after reset.
 */
package net.syronix.metatrader5.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import net.syronix.metatrader5.terminal.AccountsBase;
import net.syronix.metatrader5np.R;

import unnamed.DeviceUtils;

/**
 * The one-time password of the current 30-second window, with a bar under it that shrinks as the
 * window runs out. The password is read again when a new window starts.
 */
public class OTPCounter extends AppCompatTextView {
    private final Paint barPaint = new Paint();
    /** 1000 at the start of a window down to 1 at its end; -1 before the first tick. */
    private float progress = -1;

    public OTPCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(ContextCompat.getColor(context, R.color.dialog_otp));
    }

    /** Reads the password again on the next tick. */
    public void reset() {
        progress = -1;
    }

    public void setProgress(float remaining) {
        // A value higher than the last one means the window has wrapped, for example 995 arriving
        // after 12.
        if (progress < 0 || remaining > progress) {
            final int code = AccountsBase.getInstance().accountsOTPGet();
            // A negative code clears the text. Any other code is zero-padded to six digits, so
            // 4021 shows as 004021.
            setText(code < 0 ? "" : String.format(Locale.ENGLISH, "%06d", code));
        }
        progress = remaining;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar's width scales with progress over 1000, so 500 on a 200 px view draws 100 px.
        // Nothing is drawn at -1.
        if (progress > 0)
            canvas.drawRect(0, getHeight() - DeviceUtils.dpToPx(4), getWidth() * progress / 1000f, getHeight(), barPaint);
    }
}
