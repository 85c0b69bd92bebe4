/*
 * Loads or takes a label and, when the field must be filled, appends " *" with only the asterisk
 * colored.
 */
package unnamed;

import android.content.res.Resources;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class SpannableText {

    public static CharSequence loadText(Resources resources, int resourceId, boolean mustBeFilled) {
        String text = resources.getString(resourceId);
        return applyRequiredMark(resources, text, mustBeFilled);
    }

    public static CharSequence applyRequiredMark(Resources resources, String text, boolean mustBeFilled) {
        if (mustBeFilled) {
            final int textLength = text.length();
            final SpannableString spannable = new SpannableString(text + " *");
            final ForegroundColorSpan span = new ForegroundColorSpan(resources.getColor(ColorIds.requiredMarkColor));
            // The span covers just the asterisk. For "Name" (length 4) the text becomes "Name *"
            // and the span is [5, 6).
            spannable.setSpan(span, textLength + 1,textLength + 2, 0);
            return spannable;
        }
        return text;
    }
}
