/*
 * Attaches a listener to a fragment according to the container it is placed in. When
 * DeviceUtils.isTablet is false, every container gets a DefaultListener. Otherwise the content,
 * bottom and right containers get default, bottom and right-pane listeners, and any other
 * container gets none. The listener is set only if its type fits the fragment: a header listener
 * for InteractiveFragment, a scroll listener for SelectableFragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;

import net.syronix.metatrader5np.R;

public class FragmentListenerBinder {
    private final PopupController callbacks;

    public FragmentListenerBinder(PopupController controller) {
        this.callbacks = controller;
    }

    private Object createListener(Fragment fragment, int resId) {
        if (!DeviceUtils.isTablet()) {
            return new DefaultListener(fragment, this.callbacks);
        }
        if (resId == R.id.content) {
            return new DefaultListener(fragment, this.callbacks);
        }
        if (resId == R.id.content_bottom) {
            return new BottomListener(fragment);
        }
        if(resId != R.id.content_right) return null;
        return new RightPaneListener(fragment, this.callbacks);
    }

    public void bindListener(Fragment targetFragment, int layoutResId) {
        // InteractiveFragment is checked first, so a fragment of both types only ever gets a
        // header listener.
        if (targetFragment instanceof InteractiveFragment) {
            Object listener = createListener(targetFragment, layoutResId);
            if (listener instanceof HeaderListener) {
                ((InteractiveFragment)targetFragment).setHeaderListener((HeaderListener)listener);
            }
        } else if (targetFragment instanceof SelectableFragment) {
            Object listener = createListener(targetFragment, layoutResId);
            if (listener instanceof ScrollListener) {
                ((SelectableFragment)targetFragment).setScrollListener((ScrollListener)listener);
            }
        }
    }
}
