/*
 * One step in a chain of background work requests. It records its own work ids and, through its
 * parents, every id upstream, and building it returns an operation result. The first build submits
 * an EnqueueTask to the work manager; later builds, once markEnqueued has run, only log and return
 * the stored operation. Cycle detection walks up parent links and checks whether any id on the
 * current path is also a prerequisite of the step being visited.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WorkContinuationImpl extends ItemBuilder {

    private static final String TAG = WorkLogger.makeTag("WorkContinuationImpl");

    private final androidx.work.impl.d workManagerImpl;
    private final String name;
    private final WorkPolicy policy;
    private final List<? extends WorkRequestBase> work;
    private final List<String> workSpecIds;
    private final List<String> allWorkSpecIds;
    private final List<WorkContinuationImpl> parents;
    /**
     * Set only through markEnqueued; build does not set it, so each build before that call submits
     * another task.
     */
    private boolean enqueued;
    private QueryResult operation;

    public WorkContinuationImpl(androidx.work.impl.d workManagerImpl, List<? extends WorkRequestBase> work) {
        this(workManagerImpl, null, WorkPolicy.KEEP, work, null);
    }

    public WorkContinuationImpl(androidx.work.impl.d workManagerImpl, String name, WorkPolicy policy, List<? extends WorkRequestBase> work, List<WorkContinuationImpl> parents) {
        this.workManagerImpl = workManagerImpl;
        this.name = name;
        this.policy = policy;
        this.work = work;
        this.parents = parents;
        // Sized to the work list, since each request adds exactly one id.
        this.workSpecIds = new ArrayList<>(work.size());
        this.allWorkSpecIds = new ArrayList<>();
        // Parent ids are copied first, so allWorkSpecIds lists ancestors before this step's own
        // ids; an id shared by several parents appears more than once.
        if (parents != null) {
            for (WorkContinuationImpl parent : parents) {
                this.allWorkSpecIds.addAll(parent.allWorkSpecIds);
            }
        }
        for (int i = 0; i < work.size(); ++i) {
            String s = work.get(i).getStringId();
            this.workSpecIds.add(s);
            this.allWorkSpecIds.add(s);
        }
    }

    /**
     * Depth-first walk in which ids holds the work ids along the current path. A cycle is reported
     * when any of them is also a direct parent's id of the visited step. Ids are removed on the
     * way back so that sibling branches are checked separately. Example: if A's parent B also
     * lists A's id, visiting A adds A's ids, finds one among B's ids and returns true.
     */
    private static boolean hasCycleWith(WorkContinuationImpl start, Set<String> ids) {
        ids.addAll(start.getWorkSpecIds());
        Set<String> set = getPrerequisiteIds(start);
        for (String identity : ids) {
            if (set.contains(identity)) {
                return true;
            }
        }
        List<WorkContinuationImpl> parents = start.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuationImpl next : parents) {
                if (hasCycleWith(next, ids)) {
                    return true;
                }
            }
        }
        ids.removeAll(start.getWorkSpecIds());
        return false;
    }

    /**
     * Union of the direct parents' own ids only, not those of earlier ancestors; empty for a step
     * with no parents.
     */
    public static Set<String> getPrerequisiteIds(WorkContinuationImpl start) {
        Set<String> set = new HashSet<>();
        List<WorkContinuationImpl> parents = start.getParents();
        if (parents != null && !parents.isEmpty()) {
            for (WorkContinuationImpl continuation : parents) {
                set.addAll(continuation.getWorkSpecIds());
            }
        }
        return set;
    }

    @Override
    public QueryResult build() {
        if (!enqueued) {
            EnqueueTask operator = new EnqueueTask(this);
            workManagerImpl.r().c(operator);
            operation = operator.getOperation();
        } else {
            // Example: ids a and b log "Already enqueued work ids (a, b)", and the stored
            // operation, possibly null, is returned.
            WorkLogger.get().log(TAG, "Already enqueued work ids (" + TextUtils.join(", ", workSpecIds) + ")");
        }
        return operation;
    }

    @Override
    public ItemBuilder withItems(List<FilterItem> list) {
        // An empty list adds no step and returns this continuation unchanged.
        if (list.isEmpty()) {
            return this;
        }
        // The new step keeps this step's name, always uses KEEP, and has this step as its only
        // parent.
        return new WorkContinuationImpl(workManagerImpl, name, WorkPolicy.KEEP, list, Collections.singletonList(this));
    }

    public WorkPolicy getExistingWorkPolicy() {
        return policy;
    }

    public List<String> getWorkSpecIds() {
        return workSpecIds;
    }

    public String getName() {
        return name;
    }

    public List<WorkContinuationImpl> getParents() {
        return parents;
    }

    public List<? extends WorkRequestBase> getWork() {
        return work;
    }

    public androidx.work.impl.d getWorkManagerImpl() {
        return workManagerImpl;
    }

    public boolean hasCycles() {
        // Starts with an empty path set, which the walk fills and empties as it recurses.
        return hasCycleWith(this, new HashSet<>());
    }

    public boolean isEnqueued() {
        return enqueued;
    }

    public void markEnqueued() {
        enqueued = true;
    }
}
