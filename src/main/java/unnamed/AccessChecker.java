package unnamed;

import android.content.Context;

public interface AccessChecker {
    boolean isAllowed(Context context, String link);

    /** Opens a link of a chat message. */
    default boolean open(Context context, String link) {
        return isAllowed(context, link);
    }
}
