/*
 * A GradientDrawable given one solid colour and one radius for all four corners.
 */
package net.syronix.common.ui;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;

import net.syronix.metatrader5np.R;

/**
 * A popup's background: the dialog colour with rounded corners. The style and the button corner
 * and padding sizes are for the popup's own buttons, which draw their own backgrounds.
 */
public class RoundedBackgroundDrawable extends GradientDrawable {
    public RoundedBackgroundDrawable(Resources resources, int style, float cornerRadius, float buttonCornerRadius,
                                     float buttonPadding) {
        // The colour is read once here, so a later theme change does not reach a drawable that
        // already exists.
        setColor(resources.getColor(R.color.background_dialog));
        setCornerRadius(cornerRadius);
    }
}
