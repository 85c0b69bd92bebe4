/*
 * A text view whose setTime shows a time, given in milliseconds since the epoch, as a date in the
 * device's format, without the time of day.
 */
package net.syronix.channels;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The date of the topmost message of a chat list, shown over it while the list scrolls.
 */
public class ChatTimeSpacer extends AppCompatTextView {
    public ChatTimeSpacer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTime(long time) {
        setText(DateUtils.formatDateTime(getContext(), time, DateUtils.FORMAT_SHOW_DATE));
    }
}
