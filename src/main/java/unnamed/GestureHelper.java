/*
 * The TouchHandler interface hides the GestureDetector from callers. GestureDetectorAdapter is its
 * only implementation here, so swapping detectors touches one class. The return value of
 * onTouchEvent is whatever the detector reports for the event.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Forwards touch events to a {@link android.view.GestureDetector} through the
 * {@link TouchHandler} interface.
 */
public final class GestureHelper {
    private final TouchHandler touchHandler;

    public GestureHelper(Context context, GestureDetector.OnGestureListener listener) {
        // Passes a null Handler, so GestureDetector creates its own handler on the calling
        // thread's looper.
        this(context, listener, null);
    }

     public GestureHelper(Context context, GestureDetector.OnGestureListener listener, Handler handler) {
        // The detector is built once and kept for the helper's lifetime, so gesture state carries
        // across events.
        touchHandler = new GestureDetectorAdapter(context, listener, handler);
    }

    public boolean onTouchEvent(MotionEvent event){
        return touchHandler.onTouchEvent(event);
    }

    interface TouchHandler {
        boolean onTouchEvent(MotionEvent event);
    }

    /**
     * Wrapper around {@link android.view.GestureDetector} conforming to the
     * {@link TouchHandler} interface.
     */
    static class GestureDetectorAdapter implements TouchHandler {
        private final GestureDetector detector;

        GestureDetectorAdapter(Context context, GestureDetector.OnGestureListener listener, Handler handler) {
            detector = new GestureDetector(context, listener, handler);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return detector.onTouchEvent(event);
        }
    }
}
