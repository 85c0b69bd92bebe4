/*
 * Uses the base constructor with empty arrays, so getCount is 0 and no parameter rows appear.
 */
package unnamed;

import android.content.Context;

/**
 * The parameters of Fractals: none.
 */
public class FractalsParams extends GraphSettingsBase {
    public FractalsParams(Context context) {
        super(context);
    }
}
