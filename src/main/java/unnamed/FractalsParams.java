package unnamed;

import android.content.Context;

/**
 * The parameters of Fractals: none.
 */
public class FractalsParams extends GraphSettingsBase {
    public FractalsParams(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getType(int position) {
        return 0;
    }

    @Override
    public int getTitleId(int position) {
        return 0;
    }
}
