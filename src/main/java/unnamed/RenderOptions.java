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
}
