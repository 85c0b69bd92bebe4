/*
 * Lets the user resize a bottom panel by dragging, which moves a ConstraintLayout Guideline's
 * guidePercent, and collapses or reopens the panel on a quick tap. Touch down records the start Y
 * and percent. Move clamps the new percent between the top view's share of the height and the
 * point where only the bottom view shows. Up either refreshes the icon or, within 200 ms, performs
 * a click. The hidden flag and savedPercent are shared by onClick and updateIcon, and
 * restorePercent and savePercent keep the percent in Settings under BOTTOM_GUIDE_PERCENT.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import java.util.Calendar;

import net.syronix.metatrader5np.R;
import net.syronix.tools.Settings;

public class BottomSheetDragger implements View.OnTouchListener, View.OnClickListener {
    private final String guidePercentKey = "BOTTOM_GUIDE_PERCENT";
    private final Guideline guideline;
    private final View container;
    private final View minView;
    private final View bottomView;
    private final ImageView icon;
    private float touchStartY = 0.0F;
    private float startPercent = 0.0F;
    private long lastTouchTime;
    private boolean hidden = false;
    /**
     * Percent to return to when a collapsed panel is reopened by a click; it starts at 0.5.
     */
    private float savedPercent = 0.5F;

    public BottomSheetDragger(Guideline percentGuide, View container,
                              View minView, View hideView) {
        this.guideline = percentGuide;
        this.container = container;
        this.minView = minView;
        this.bottomView = hideView;
        // Touch and click handling is attached only if the container holds a bottom_hide view;
        // otherwise the percent can only be restored or saved.
        View drag = container.findViewById(R.id.bottom_hide);
        if (drag != null) {
            drag.setOnClickListener(this);
            drag.setOnTouchListener(this);
        }

        this.icon = (ImageView) container.findViewById(R.id.bottom_hide_icon);
    }

    private void applyParams(ConstraintLayout.LayoutParams params) {
        this.updateIcon(params.guidePercent);
    }

    private void updateIcon(float percent) {
        // Hidden threshold is the fraction of the container above the bottom view, e.g. a 1000 px
        // container and a 200 px bottom view give 0.8, so any percent of 0.8 or more counts as
        // hidden.
        float minPercent = ((float) this.container.getMeasuredHeight() * 1.0F
                - (float) this.bottomView.getMeasuredHeight() * 1.0F) / (float) this.container.getMeasuredHeight();
        if (percent >= minPercent) {
            this.hidden = true;
            this.icon.setImageResource(R.drawable.ic_dir_up);
        } else if (this.hidden) {
            this.hidden = false;
            this.icon.setImageResource(R.drawable.ic_dir_down);
        }

    }

    public void restorePercent() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.guideline.getLayoutParams();
        params.guidePercent = Settings.getFloat("BOTTOM_GUIDE_PERCENT", 0.5F);
        this.guideline.setLayoutParams(params);
        // Posted so updateIcon runs after the new params are laid out and the measured heights it
        // divides by are set.
        this.container.post(() -> applyParams(params));
    }

    public void savePercent() {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.guideline.getLayoutParams();
        Settings.setFloat("BOTTOM_GUIDE_PERCENT", params.guidePercent);
    }

    @Override
    public void onClick(View view) {
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.guideline.getLayoutParams();
        if (this.hidden) {
            params.guidePercent = this.savedPercent;
        } else {
            this.savedPercent = params.guidePercent;
            // Same threshold as updateIcon, so collapsing leaves just the bottom view visible, and
            // the earlier percent is kept for reopening.
            params.guidePercent = (this.container.getMeasuredHeight() * 1.0F - this.bottomView.getMeasuredHeight() * 1.0F) / (float) this.container.getMeasuredHeight();
        }

        this.guideline.setLayoutParams(params);
        // The flag flips only after the params are applied, and the icon then shows the new state.
        this.hidden ^= true;
        this.icon.setImageResource(this.hidden ? R.drawable.ic_dir_up : R.drawable.ic_dir_down);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            default:
                return false;
            // ACTION_DOWN highlights the handle and records the time, raw Y and current percent
            // that every MOVE is measured from.
            case 0:
                if (view != null && view.isClickable()) {
                    view.setBackgroundResource(R.color.drawer_background_other);
                }

                this.lastTouchTime = Calendar.getInstance().getTimeInMillis();
                this.touchStartY = event.getRawY();
                this.startPercent = ((ConstraintLayout.LayoutParams) this.guideline.getLayoutParams()).guidePercent;
                return true;
            case 1:
                if (view != null && view.isClickable()) {
                    view.setBackground(null);
                }
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // A touch longer than 200 ms counts as a drag, so only the icon is refreshed; a
                // shorter touch on a clickable view becomes a click, which toggles the hidden
                // state.
                if (currentTime - this.lastTouchTime > 200L || view == null || !view.isClickable()) {
                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.guideline.getLayoutParams();
                    this.updateIcon(params.guidePercent);
                } else {
                    view.performClick();
                }
                return true;
            case 2:
                float delta = event.getRawY() - this.touchStartY;
                // E.g. a start of 0.5 and a 100 px drag down in a 1000 px container give 0.6, then
                // clamped below by the top view's fraction and above by the hidden threshold.
                float percentageMove = this.startPercent + delta / (float) this.container.getMeasuredHeight();
                float minPercent = 1.0F * (float) this.minView.getMeasuredHeight() / (float) this.container.getMeasuredHeight();
                float maxPercent = ((float) this.container.getMeasuredHeight() * 1.0F - (float) this.bottomView.getMeasuredHeight() * 1.0F) / (float) this.container.getMeasuredHeight();
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) this.guideline.getLayoutParams();
                params.guidePercent = Math.min(Math.max(percentageMove, minPercent), maxPercent);
                this.guideline.setLayoutParams(params);
                return true;
        }
    }
}
