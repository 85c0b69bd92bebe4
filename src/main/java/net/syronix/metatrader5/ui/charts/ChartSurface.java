/*
 * Renders terminal charts into TextureViews and turns touch gestures into chart commands for the
 * terminal's chart history. Each visible view adds itself to a shared static list. One background
 * thread owns a single EGL display and context, and when woken it draws every listed view through
 * that view's own window surface. Gesture handlers, texture callbacks and publisher notifications
 * only mark that thread dirty, starting it if none runs. The thread tears GL down and exits when
 * the list empties or a draw or setup step fails, and the next request starts a new one.
 */
package net.syronix.metatrader5.ui.charts;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.util.Vector;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import net.syronix.metatrader5.terminal.ChartRenderer;
import net.syronix.metatrader5.terminal.Terminal;
import net.syronix.metatrader5.terminal.TerminalHistory;
import net.syronix.tools.Journal;
import net.syronix.ui.Publisher;

import unnamed.EventListener;
import unnamed.RulerDetector;
import unnamed.ThemeHelper;

/**
 * Instances share all static render state; each one owns only its SurfaceTexture, its EGL window
 * surface and the chart id it draws.
 */
public class ChartSurface extends TextureView implements TextureView.SurfaceTextureListener
{
    /**
     * Thread now running the renderer, or null; read and written only under renderLock, so at most
     * one render thread is started at a time.
     */
    private static Thread renderThread;
    private static final Object renderLock = new Object();
    /**
     * One renderer for all views; it keeps its EGL objects across thread restarts, so a new thread
     * reuses whatever display, config and context it still holds.
     */
    private static final RenderThread renderer = new RenderThread();
    /**
     * Set and cleared by the texture callbacks on the UI thread and read by the render thread;
     * null makes renderFrames skip this view.
     */
    private SurfaceTexture surfaceTexture = null;
    private EGLSurface eglSurface;
    /**
     * -1 until setChartId assigns one; onTerminalUnload resets it to 0.
     */
    private int chartId = -1;
    /**
     * True while the view is in the list; unregisterSurface reads it outside the lock to return
     * early, and renderFrames checks it before drawing.
     */
    private volatile boolean attached = false;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * Main-looper handler that schedules each fling animation step.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureListener gestureListener = new GestureListener();
    private final ScaleListener scaleListener = new ScaleListener();
    private final RulerCallbacks rulerListener = new RulerCallbacks();
    /**
     * Both listeners are held weakly, so callers must keep them alive or the callbacks silently
     * stop.
     */
    private WeakReference<ToolbarListener> toolbarListener;
    private WeakReference<StateListener> stateListener;
    private RulerDetector rulerDetector;
    private final FlingAnimator flingAnimator = new FlingAnimator();
    /**
     * Set when the toolbar claims a touch-down or a pinch begins, so the trailing single-tap-up is
     * ignored; cleared by an unclaimed touch-down.
     */
    private boolean gestureConsumed = false;
    /**
     * Views the render thread draws; compound access such as iteration synchronizes on the vector
     * itself, since Vector's own per-call locking does not cover a loop.
     */
    private static final Vector<ChartSurface> surfaces = new Vector<>();
    /**
     * True once native chart rendering has been set up in the current EGL context; cleared when a
     * render loop starts and when its thread destroys the context, so the next draw repeats the
     * setup.
     */
    private static boolean glInitialized = false;

    /**
     * Receives chart state values, always on the main thread because onStateChanged posts its
     * delivery there.
     */
    interface StateListener
    {
        /**
         * Called when the state of chart has been changed.
         * @param state New state of the chart
         */
        void onChartState(int state);
    }

    /**
     * Toolbar-side callbacks raised from touch handling, so they run on the UI thread.
     */
    interface ToolbarListener
    {
        /**
         * Called when the chart was scrolled by the user gesture
         */
        void onScrolled();

        /**
         * Called when another chart becomes the selected one: the user touches it, or a window
         * is added or removed
         */
        void onChartSelected();

        /**
         * Called when the cursor mode is activated
         */
        void onCursorActivated();

        /**
         * Called when the user tap once on the chart
         * @param source is the chart surface, generated an event.
         * @param x coordinate of tap point
         * @param y coordinate of tap point
         * @return true if the event was consumed
         */
        boolean onSingleTap(ChartSurface source, float x, float y);

        /**
         * Called when the user long-pressed a terminal object
         * @param source is the chart surface, generated an event.
         * @param obj is a name of the terminal object.
         * @return true if the event was consumed
         */
        boolean onObjectTap(ChartSurface source, String obj);
        /**
         * Called when the chart scale has been changed
         */
        void onScaleChanged();

        /**
         * @return true if the touch-down should not start chart gestures
         */
        boolean shouldConsumeDown();
    }

    /**
     * Inflation constructor; delegates with a default style of 0.
     */
    public ChartSurface(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    /**
     * Maps GestureDetector callbacks to the terminal's chart history calls; each handler tolerates
     * a missing terminal or toolbar and skips only the calls that need them.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        /**
         * Press position saved by onDown when the chart takes the gesture; onLongPress hit-tests
         * objects here instead of at the long-press event.
         */
        float downX, downY;

        /**
         * After optional chart selection there are three outcomes. In cursor mode 1000 the toolbar
         * is told the cursor is active. When the toolbar claims the press, the later tap-up is
         * ignored. Otherwise the press point is saved, any fling stops and the chart takes the
         * gesture. The terminal gets the pointer-down in each case when it exists.
         */
        @Override
        public boolean onDown(MotionEvent e)
        {
            boolean handled = false;
            TerminalHistory term = Terminal.peekInstance();
            ToolbarListener toolbar = (toolbarListener == null) ? null : toolbarListener.get();
            // select this chart if it is not the active one
            if (term != null && toolbar != null && term.historySelectedChart() != getChartId())
            {
                term.historySelectChart(getChartId());
                toolbar.onChartSelected();
                handled = true;
            }
            if (term != null && term.historyChartCursorMode(getChartId()) == 1000)
            {
                if (toolbar != null)
                    toolbar.onCursorActivated();
                term.historyChartPointerDown(getChartId(), e.getX(), e.getY());
                handled = true;
            }
            else
            {
                if (term != null)
                    term.historyChartPointerDown(getChartId(), e.getX(), e.getY());
                // Both handled and gestureConsumed become true here, and the press point is left
                // unchanged.
                if (toolbar != null && toolbar.shouldConsumeDown())
                    handled = gestureConsumed = true;
                else
                {
                    downX = e.getX();
                    downY = e.getY();
                    // stop current animation
                    flingAnimator.cancel();
                    // A fresh press lets tap-up work again after an earlier pinch or claimed
                    // press.
                    gestureConsumed = false;
                    handled = true;
                }
            }
            return handled;
        }

        /**
         * Primes the scroller with the horizontal velocity on every fling. The step animation
         * starts only in cursor mode 0, and its first step runs at once on this thread. The
         * returned false reports the fling as not consumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float x, float y)
        {
            flingAnimator.fling(getContext(), x);

            TerminalHistory term = Terminal.peekInstance();
            if (term != null && term.historyChartCursorMode(getChartId()) == 0)
                flingAnimator.run();
            return false;
        }

        /**
         * Acts only in cursor mode 0 while no pinch is in progress. A hit object goes to the
         * toolbar. A miss calls historyChartCursorMode with -1 and 2000, the mode that
         * onSingleTapUp later resets to 0. A redraw is requested even when nothing changed.
         */
        @Override
        public void onLongPress(MotionEvent e)
        {
            Terminal term = Terminal.peekInstance();
            if (term != null && term.historyChartCursorMode(getChartId()) == 0
                    && scaleDetector != null && !scaleDetector.isInProgress())
            {
                // detect tap on the object
                String tap = term.objectTapTest(getChartId(), downX, downY);
                if(tap != null)
                {
                    ToolbarListener toolbar = (toolbarListener == null) ? null : toolbarListener.get();
                    if (toolbar != null)
                        toolbar.onObjectTap(ChartSurface.this, tap);
                }
                else
                    term.historyChartCursorMode(-1, 2000);
            }
            requestRedraw();
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            TerminalHistory term = Terminal.peekInstance();
            if (term != null)
            {
                // A zero-distance move returns early, so onScrolled is not raised for it.
                if (distanceX == 0 && distanceY == 0)
                    return true;
                term.historyChartMove(getChartId(), e1.getX(), e1.getY(),
                        e2.getX(), e2.getY(), distanceX, distanceY);
                requestRedraw();
            }
            // The toolbar hears of the scroll even when no terminal exists.
            ToolbarListener toolbar = (toolbarListener == null) ? null : toolbarListener.get();
            if (toolbar != null)
                toolbar.onScrolled();
            return  true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            // Pinches and toolbar-claimed presses set gestureConsumed, so their trailing tap-up
            // does nothing.
            if (gestureConsumed)
                return true;
            TerminalHistory term = Terminal.peekInstance();
            boolean handled;
            // The terminal's click test runs first; only a click it does not handle reaches the
            // toolbar, whose onSingleTap result is not used.
            if (term != null && term.historyChartClick(getChartId(), e.getX(), e.getY()))
            {
                requestRedraw();
                handled = true;
            }
            else
            {
                // Mode is read before the listener runs, so the reset below depends on the mode at
                // tap time even if onSingleTap changes it.
                int mode = 0;
                if (term != null)
                    mode = term.historyChartCursorMode(getChartId());

                ToolbarListener listener = (toolbarListener == null) ? null : toolbarListener.get();
                if (listener != null && !gestureConsumed)
                    listener.onSingleTap(ChartSurface.this, e.getX(), e.getY());
                if (term != null && mode == 2000)
                    term.historyChartCursorMode(-1, 0);
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Scales relative to the values captured at pinch start instead of compounding per event, so
     * the result depends only on the span ratio since the pinch began.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        /**
         * Filled by onScaleBegin; startScale is the terminal's integer scale at pinch start.
         */
        private float startSpan = 0.0f;
        private int startScale = 0;

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            TerminalHistory history = Terminal.peekInstance();
            if (history == null)
                return false;
            // The relative span change is doubled. A start span of 200 and a current span of 250
            // give (1.25 - 1) * 2 = 0.5, so the factor is 1.5 and startScale 10 becomes 15. A span
            // of 150 gives a factor of 0.5, so 10 becomes 5.
            final float spanDiff = (detector.getCurrentSpan() / startSpan - 1.0f) * 2.0f;
            float scaleFactor = spanDiff + 1.0f;
            // Factors within 0.05 of 1 snap to 1. A span of 204 from 200 gives 1.04, which
            // restores the start scale exactly, so small span jitter leaves the chart scale
            // unchanged.
            if (Math.abs(1.0f - scaleFactor) < 0.05)
                scaleFactor = 1.0f;
            history.historyChartScaleSet(getChartId(), startScale * scaleFactor);
            requestRedraw();
            ToolbarListener toolbar = (toolbarListener == null) ? null : toolbarListener.get();
            if (toolbar != null)
                toolbar.onScaleChanged();
            return true;
        }

        /**
         * Pinching is allowed only in cursor mode 0, and returning false otherwise makes the
         * detector drop the gesture. On start it marks the gesture consumed and captures the
         * previous span and current scale. It then sends the focus x to the terminal with 0 and
         * re-applies the start scale.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            boolean handled;
            TerminalHistory term = Terminal.peekInstance();
            if (term != null && term.historyChartCursorMode(getChartId()) == 0)
            {
                gestureConsumed = true;
                startSpan = detector.getPreviousSpan();
                startScale = term.historyChartScale(getChartId());
                term.historyChartScale(getChartId(), detector.getFocusX(), 0);
                term.historyChartScaleSet(getChartId(), startScale);
                handled = true;
            }
            else
                handled = false;
            return handled;
        }

        /**
         * Sends the final focus x with 2, where onScaleBegin sent 0.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            TerminalHistory term = Terminal.peekInstance();
            if (term != null)
                term.historyChartScale(getChartId(), detector.getFocusX(), 2);
        }
    }

    /**
     * Only ruler id 1 is acted on; other ids report not consumed, and a press does nothing.
     */
    private class RulerCallbacks implements RulerDetector.RulerListener
    {
        @Override
        public void onRulerPress(int i, float x, float y)
        {
        }

        @Override
        public boolean onRulerDrag(int id, float x, float y, float dx, float dy)
        {
            TerminalHistory terminal = Terminal.peekInstance();
            if(terminal == null)
                return false;

            // Drags forward their deltas with 1. The terminal's result decides whether the drag
            // counts as consumed, and a redraw is requested either way.
            if (id == 1)
            {
                boolean consumed = terminal.historyChartRuler(getChartId(), 1, dx, dy);
                requestRedraw();
                return consumed;
            }
            return false;
        }

        @Override
        public void onRulerRelease(int id, float x, float y)
        {
            TerminalHistory terminal = Terminal.peekInstance();
            // Release forwards the absolute end point with 0, but only while cursor mode is 1.
            if(terminal == null || terminal.historyChartCursorMode(getChartId()) != 1)
                return;
            if (id == 1)
            {
                terminal.historyChartRuler(getChartId(), 0, x, y);
            }
        }
    }

    /**
     * Turns a fling into chart moves, one posted to the main handler every 10 ms. It stops when
     * the Scroller finishes or the terminal rejects a move, then tells the terminal the move has
     * stopped.
     */
    private class FlingAnimator implements Runnable
    {
        private Scroller scroller = null;
        /**
         * Sign of each chart move: opposite to the fling velocity, or 0 when there is none.
         */
        private int direction = 0;

        /**
         * Abort fling animation
         */
        public void cancel()
        {
            // Removing queued steps stops the loop, and finishing the scroller makes any step that
            // still runs stop re-posting. Cancelling does not call historyChartStopMove.
            if (scroller != null)
                scroller.forceFinished(true);
            handler.removeCallbacks(this);
            direction = 0;
        }

        /**
         * Start fling
         * @param velocity speed for fling
         */
        public void fling(Context context, float velocity)
        {
            // A negative velocity moves with direction 1, a positive one with -1.
            if (velocity < 0)
                direction = 1;
            else if (velocity > 0)
                direction = -1;
            else
                direction = 0;
            // The scroller is created on the first fling that has a context and reused afterwards.
            if (scroller == null && context != null)
                scroller = new Scroller(context);
            // Only x is animated, and the limits are unbounded, so the Scroller just decays the
            // velocity; run reads that velocity and never the positions.
            if (scroller != null)
                scroller.fling(0, 0, (int) (velocity), 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        }

        /**
         * Requires fling to have created the scroller; each call performs one step and decides
         * whether to post the next.
         */
        @Override
        public void run()
        {
            TerminalHistory history = Terminal.peekInstance();
            if (scroller.computeScrollOffset() && history != null)
            {
                // Velocity is in pixels per second, so one 10 ms step moves velocity / 100 pixels;
                // 2000 px/s with direction -1 gives a move of -20.
                float x = direction * scroller.getCurrVelocity() * 10.0f / 1000.0f;
                // A move the terminal rejects finishes the scroller, ending the fling early.
                if (!history.historyChartMove(getChartId(), 0, 0, 0, 0, x, 0))
                    scroller.forceFinished(true);
                requestRedraw();
            }
            // While the scroller runs, the next step is posted; once it finishes,
            // historyChartStopMove closes the move.
            if (!scroller.isFinished())
                handler.postDelayed(this, 10L);
            else
            if (history != null)
                history.historyChartStopMove(getChartId());
        }
    }


    /**
     * Listens for its own texture callbacks and creates the three detectors that onTouchEvent
     * feeds, each wired to a listener field created with the instance.
     */
    public ChartSurface(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
        gestureDetector = new GestureDetector(getContext(), gestureListener);
        gestureDetector.setIsLongpressEnabled(true);
        scaleDetector = new ScaleGestureDetector(getContext(), scaleListener);
        rulerDetector = new RulerDetector(getContext(), rulerListener);
    }

    /**
     * Add the chart surface to list of chart to be rendered.
     */
    private void registerSurface()
    {
        // Duplicates are skipped, so repeated attach and visibility events keep a single entry;
        // the method then makes sure the render thread runs and asks for a frame.
        synchronized (surfaces)
        {
            if (surfaces.indexOf(this) < 0)
                surfaces.add(this);
            attached = true;
        }
        startRenderThread();
        requestRedraw();
    }

    /**
     * The chart surface will be remove from chart list.
     * The surface now detached from the view, so there is no
     * reason to hold this chart surface instance and surface texture
     */
    private void unregisterSurface()
    {
        // A view that is not registered is left alone, so a detach after becoming invisible does
        // nothing.
        if (!attached)
            return;
        synchronized(surfaces)
        {
            surfaces.removeElement(this);
            attached = false;
            RenderThread render = renderer;
            if (render != null)
            {
                // The window surface is destroyed on the caller's thread. The surfaces lock keeps
                // the render thread from drawing this view meanwhile, and drawFrame makes a new
                // one if the view registers again.
                if (render.display != null && eglSurface != null && !eglSurface.equals(EGL10.EGL_NO_SURFACE))
                {
                    render.egl.eglDestroySurface(render.display, eglSurface);
                    eglSurface = null;
                }
                // wake up the render thread without marking it dirty
                synchronized (render.frameLock)
                {
                    // With dirty unchanged, the woken loop only re-checks the list and exits if
                    // this was the last view.
                    render.frameLock.notify();
                }
                return;
            }
        }
        requestRedraw();
    }

    /**
     * Starts a thread on the shared renderer only when none is recorded; a thread that is still
     * finishing counts as running until it clears renderThread.
     */
    private static Thread startRenderThread()
    {
        synchronized (renderLock)
        {
            if (renderThread == null)
            {
                renderThread = new Thread(renderer, "ChartRenderer");
                renderThread.start();
            }
            return renderThread;
        }
    }

    /**
     * Request redraw the chart surface. This only set the dirty flag,
     * the redraw call will process soon.
     */
    private static void requestFrame()
    {
        RenderThread render = renderer;
        if (render == null)
            return;
        render.requestFrame();
    }

    /**
     * Redraws every registered view, not only the one it is called through.
     */
    static void requestRedraw()
    {
        requestFrame();
    }

    /**
     * Draw the chart into its surface, initializing OpenGL on first use
     * @return false if the surface can't be drawn or the context was lost
     */
    private boolean drawFrame(RenderThread render)
    {
        // A missing texture or zero size counts as failure, which ends the current render loop
        // just as a GL error does.
        if (surfaceTexture == null || getWidth() == 0 || getHeight() == 0)
            return false;

        // The window surface is created on the render thread and cached; null means a new one is
        // needed, for example after the texture was replaced or makeCurrent failed.
        if (eglSurface == null)
            eglSurface = render.createWindowSurface(surfaceTexture);
        if (eglSurface == null || !render.makeCurrent(eglSurface))
        {
            eglSurface = null;
            return false;
        }
        // Native renderer setup runs once per EGL context, after the first successful makeCurrent,
        // because GL calls need a current context.
        if (!glInitialized)
        {
            TerminalHistory.initializeOpenGL();
            ChartRenderer.createAlphabet();
            ChartRenderer.setBanner(getContext());
            glInitialized = true;
        }
        // Draws with the view's current size, so a resize only needs a redraw.
        TerminalHistory.drawOpenGl(chartId, getWidth(), getHeight());
        int err = render.swapBuffers(eglSurface);
        // -1 means the swap threw, and another frame is requested. A lost context returns false,
        // so the thread tears GL down and a later request starts over. Success posts an invalidate
        // so the view composites the new frame. Other error codes are ignored.
        switch (err)
        {
            case -1:
            {
                render.requestFrame();
                break;
            }
            case EGL14.EGL_CONTEXT_LOST:
            {
                Journal.add("ChartView", "GLES context lost - try to restore");
                return false;
            }
            case EGL14.EGL_SUCCESS:
                postInvalidate();
                break;
        }
        return true;
    }

    /**
     * Called when the terminal has been loaded.
     */
    public static void onTerminalLoad()
    {
        // Subscribes the renderer to terminal redraw notifications again, since an exiting render
        // thread unsubscribes it, then asks for a frame.
        RenderThread render = renderer;
        if (render != null)
            render.setTerminalSubscribed(true);
        requestRedraw();
    }

    /**
     * Called when the terminal has been unloaded.
     */
    public static void onTerminalUnload()
    {
        // Resets the chart id of every registered view to 0; views not in the list keep theirs.
        synchronized (surfaces)
        {
            for (ChartSurface surface : surfaces)
            {
                surface.chartId = 0;
            }
        }
    }

    /**
     * Pinch has priority: while scaling, the ruler and ordinary gestures get no events, and while
     * a ruler drag is active the gesture detector is skipped. Pointer-up reaches the terminal on
     * every final lift, whichever detector handled the stream.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
        {
            handled |= rulerDetector.onTouchEvent(event);
            if(!rulerDetector.isActive())
                handled |= gestureDetector.onTouchEvent(event);
        }
        TerminalHistory terminal = Terminal.peekInstance();
        int eventType = event.getAction();
        if (terminal != null && (eventType & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP)
            terminal.historyChartPointerUp(getChartId(), event.getX(), event.getY());
        return handled;
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        registerSurface();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        unregisterSurface();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        // A hidden window unregisters, which destroys the EGL surface; becoming visible registers
        // the view again and redraws.
        if (visibility == VISIBLE)
            registerSurface();
        else
            unregisterSurface();
    }

    /**
     * Keeps the new texture; the size arguments are not used because drawFrame reads the view
     * size.
     */
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int i, int i2)
    {
        surfaceTexture = surface;
        requestFrame();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        // Acts only for the texture this view holds. Dropping the EGL surface reference makes
        // drawFrame create one for the next texture, and renderFrames skips the view while the
        // texture is null.
        if (surfaceTexture == surface)
        {
            if (surfaceTexture != null)
                surfaceTexture.release();
            surfaceTexture = null;
            eglSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i2) {
        requestFrame();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
    }

    /**
     * Get chart id associated with the chart surface
     * @return id of the chart or -1 if surface is not ready
     */
    public int getChartId() {
        return chartId;
    }

    /**
     * Set the chart id associated with the chart surface. If the id
     * is negative, a new chart is allocated.
     * @param chart Id of the chart or -1 if new chart should be allocated
     */
    public void setChartId(int chart)
    {
        // A negative id is replaced by a newly allocated chart, themed by the current dark-theme
        // setting. With no terminal it stays negative until this is called again.
        chartId = chart;
        if(chartId < 0)
        {
            TerminalHistory terminal = Terminal.peekInstance();
            if (terminal != null)
                chartId = terminal.historyAllocChart(ThemeHelper.isDarkTheme(getContext()));
        }
        requestRedraw();
    }

    /**
     * Get the current period of the chart
     * @return period as integer value
     */
    public int getPeriod()
    {
        TerminalHistory term = Terminal.peekInstance();
        if (term != null)
            return term.historyChartPeriod(chartId);
        // Without a terminal, period 1 is reported.
        return 1;
    }

    /**
     * Sets requested chart period
     * @param period as integer value
     */
    public void setPeriod(int period)
    {
        TerminalHistory term = Terminal.peekInstance();
        if (term != null)
        {
            term.historyChartPeriod(chartId, period);
            requestRedraw();
            invalidate();
        }
    }

    public void setStateListener(StateListener listener)
    {
        stateListener = new WeakReference<>(listener);
    }

    public void setToolbarListener(ToolbarListener listener)
    {
        toolbarListener = new WeakReference<>(listener);
    }

    /**
     * Called by the terminal when the state of a chart has changed.
     * @param state is the new state
     * @param obj is the chart id, or negative to refresh the state of all charts
     */
    public static void onStateChanged(final int state, final int obj)
    {
        // Delivery is moved to the main thread, so listeners run there whichever thread reports
        // the change; the handler is made per call because this method is static.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                TerminalHistory history = Terminal.peekInstance();
                synchronized (surfaces)
                {
                    for (ChartSurface surface : surfaces)
                    {
                        // For a given id, only views showing that chart get the passed state; for
                        // a negative id, each view with a listener gets its own chart's state read
                        // from the terminal.
                        StateListener listener = surface.stateListener == null ? null : surface.stateListener.get();
                        if (listener != null)
                        {
                            if (surface.getChartId() == obj)
                                listener.onChartState(state);
                            if (history != null && obj < 0)
                                listener.onChartState(history.historyChartState(surface.getChartId()));
                        }
                    }
                }
            }
        });
    }

    /**
     * Body of the shared render thread and a Publisher listener. Its EGL fields are set up on the
     * render thread and kept across restarts, while frameLock and dirty coordinate wake-ups
     * between requesters and the loop.
     */
    private static class RenderThread implements Runnable, EventListener
    {
        private final Object frameLock = new Object();
        /**
         * Initially true so the first loop draws at once; set by requestFrame and cleared at the
         * start of each drawing pass.
         */
        private volatile boolean dirty = true;
        private EGL10 egl = null;
        private EGLDisplay display = null;
        private EGLContext context = null;
        private EGLConfig config = null;

        /**
         * Returns null when there is no display or creation throws IllegalArgumentException.
         * EGL_NO_SURFACE is logged and returned as is, and drawFrame then sees the failing
         * makeCurrent. eglWaitGL first lets pending GL work complete.
         */
        public EGLSurface createWindowSurface(SurfaceTexture texture)
        {
            if (texture == null || display == null || display.equals(EGL10.EGL_NO_DISPLAY))
                return null;
            egl.eglWaitGL();
            EGLSurface surface;
            try
            {
                surface = egl.eglCreateWindowSurface(display, config, texture, null);
            }
            catch (IllegalArgumentException ex)
            {
                Journal.add("ChartView", "Can't create surface [%d]", egl.eglGetError());
                return null;
            }
            catch (Throwable ex)
            {
                Journal.add("ChartView", "Can't create surface [%d]", egl.eglGetError());
                throw ex;
            }
            if (surface == null || surface == EGL10.EGL_NO_SURFACE)
                Journal.add("ChartView", "Can't create surface [%d]", egl.eglGetError());
            return surface;
        }

        /**
         * Setting dirty and notifying under frameLock pairs with the dirty check before the wait
         * in renderFrames, so a request made between a pass and the wait is not lost. A render
         * thread is also started if none runs.
         */
        public void requestFrame()
        {
            synchronized (frameLock)
            {
                dirty = true;
                startRenderThread();
                frameLock.notify();
            }
        }

        /**
         * Returns the EGL error code after the swap, EGL_SUCCESS when it worked, or -1 if the swap
         * threw IllegalArgumentException.
         */
        public int swapBuffers(EGLSurface surface)
        {
            try
            {
                egl.eglSwapBuffers(display, surface);
                return egl.eglGetError();
            }
            catch (IllegalArgumentException ex)
            {
                return -1;
            }
        }

        /**
         * Repeat drawing for all surfaces waiting for refresh.
         * @return false if we should restart the rendering.
         */
        private boolean renderFrames()
        {
            // dirty is cleared before the pass, so a request arriving while views are drawn forces
            // another pass. The whole pass holds the surfaces lock, blocking registration
            // meanwhile, and the first view that fails to draw aborts it.
            while (dirty)
            {
                dirty = false;
                synchronized (surfaces)
                {
                    for (int i = 0; i < surfaces.size(); i++)
                    {
                        ChartSurface surface = surfaces.get(i);
                        if (surface.surfaceTexture != null && surface.attached &&
                                egl != null && !surface.drawFrame(this))
                            return false;
                    }
                }
            }
            synchronized (frameLock)
            {
                try
                {
                    // Unless a request arrived after the pass, sleeps until requestFrame or
                    // unregisterSurface notifies; an interrupt is treated as a wake-up.
                    if (!dirty)
                        frameLock.wait();
                }
                catch (InterruptedException e)
                {
                // ignore
                }
            }
            return true;
        }

        private EGLConfig chooseConfig()
        {
            // The attribute list asks for an RGB565 config that supports windows and OpenGL ES 2
            // rendering.
            final int EGL_OPENGL_ES2_BIT = 0x0004;
            final int EGL_RENDERABLE_TYPE = 0x3040;
            final int[] spec = {
                    EGL10.EGL_RED_SIZE, 5,
                    EGL10.EGL_GREEN_SIZE, 6,
                    EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
                    EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
            int[] configAmount = {0};
            if (egl == null || display == null)
                return null;
            boolean result;
            try
            {
                // The first call passes a null array to count matching configs only; the second
                // fills an array of that size.
                result = egl.eglChooseConfig(display, spec, null, 0, configAmount);
            }
            catch (IllegalArgumentException ex)
            {
                Journal.add("ChartView", "GLES config choose failed [%d]", egl.eglGetError());
                return null;
            }
            catch (Throwable ex)
            {
                Journal.add("ChartView", "GLES config choose failed [%d]", egl.eglGetError());
                throw ex;
            }
            if(!result)
                Journal.add("ChartView", "GLES config choose failed [%d]", egl.eglGetError());
            int count = configAmount[0];
            if (count == 0)
            {
                Journal.add("ChartView", "Can't find config matching specs");
                return null;
            }
            EGLConfig configs[] = new EGLConfig[count];
            try
            {
                result = egl.eglChooseConfig(display, spec, configs, count, configAmount);
            }
            catch (IllegalArgumentException ex)
            {
                Journal.add("ChartView", "GLES config choose failed [%d]. Second attempt", egl.eglGetError());
                return null;
            }
            catch (Throwable ex)
            {
                if(!result)
                    Journal.add("ChartView", "GLES config choose failed [%d]. Second attempt", egl.eglGetError());
                throw ex;
            }
            if(!result)
                Journal.add("ChartView", "GLES config choose failed [%d]. Second attempt", egl.eglGetError());
            // eglChooseConfig treats color sizes as minimums, so the list is filtered for exactly
            // 5/6/5 with window support. The first match wins, and no match yields null.
            for (int i = 0; i < count; ++i)
            {
                EGLConfig cfg = configs[i];
                int red = getConfigAttrib(cfg, EGL10.EGL_RED_SIZE, -1);
                int green = getConfigAttrib(cfg, EGL10.EGL_GREEN_SIZE, -1);
                int blue = getConfigAttrib(cfg, EGL10.EGL_BLUE_SIZE, -1);
                int surfaceType = getConfigAttrib(cfg, EGL10.EGL_SURFACE_TYPE, 0);
                if (red == 5 && green == 6 && blue == 5
                        && (surfaceType & EGL10.EGL_WINDOW_BIT) == EGL10.EGL_WINDOW_BIT)
                    return cfg;
            }
            Journal.add("ChartView", "Can't create surface");
            return null;
        }

        /**
         * Returns defValue when the query fails or throws. Callers pass -1 for color sizes and 0
         * for the surface type, so a failed read never passes the filter.
         */
        private int getConfigAttrib(EGLConfig cfg, int attr, int defValue)
        {
            try
            {
                int[] value = new int[1];
                if (egl.eglGetConfigAttrib(display, cfg, attr, value))
                    return value[0];
            }
            catch (Exception e1)
            {
                // ignore
            }
            return defValue;
        }

        /**
         * An existing context is kept, and a missing config means failure. An
         * IllegalArgumentException is logged and gives false, while other throwables are rethrown.
         */
        private boolean createContext()
        {
            if (config == null)
                return false;
            else if (context != null)
                return true; // context already created

            try
            {
                // Requests an OpenGL ES 2 client context, matching the ES2 bit required in
                // chooseConfig.
                int[] attribs = {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL10.EGL_NONE
                };
                context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
            }
            catch (IllegalArgumentException ex)
            {
                Journal.add("ChartView", "Can't create context [%d].", egl.eglGetError());
                context = null;
                return false;
            }
            catch (Throwable ex)
            {
                if (context == null || context == EGL10.EGL_NO_CONTEXT)
                {
                    Journal.add("ChartView", "Can't create context [%d].", egl.eglGetError());
                    context = null;
                }
                throw ex;
            }
            if (context == null || context == EGL10.EGL_NO_CONTEXT)
            {
                Journal.add("ChartView", "Can't create context [%d].", egl.eglGetError());
                context = null;
            }
            return context != null;
        }

        /**
         * Setup runs only when no usable display is held, so a display kept from an earlier thread
         * is reused with its config. Failure paths leave no usable display, so the next call tries
         * again.
         */
        public boolean initDisplay() {
            if (display == EGL10.EGL_NO_DISPLAY || display == null)
            {
                egl = (EGL10) EGLContext.getEGL();

                // A config left from an earlier setup means GL was used before; eglWaitGL lets
                // that work complete before the display is fetched again.
                if(config != null)
                    egl.eglWaitGL();
                display = egl.eglGetDisplay(EGL10.EGL_NO_DISPLAY);

                if (display == EGL10.EGL_NO_DISPLAY || display == null)
                {
                    Journal.add("ChartView", "Can't get GLES display");
                    return false;
                }

                // eglInitialize writes the major and minor version into this array, overwriting
                // the starting values.
                int[] version = {2, 0};
                boolean res;
                try
                {
                    res = egl.eglInitialize(display, version);
                }
                catch (IllegalArgumentException ex)
                {
                    Journal.add("ChartView", "Can't initialize GLES display");
                    display = null;
                    return false;
                }
                catch (Throwable ex)
                {
                    Journal.add("ChartView", "Can't initialize GLES display");
                    display = null;
                    throw ex;
                }
                // After a failed initialize the display is null, so chooseConfig returns null and
                // the method ends through the terminate branch below.
                if(!res)
                {
                    Journal.add("ChartView", "Can't initialize GLES display");
                    display = null;
                }

                config = chooseConfig();
                if (config == null)
                {
                    try
                    {
                        egl.eglTerminate(display);
                    }
                    catch (IllegalArgumentException e)
                    {
                        // ignore
                    }
                    display = null;
                    return false;
                }
            }
            return true;
        }

        /**
         * Binds the surface for both drawing and reading with the shared context; any exception
         * counts as failure.
         */
        public boolean makeCurrent(EGLSurface surface)
        {
            try
            {
                return egl.eglMakeCurrent(display, surface, surface, context);
            }
            catch (Exception e)
            {
                Journal.debug("make current failed");
                // ignore, we check the result
                return false;
            }

        }

        /**
         * Initialize the OpenGL environment and render until no surfaces remain
         * @return true if the loop ended because no surfaces remained
         */
        private boolean runRenderLoop()
        {
            // Cleared for each loop, so drawFrame repeats native setup in whichever context this
            // loop ends up using.
            glInitialized = false;
            if(!initDisplay())
                return false;
            // initialize render context
            if(!createContext())
                return false;

            // Each return from renderFrames is one wake-up. The loop ends with true once no view
            // is registered, and with false as soon as a draw fails.
            while (renderFrames())
            {
                synchronized (surfaces)
                {
                    if (surfaces.size() == 0)
                        return true;
                }
            }
            return false;
        }

        /**
         * The thread can be terminated only if there is no surfaces attached to this render.
         */
        @Override
        public void run()
        {
            // The subscription spans the loop; after this thread exits, notifications stop until
            // onTerminalLoad or a new thread subscribes again.
            setTerminalSubscribed(true);
            boolean idle = runRenderLoop();
            setTerminalSubscribed(false);
            // Clearing renderThread and tearing GL down under renderLock makes startRenderThread
            // wait, so a new thread starts only after the old one has released the context.
            synchronized (renderLock)
            {
                renderThread = null;
                // Teardown happens only if a frame set up native rendering in this context;
                // otherwise the display and context are kept for the next thread.
                if (glInitialized)
                {
                    TerminalHistory.shutdownOpenGL();
                    if (display != null && context != null)
                    {
                        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                                EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                        egl.eglDestroyContext(display, context);
                        context = null;
                        display = null;
                    }
                    glInitialized = false;
                }
            }
            // A surface registered while this thread was exiting for lack of surfaces needs a new
            // render thread; after a failure the next redraw request starts one.
            if (idle && !surfaces.isEmpty())
                startRenderThread();
        }

        private void setTerminalSubscribed(boolean subscribed)
        {
            // subscribe to terminal notifications which request a redraw
            if (subscribed)
            {
                // The hasHandler check keeps run and onTerminalLoad from subscribing the renderer
                // twice.
                if (!Publisher.hasHandler(1003, this))
                    Publisher.subscribe(1003, this);
            }
            else
                Publisher.unsubscribe(1003, this);
        }

        /**
         * Any delivered message requests a frame; this code subscribes only to message 1003.
         */
        @Override
        public void onEvent(int message, int id, Object o)
        {
            requestFrame();
        }
    }
}
