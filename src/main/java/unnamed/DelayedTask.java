/*
 * A reusable Runnable holding an action and a value; setters chain, and run applies the action to
 * whatever value is held when it runs, not when it was posted.
 */
package unnamed;

import java.util.function.Consumer;

/**
 * A task to post later: it runs its action on the value it was last given.
 */
public class DelayedTask<T> implements Runnable {
    private T value;
    private Consumer<T> action;

    public DelayedTask<T> setValue(T value) {
        this.value = value;
        return this;
    }

    public DelayedTask<T> setAction(Consumer<T> action) {
        this.action = action;
        return this;
    }

    @Override
    public void run() {
        // Without an action, run does nothing; a null value is passed through as is.
        if (action != null)
            action.accept(value);
    }
}
