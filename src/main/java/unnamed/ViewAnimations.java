/*
 * Static wrappers over ViewPropertyAnimator and ValueAnimator. Scale and fade calls start from
 * whatever state the view is in, except fadeIn, which first resets alpha to 0 and makes the view
 * visible. fadeOut leaves the view visible at alpha 0.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * The short animations of the chat screens: a view scaled in or out, faded in or out, or its
 * background flashed from one colour to another.
 */
public final class ViewAnimations {
    private ViewAnimations() {}

    public static void show(View view) {
        // Visibility isn't touched; a view shrunk by hide stays at scale 0 until this runs.
        view.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
    }

    public static void hide(View view) {
        view.animate().scaleX(0f).scaleY(0f).setDuration(150).start();
    }

    public static void fadeIn(View view, int duration) {
        fadeIn(view, duration, 0);
    }

    public static void fadeIn(View view, int duration, int delay) {
        // Alpha is set before visibility so the view never flashes at full opacity.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).setStartDelay(delay).start();
    }

    public static void fadeOut(View view, int duration) {
        // The start delay is reset to 0 because the view's animator keeps a delay set by an
        // earlier fadeIn.
        view.animate().alpha(0f).setDuration(duration).setStartDelay(0).start();
    }

    /** Flashes the background from colorFrom to colorTo (resources); reverse runs it back again. */
    public static void highlight(View view, int colorFrom, int colorTo, int duration, boolean reverse) {
        // colorFrom and colorTo are colour resource ids, resolved with the view's context.
        final ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(),
                ContextCompat.getColor(view.getContext(), colorFrom), ContextCompat.getColor(view.getContext(), colorTo));
        animator.setDuration(duration);
        if (reverse) {
            // One repeat in REVERSE mode plays forward, then back, so the flash lasts twice the
            // duration and ends on colorFrom.
            animator.setRepeatCount(1);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // Sets a plain colour on each frame, replacing any drawable background the view had.
        animator.addUpdateListener(a -> view.setBackgroundColor((int) a.getAnimatedValue()));
        animator.start();
    }
}
