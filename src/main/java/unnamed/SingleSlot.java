package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the first registered receiver.
 */
public final class SingleSlot {

    /**
     * Holds the first receiver passed to register; its type is not checked here.
     */
    private static final AtomicReference instance = new AtomicReference<>(null);

    /**
     * Stores the receiver unless one is already set.
     */
    public static void register(Receiver receiver) {
        // Calls after a receiver is set are ignored; a null receiver leaves the slot empty.
        instance.compareAndSet(null, receiver);
    }
}
