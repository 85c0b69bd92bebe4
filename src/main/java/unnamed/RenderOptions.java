/*
 * Every flag except isAdmin returns DeviceUtils.isTablet(), so one device check alone decides
 * whether chat is enabled, the wide layout, two panes and the orientation lock. isAdmin is a
 * constant.
 */
package unnamed;

/**
 * How the chat screens are laid out: beside the terminal's screens in the wide UI, in place of
 * them on phones.
 */
public class RenderOptions {
    public boolean isEnabled() {
        return DeviceUtils.isTablet();
    }

    public boolean isWideLayout() {
        return DeviceUtils.isTablet();
    }

    public boolean isTablet() {
        return DeviceUtils.isTablet();
    }

    public boolean isTabletLayout() {
        return DeviceUtils.isTablet();
    }

    /** The chat list and a chat are shown side by side. */
    public boolean isTwoPane() {
        return DeviceUtils.isTablet();
    }

    /** Tablets keep the activity's orientation; phones take the screen's. */
    public boolean isOrientationLocked() {
        return DeviceUtils.isTablet();
    }

    /** The terminal's user is no channel administrator: channels open as a feed. */
    public boolean isAdmin() {
        // Constant false, so any screen that branches on this always takes the non-admin path.
        return false;
    }
}
