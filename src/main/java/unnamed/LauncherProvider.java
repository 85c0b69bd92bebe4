/*
 * Supplies the activity class that a tapped notification should open.
 */
package unnamed;

/**
 * The activity a tapped notification opens.
 */
public interface LauncherProvider {
    Class<?> getActivityClass();
}
