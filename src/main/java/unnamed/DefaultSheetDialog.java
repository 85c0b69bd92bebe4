/*
 * Bottom sheet whose no-argument constructor uses an empty argument bundle, the primary theme, a
 * 0.8 height ratio and 90 percent width.
 */
package unnamed;

import android.os.Bundle;

public class DefaultSheetDialog extends BaseBottomSheet {
    public DefaultSheetDialog(Bundle arguments) {
        super(arguments);
    }

    public DefaultSheetDialog() {
        this(new Bundle());
        setStyle(StyleIds.THEME_PRIMARY);
        setHeightRatio(0.8);
        setWidthPercent(90);
    }
}
