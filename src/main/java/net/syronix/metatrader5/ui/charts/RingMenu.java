/*
 * Builds a circular popup of chart actions and period choices around a point. The constructor
 * places four icon buttons and nine period labels evenly on a circle inside a square FrameLayout
 * whose side is twice ring_menu_radius. It colours the label whose period equals the one passed
 * in, and wraps the square in a focusable, outside-touchable PopupWindow. show places that square
 * through a PopupController. Any item tap dismisses the popup and reports the item's view id to
 * the listener.
 */
package net.syronix.metatrader5.ui.charts;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import net.syronix.metatrader5np.R;

import unnamed.DeviceUtils;
import unnamed.PeriodFormatter;
import unnamed.PopupController;

/**
 * The menu a tap on the chart opens: the chart's actions and its periods on a ring around the tap
 * point; the chart's own period is marked. A pick closes the ring and tells the item's id.
 */
class RingMenu {
    interface OnItemClickListener {
        void onItemClick(int menu);
    }

    /**
     * ACTIONS and ICONS are parallel: index i pairs an action id with its drawable, and the
     * content description chosen in the constructor follows the same order.
     */
    private static final int[] ACTIONS = {R.id.menu_cross, R.id.menu_indicators, R.id.menu_objects,
            R.id.menu_settings};
    private static final int[] ICONS = {R.drawable.ic_cross, R.drawable.ic_indicator, R.drawable.ic_objects,
            R.drawable.ic_settings};
    private static final int[] PERIOD_ITEMS = {R.id.submenu_period_m1, R.id.submenu_period_m5, R.id.submenu_period_m15,
            R.id.submenu_period_m30, R.id.submenu_period_h1, R.id.submenu_period_h4, R.id.submenu_period_d1,
            R.id.submenu_period_w1, R.id.submenu_period_mn};
    /**
     * Parallel to PERIOD_ITEMS. The value at index p is what the label formats and what is
     * compared with the period passed in, and the id at index p is what a tap reports.
     */
    private static final int[] PERIODS = {1, 5, 15, 30, 16385, 16388, 16408, 32769, 49153};

    private final PopupWindow popup;
    private final int radius;
    private OnItemClickListener listener;

    RingMenu(Activity activity, int period) {
        radius = activity.getResources().getDimensionPixelSize(R.dimen.ring_menu_radius);
        final int item = (int) DeviceUtils.dpToPx(36);
        final FrameLayout ring = new FrameLayout(activity);
        // Four actions plus nine periods give 13 slots, so neighbouring items are 2π/13 apart.
        final int count = ACTIONS.length + PERIODS.length;
        for (int i = 0; i < count; i++) {
            final View view;
            final int id;
            if (i < ACTIONS.length) {
                final ImageView icon = new ImageView(activity);
                icon.setImageResource(ICONS[i]);
                icon.setContentDescription(activity.getString(i == 0 ? R.string.cross : i == 1 ? R.string.indicators
                        : i == 2 ? R.string.objects_title : R.string.menu_settings));
                view = icon;
                id = ACTIONS[i];
            } else {
                final int p = i - ACTIONS.length;
                final TextView text = new TextView(activity);
                text.setText(PeriodFormatter.format(PERIODS[p]));
                text.setGravity(Gravity.CENTER);
                text.setTextColor(ContextCompat.getColor(activity,
                        PERIODS[p] == period ? R.color.blue_4 : R.color.text_color_default));
                view = text;
                id = PERIOD_ITEMS[p];
            }
            view.setId(id);
            // The listener reads the id back from the tapped view, so whatever id was set just
            // above is what onItemClick receives.
            view.setOnClickListener(v -> onPick(v.getId()));
            // evenly on the ring, starting at the top
            final double angle = 2 * Math.PI * i / count - Math.PI / 2;
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(item, item);
            // Item centres sit on a circle of radius (radius − item/2) around the square's centre,
            // so every item stays inside the 2·radius square. For i = 0 the angle is −π/2, giving
            // leftMargin = radius − item/2 and topMargin = 0: the first item is centred at the top
            // edge.
            params.leftMargin = (int) (radius + (radius - item / 2) * Math.cos(angle)) - item / 2;
            params.topMargin = (int) (radius + (radius - item / 2) * Math.sin(angle)) - item / 2;
            ring.addView(view, params);
        }
        // The popup is exactly the square the items were laid out in. The true argument makes it
        // focusable, and together with outside-touchable a tap outside closes it.
        popup = new PopupWindow(ring, 2 * radius, 2 * radius, true);
        popup.setOutsideTouchable(true);
    }

    private void onPick(int id) {
        // Dismissing before notifying means isShowing is already false when the listener runs.
        popup.dismiss();
        if (listener != null)
            listener.onItemClick(id);
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /** Centres the ring at x, y of the parent. */
    void show(PopupController presenter, View parent, float x, float y) {
        // Subtracting radius from x and y puts the ring's centre, not its corner, at the point.
        // The y offset is further lowered by the parent's height before it goes to the presenter.
        presenter.showPopup(popup, parent, (int) x - radius, (int) y - radius - parent.getHeight());
    }

    boolean isShowing() {
        return popup.isShowing();
    }

    void dismiss() {
        popup.dismiss();
    }
}
