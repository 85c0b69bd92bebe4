/*
 * schedule() posts repository.reloadData to the UI executor and returns at once; the reload runs
 * when that executor reaches it.
 */
package unnamed;

/**
 * Brings the open chat up to date: the engine's data is loaded again once the screen is set up.
 */
public class AttachmentLoader {
    private final ChatRepository repository;

    public AttachmentLoader(ChatRepository repository) {
        this.repository = repository;
    }

    public void schedule() {
        UiExecutor.instance().post(repository::reloadData);
    }
}
