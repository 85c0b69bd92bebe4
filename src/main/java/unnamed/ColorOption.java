package unnamed;

import net.syronix.metatrader5np.R;

/**
 * overrideColor stays null until set; getDefaultColor always returns the popup menu text color
 * resource.
 */
public class ColorOption {
    private Integer overrideColor;
    private int defaultColor = R.color.popup_menu_text_color;
    private int position;

    public ColorOption(int position) {
        this.position = position;
    }

    public Integer getOverrideColor() {
        return overrideColor;
    }

    public int getDefaultColor() {
        return defaultColor;
    }

    public int getPosition() {
        return position;
    }

    public void setOverrideColor(Integer overrideColor) {
        this.overrideColor = overrideColor;
    }
}
