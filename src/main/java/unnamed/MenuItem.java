/*
 * Describes one popup menu row as fixed values, with its flags packed into a bit mask.
 */
package unnamed;

/**
 * A row of a chat popup menu: its id, title and icon (resources) and its ItemFlags.
 */
public class MenuItem {
    private final int id;
    private final int titleRes;
    private final int iconRes;
    private final int flags;

    public MenuItem(int id, int titleRes, int iconRes, int flags) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.flags = flags;
    }

    public int getId() {
        return id;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean hasFlag(int flag) {
        // True when any bit of flag is set; with flags 0b101, hasFlag(0b100) is true and
        // hasFlag(0b010) is false.
        return (flags & flag) != 0;
    }
}
