/*
 * Base for an image load aimed weakly at an ImageView: setData and into configure the request, and
 * start registers an attach listener on the view and calls the subclass's run. On detach,
 * onDetached runs and the listener removes itself, so it reports at most one detach.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public abstract class ImageLoadRequest<T> {
    /**
     * Held weakly so a pending request does not keep the view alive; isTargetAlive reports whether
     * it is still reachable.
     */
    protected WeakReference<ImageView> target;
    protected T data;
    protected View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
            onAttached();
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            onDetached();
            view.removeOnAttachStateChangeListener(this);
        }
    };

    public ImageLoadRequest<T> setData(T image) {
        data = image;
        return this;
    }

    public ImageLoadRequest<T> into(ImageView imageView) {
        target = new WeakReference<>(imageView);
        return this;
    }

    protected boolean isTargetAlive() {
        return target != null && target.get() != null;
    }

    protected abstract void run();

    protected void onAttached() {
    }

    protected void onDetached() {
    }

    public ImageLoadRequest<T> start() {
        ((ImageView) target.get()).addOnAttachStateChangeListener(attachListener);
        run();
        return this;
    }

    /** start under the name the chat lists use. */
    public ImageLoadRequest<T> load() {
        return start();
    }
}
