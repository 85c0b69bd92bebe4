package unnamed;

import android.content.Context;
import android.os.PersistableBundle;

/**
 * What handles a push that reached the app (JobHandler), for the job service and, before API 24,
 * the intent service.
 */
public interface PushServiceDependency {
    /** True when it is done with the push. */
    boolean handle(PersistableBundle extras, Context context);
}
