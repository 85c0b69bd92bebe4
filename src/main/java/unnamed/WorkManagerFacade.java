package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Facade to work with task scheduling
 */
@SuppressLint("AddedAbstractMethod")
public abstract class WorkManagerFacade {

    /**
     * A protected constructor means only subclasses create instances. Callers use getInstance.
     */
    protected WorkManagerFacade() {
    }

    /**
     * @return the shared instance
     */
    public static WorkManagerFacade getInstance(Context context) {
        return androidx.work.impl.d.l(context);
    }

    /**
     * Initializes the shared instance with the given configuration.
     */
    public static void initialize(Context context, androidx.work.a configuration) {
        androidx.work.impl.d.f(context, configuration);
    }

    /**
     * Enqueues a single item.
     */
    public final ItemBuilder enqueueWork(FilterItem work) {
        // The work is wrapped in an immutable one-element list, so implementations must not modify
        // it.
        return enqueueWorkList(Collections.singletonList(work));
    }

    public abstract ItemBuilder enqueueWorkList(List<FilterItem> work);



    /**
     * Enqueues a single request.
     */
    public final QueryResult enqueueRequest(WorkRequestBase request) {
        // Same wrapping as enqueueWork, so the list passed on cannot be modified.
        return enqueueRequestList(Collections.singletonList(request));
    }

    public abstract QueryResult enqueueRequestList(List<? extends WorkRequestBase> request);
}
