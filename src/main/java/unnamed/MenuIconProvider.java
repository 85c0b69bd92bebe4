/*
 * Loads drawables from resources. Most variants wrap a mutated copy and tint it, using one of
 * three sources: a colour state list resource, the toolbar icon selector for menu and bar icons,
 * or a single fixed colour. Many methods are aliases that forward to getIcon, getMenuIcon or
 * getTintedIcon.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import net.syronix.metatrader5np.R;

/**
 * Icons for menus and bars: as drawn, or tinted with a colour; menu icons take the toolbar's icon
 * colours (enabled and disabled).
 */
public class MenuIconProvider {
    /**
     * Used for every resource lookup, so its theme resolves any themed drawables and colours.
     */
    private final Context context;

    public MenuIconProvider(Context context) {
        this.context = context;
    }

    public Drawable getIcon(int drawableRes) {
        return ContextCompat.getDrawable(context, drawableRes);
    }

    /**
     * The icon in a colour, or in a colour state list (enabled, pressed ...).
     */
    public Drawable getIcon(int drawableRes, int colorRes) {
        // mutate gives this drawable its own state, so tinting it leaves other users of the same
        // resource untouched.
        final Drawable icon = DrawableCompat.wrap(getIcon(drawableRes).mutate());
        // A state list lets the tint follow the view's state, for example a different colour when
        // disabled.
        DrawableCompat.setTintList(icon, ContextCompat.getColorStateList(context, colorRes));
        return icon;
    }

    public Drawable getDrawable(int drawableRes) {
        // Same as getIcon with one argument.
        return getIcon(drawableRes);
    }

    public Drawable icon(int drawableRes) {
        return getIcon(drawableRes);
    }

    public Drawable getMenuIcon(int drawableRes) {
        // Wrapped and mutated the same way as the coloured getIcon, so tinting stays local to this
        // copy.
        final Drawable icon = DrawableCompat.wrap(getIcon(drawableRes).mutate());
        DrawableCompat.setTintList(icon, ContextCompat.getColorStateList(context, R.color.toolbar_icon_selector));
        return icon;
    }

    public Drawable getActionBarIcon(int drawableRes) {
        // Same as getMenuIcon.
        return getMenuIcon(drawableRes);
    }

    public Drawable getActionModeIcon(int drawableRes) {
        // Same as getMenuIcon.
        return getMenuIcon(drawableRes);
    }

    public Drawable getTintedIcon(int drawableRes, int colorRes) {
        final Drawable icon = DrawableCompat.wrap(getIcon(drawableRes).mutate());
        // A single colour that applies in every state, unlike the colour-list tint used by
        // getIcon.
        DrawableCompat.setTint(icon, ContextCompat.getColor(context, colorRes));
        return icon;
    }

    public Drawable getTintedDrawable(int drawableRes, int colorRes) {
        // Same as getTintedIcon.
        return getTintedIcon(drawableRes, colorRes);
    }

    public Drawable tintedDrawable(int drawableRes, int colorRes) {
        return getTintedIcon(drawableRes, colorRes);
    }

    public Drawable tinted(int drawableRes, int colorRes) {
        return getTintedIcon(drawableRes, colorRes);
    }
}
