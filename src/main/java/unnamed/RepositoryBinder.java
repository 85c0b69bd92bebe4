/*
 * Holds a single static entry point that queues a repository reload on an executor.
 */
package unnamed;

/**
 * Starts a new ChatRepository's engine on the background executor: the engine loads its data
 * there and reports it through the event bus.
 */
public final class RepositoryBinder {
    private RepositoryBinder() {}

    public static void bind(ChatRepository repository, BackgroundExecutor executor) {
        // reloadData runs on the executor, so bind returns at once, before any data is loaded.
        executor.execute(repository::reloadData);
    }
}
