/*
 * A horizontal row with a grey title on the left and a right-aligned value on the right, at least
 * 48 dp high. The title is read once, in the constructor, from the layout's hint attribute. After
 * that only the value changes, and setText and getText go straight to the inner value view.
 */
package net.syronix.metatrader5.ui.accounts.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.syronix.metatrader5np.R;

import unnamed.DeviceUtils;

/**
 * A value shown under its title (the layout's android:hint), tapped to pick another one.
 */
public class ValueField extends LinearLayout {
    private final TextView value;

    public ValueField(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) DeviceUtils.dpToPx(48));
        TextView title = new TextView(context);
        // Only the hint attribute is requested, so index 0 is that single entry. The styled array
        // is recycled right after the read.
        TypedArray styled = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.hint});
        title.setText(styled.getText(0));
        styled.recycle();
        title.setTextColor(ContextCompat.getColor(context, R.color.gray_text));
        value = new TextView(context);
        value.setTextSize(16);
        value.setGravity(Gravity.END);
        // Zero width with weight 1 lets the title take whatever space the value does not need,
        // which pushes the value to the right edge.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(value, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        value.setText(text);
    }

    public CharSequence getText() {
        return value.getText();
    }
}
