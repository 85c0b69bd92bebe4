/*
 * A single callback, with no arguments, for an animation that has completed.
 */
package unnamed;

/**
 * Runs when an animation has finished.
 */
public interface AnimationEndCallback {
    void onAnimationEnd();
}
