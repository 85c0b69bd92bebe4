/*
 * Builds header menu buttons into a given container and routes their actions back to a fragment.
 * The fragment is held weakly, so the lookup helpers return null, and dispatchMenuItem does
 * nothing, once it is collected. Subclasses call addMenuButton, which passes the background
 * resource given at construction to createButton.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import net.syronix.common.ui.BaseActivity;

public abstract class AbstractMenuButton implements HeaderListener {
    /**
     * 52 dp converted to pixels, e.g. 104 at density 2.0.
     */
    protected static final int iconSize = (int) (52.0f * DeviceUtils.getDensity());
    private final WeakReference<Fragment> fragmentRef;
    private final int backgroundRes;

    public AbstractMenuButton(Fragment fragment, int i) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.backgroundRes = i;
    }

    /**
     * Nothing is added when drawable or viewGroup is null, even if the item has an action view. A
     * null menuItem counts as enabled and gets no long-press tooltip.
     */
    protected static void createButton(final Context context, ViewGroup viewGroup, final MenuItem menuItem, Drawable drawable, int i, View.OnClickListener onClickListener, int i2) {
        if (drawable == null) {
            return;
        }
        ImageView imageView = new ImageView(context);
        View actionView = menuItem == null ? null : menuItem.getActionView();
        final RelativeLayout relativeLayout = new RelativeLayout(context);
        if (viewGroup == null) {
            return;
        }
        // Icon-wide, parent-high (-1), with contents centered (17).
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(iconSize, -1));
        relativeLayout.setGravity(17);
        // Disabled items get no click handling or pressed background, and their icon is drawn
        // disabled.
        if (menuItem == null || menuItem.isEnabled()) {
            relativeLayout.setOnClickListener(onClickListener);
            relativeLayout.setBackgroundResource(i2);
        }
        if (menuItem != null) {
            relativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int[] iArr = new int[2];
                    relativeLayout.getLocationInWindow(iArr);
                    // A short toast with the item title, placed at the button's left edge just
                    // below it; the press counts as handled even if showing the toast throws.
                    Toast makeText = Toast.makeText(context, menuItem.getTitle(), 0);
                    makeText.setGravity(51, iArr[0], iArr[1] + relativeLayout.getHeight());
                    try {
                        makeText.show();
                        return true;
                    } catch (NullPointerException unused) {
                        return true;
                    }
                }
            });
        }
        relativeLayout.setId(i);
        imageView.setImageDrawable(drawable);
        imageView.setEnabled(menuItem == null || menuItem.isEnabled());
        // The item's own action view, when present, replaces the icon.
        if (actionView != null) {
            relativeLayout.addView(actionView);
        } else {
            relativeLayout.addView(imageView);
        }
        viewGroup.addView(relativeLayout);
    }

    protected void addMenuButton(Context context, ViewGroup viewGroup, MenuItem menuItem, Drawable drawable, int i, View.OnClickListener onClickListener) {
        createButton(context, viewGroup, menuItem, drawable, i, onClickListener, this.backgroundRes);
    }

    /**
     * These lookups return null when the fragment is collected or detached; getActionBarView also
     * returns null when the activity is not a BaseActivity.
     */
    protected View findView(int i) {
        try {
            return this.fragmentRef.get().getActivity().findViewById(i);
        } catch (NullPointerException unused) {
            return null;
        }
    }

    protected Context getContext() {
        try {
            return this.fragmentRef.get().getActivity();
        } catch (NullPointerException unused) {
            return null;
        }
    }

    protected View getActionBarView() {
        try {
            return ((BaseActivity) this.fragmentRef.get().getActivity()).getActionBarView();
        } catch (ClassCastException | NullPointerException unused) {
            return null;
        }
    }

    /**
     * Hands the item to the fragment's option handling as if it had been picked from the
     * fragment's menu.
     */
    public void dispatchMenuItem(MenuItem menuItem) {
        Fragment fragment = this.fragmentRef.get();
        if (fragment == null) {
            return;
        }
        fragment.onOptionsItemSelected(menuItem);
    }
}
