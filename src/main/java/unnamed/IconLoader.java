/*
 * Every call sets the same default drawable: the icon name and the size flag do not change the
 * result. A null view is ignored.
 */
package unnamed;

import android.widget.ImageView;

import net.syronix.metatrader5np.R;

/**
 * Shows a server's icon. The icons the labels service names are not fetched here, so every server
 * shows the default icon, at either size.
 */
public class IconLoader {
    public static void load(ImageView view, String icon, boolean large) {
        if (view != null)
            view.setImageResource(R.drawable.ic_server_default);
    }
}
