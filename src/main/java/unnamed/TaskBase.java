/*
 * Abstract base for tasks; subclasses put their work in execute().
 */
package unnamed;

public abstract class TaskBase {
    public abstract void execute();
}
