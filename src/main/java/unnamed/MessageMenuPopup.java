/*
 * Full-screen popup that shows an action menu for a chat message. The message bubble view is moved
 * into the popup at the button's screen position, and the menu list is shown with it. show waits
 * for the view model's menu items, observed with the button view's lifecycle owner, and each
 * emission positions and opens the popup. While it is open the source RecyclerView swallows
 * touches, and on API 31 and later the activity window is blurred. dismiss undoes this: it stops
 * observing, slides the content back, then restores the anchor, clears the blur and closes the
 * window on a later post.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.RenderEffect;
import android.graphics.Shader;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.syronix.channels.CustomScrollView;
import net.syronix.channels.MessageMenuViewModel;

public class MessageMenuPopup extends PopupWindow {
    private final Activity activity;
    private final MessageMenuViewModel viewModel;
    private CustomScrollView scrollView;
    private LinearLayout content;
    private FrameLayout menuFrame;
    private RecyclerView menuList;
    private MessageMenuAdapter adapter;
    private View anchorView;
    private RecyclerView sourceList;
    /**
     * Vertical shift applied when opening; dismiss slides by its negative so the content goes back
     * to where it started.
     */
    private float offset;
    private ClickListener<MenuItem> listener;
    /**
     * Lifecycle owner taken from the button view; used both to observe the menu items and to
     * remove that observer on dismiss.
     */
    private LifecycleOwner pendingItem;

    // Swallows all touches on the source list while the popup is shown
    private RecyclerView.SimpleOnItemTouchListener touchInterceptor = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            return true;
        }
    };

    public MessageMenuPopup(Activity activity, MessageMenuViewModel viewModel) {
        super(-1, -1);
        this.activity = activity;
        this.viewModel = viewModel;
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        setupPopup();
    }

    private void setupPopup() {
        setupContent();
        // Focusable so the popup takes input focus; with clipping off the window is not confined
        // to the screen bounds.
        setFocusable(true);
        setClippingEnabled(false);
    }

    private void setupContent() {
        scrollView = (CustomScrollView) LayoutInflater.from(this.activity).inflate(LayoutRes.messageMenuPopup, null, false);
        this.setContentView(this.scrollView);
        this.scrollView.findViewById(ViewIds.closeArea).setOnClickListener(this::onCloseClicked);
        this.content = this.scrollView.findViewById(ViewIds.menuContent);
        this.menuFrame = (FrameLayout) this.scrollView.findViewById(ViewIds.messageContainer);
        this.adapter = new MessageMenuAdapter();
        this.menuList = (RecyclerView) this.scrollView.findViewById(ViewIds.menuList);
        this.menuList.addItemDecoration(new DividerItemDecoration(this.activity, 1));
        this.menuList.setAdapter(this.adapter);
        // Forwards the chosen item to the view model, then runs the animated dismiss.
        this.adapter.setOnItemClickListener(new ClickListener<MenuItem>() {
            @Override
            public void onClick(final MenuItem data) {
                MessageMenuPopup.this.viewModel.onItemClick(data);
                MessageMenuPopup.this.dismiss();
            }
        });
    }

    /**
     * Does nothing if the button has no lifecycle owner. The listener is handed to the view model
     * before observing, so it is already in place when items arrive.
     */
    public void show(final View buttonView, final View messageBubble) {
        this.pendingItem = MessageExtractor.getOwner(buttonView);
        if (this.pendingItem == null) return;
        this.viewModel.setListener(this.listener);
        this.viewModel.getMenuItems().observe(this.pendingItem, items -> this.onItemsLoaded(buttonView, messageBubble, items));
    }

    private void onItemsLoaded(View buttonView, View messageBubble, List<MenuItem> items) {
        this.adapter.setItems(items);
        this.showAnchored(buttonView, messageBubble);
    }

    /**
     * Does nothing unless the button's direct parent is a RecyclerView. The interceptor is removed
     * from any earlier list before it is added to this one, so repeated shows do not stack it.
     */
    private void showAnchored(View buttonView, View messageBubble) {
        anchorView = buttonView;
        ViewParent parent = buttonView.getParent();
        if (!(parent instanceof RecyclerView)) return;
        removeTouchListener();
        sourceList = (RecyclerView) parent;
        addTouchListener();
        // The button's y inside the list plus the list's screen top gives the bubble's screen y; a
        // button at y 300 in a list whose top is at 200 puts the content at 500.
        float bubbleTop = buttonView.getY();
        int[] listLocation = new int[2];
        sourceList.getLocationOnScreen(listLocation);

        float listTop = listLocation[1];
        float listBottom = listTop + ((View) buttonView.getParent()).getHeight();

        // A view can have only one parent, so the bubble is detached before it is added to the
        // menu frame.
        if (messageBubble.getParent() != null) {
            ((ViewGroup) messageBubble.getParent()).removeView(messageBubble);
        }
        this.menuFrame.addView(messageBubble);

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) messageBubble.getLayoutParams();
        marginLayoutParams.topMargin = 0;
        messageBubble.setLayoutParams(marginLayoutParams);
        messageBubble.setX(buttonView.getX());
        this.content.setY(bubbleTop + listTop);
        this.setWidth(buttonView.getWidth());
        // Measured at the button's width and the list's height, so the content height is known
        // before the slide offset is chosen.
        this.scrollView.measure(
                View.MeasureSpec.makeMeasureSpec(buttonView.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(sourceList.getHeight(), View.MeasureSpec.EXACTLY));
        if (this.content.getMeasuredHeight() > listBottom && bubbleTop + listTop < 0.0f) {
            // Since the content y equals bubbleTop + listTop at this point, the start position
            // comes out as twice listTop, e.g. 400 for a list top of 200.
            int scrollHeight = (int)(this.content.getY() - (bubbleTop - listTop));
            this.scrollView.setStartPosition(scrollHeight);
        }

        this.offset = 0.0f;
        float y1 = this.content.getY();
        float y2 = this.content.getY() + this.content.getMeasuredHeight();

        // Content taller than listBottom ends at y 0, set at once when it starts above the screen
        // and reached by sliding otherwise. Shorter content is slid up by how far it runs past the
        // screen bottom, or down by how far it starts above zero. Content from 1800 to 2100 on a
        // 2000-pixel screen gets an offset of -100.
        if (this.content.getMeasuredHeight() > listBottom) {
            if (y1 < 0.0f) {
                this.content.setY(0.0f);
            } else {
                this.offset = -(bubbleTop + listTop);
            }
        } else {
            if (y2 > (float) ScreenUtils.getScreenHeight()) {
                this.offset = (float) ScreenUtils.getScreenHeight() - y2;
            } else if (y1 < 0.0f) {
                this.offset = Math.abs(0.0f - y1);
            }
        }
        this.slideView(this.content, this.offset, 400);
        this.showAtLocation(sourceList, 5, 0, 0);
        // Hides the original button so that only the copy inside the popup is seen.
        buttonView.setVisibility(View.INVISIBLE);
        this.applyBlurEffect();
        // Posted so the opening animations start after the popup is shown and laid out, when the
        // content's bottom is known.
        this.scrollView.post(this::animateOpen);
    }

    private void addTouchListener() {
        if (this.sourceList != null) {
            this.sourceList.addOnItemTouchListener(this.touchInterceptor);
        }
    }

    private void removeTouchListener() {
        if (this.sourceList != null) {
            this.sourceList.removeOnItemTouchListener(this.touchInterceptor);
        }
    }

    private void applyBlurEffect() {
        if (Build.VERSION.SDK_INT >= 31 && this.activity != null) {
            this.activity.getWindow().getDecorView().
                    setRenderEffect(RenderEffect.createBlurEffect(30f, 30f, Shader.TileMode.MIRROR));
        }
    }

    private void clearBlurEffect() {
        if (Build.VERSION.SDK_INT >= 31 && this.activity != null) {
            this.activity.getWindow().getDecorView().setRenderEffect(null);
        }
    }

    /**
     * Recursively removes click and long-click listeners from the whole view tree, so the moved
     * bubble does not react to taps inside the menu.
     */
    private void clearClickListeners(View view) {
        view.setOnClickListener(null);
        view.setOnLongClickListener(null);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int i = 0;
            while (i < group.getChildCount()) {
                this.clearClickListeners(group.getChildAt(i));
                ++i;
            }
        }
    }

    private void onCloseClicked(View v) {
        this.dismiss();
    }

    private void animateOpen() {
        this.clearClickListeners(this.menuFrame);
        this.animateScroll();
        this.scaleInContent();
        this.fadeInList();
    }

    private void animateScroll() {
        // Scrolls so that the content's bottom meets the screen bottom; a bottom of 2300 on a
        // 2000-pixel screen scrolls to 300.
        int finalY = (int)(this.content.getBottom() - ScreenUtils.getScreenHeight());
        ObjectAnimator animator = ObjectAnimator.ofInt(this.scrollView, "scrollY", finalY);
        animator.setDuration(400L);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    private void scaleInContent() {
        this.content.animate().scaleX(1f).scaleY(1f).setDuration(200L).start();
    }

    private void fadeInList() {
        ViewAnimations.fadeIn(this.menuList, 200);
    }

    private void slideView(View targetView, float deltaY, int duration) {
        this.slideViewThen(targetView, deltaY, duration, null);
    }

    /**
     * Animates the view's y from its current value by deltaY with deceleration, and calls the
     * callback, if any, when the animation ends.
     */
    private void slideViewThen(View targetView, float deltaY, int duration, final AnimationEndCallback callback) {
        ValueAnimator animator = ValueAnimator.ofFloat(targetView.getY(), targetView.getY() + deltaY);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(duration);
        animator.addUpdateListener(anim -> updateViewY(targetView, anim));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                if (callback != null) {
                    callback.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    private static void updateViewY(View targetView, ValueAnimator animator) {
        float animatedValue = (float)animator.getAnimatedValue();
        targetView.setY(animatedValue);
    }

    @Override
    public void dismiss() {
        this.dismissWithAnimation();
    }

    private void dismissWithAnimation() {
        if (this.pendingItem != null && this.viewModel != null) {
            // Removing the observer first stops a new menu emission from reopening the popup while
            // it closes.
            this.viewModel.getMenuItems().removeObservers(this.pendingItem);
        }
        removeTouchListener();
        ViewAnimations.fadeOut(this.menuList, 100);
        this.slideViewThen(this.content, -this.offset, 100, () -> this.restoreAnchor());
    }

    private void restoreAnchor() {
        this.clearBlurEffect();
        if (anchorView != null) anchorView.setVisibility(View.VISIBLE);
        // Posted so the window closes after the current frame, once the anchor is visible again.
        scrollView.post(() -> dismissPopup());
    }

    private void dismissPopup() {
        // Calls PopupWindow's own dismiss, bypassing the animated override above.
        super.dismiss();
    }

    public MessageMenuPopup setListener(ClickListener<MenuItem> messagePopupItemClickListener) {
        this.listener = messagePopupItemClickListener;
        return this;
    }
}
