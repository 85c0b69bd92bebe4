package unnamed;

import android.content.Context;

public interface AccessChecker {
    boolean isAllowed(Context context, String link);
}
