/*
 * Supplies a name and count pair. The name is the application-name string resource read through
 * the context, and the count is the version code from ExceptionHandler.
 */
package unnamed;

import android.content.Context;

import net.syronix.metatrader5np.R;
import net.syronix.tools.ExceptionHandler;

public class AppInfoProvider implements NamedValue {

    private final Context context;

    public AppInfoProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getName() {
        return context.getString(R.string.mt5_app_name);
    }

    @Override
    public int getCount() {
        return ExceptionHandler.getVersionCode();
    }
}
