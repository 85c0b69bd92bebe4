package unnamed;

/**
 * A stream of events (the ids the terminal publishes) that observers of a lifecycle hear while it
 * is active; set on the main thread.
 */
public class EventLiveData<T> extends ObservableLiveData<T> {
}
