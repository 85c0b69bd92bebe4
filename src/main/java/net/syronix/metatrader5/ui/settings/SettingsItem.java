/*
 * Immutable value for one settings entry: an integer key, title and flags, plus a description held
 * as a boxed Integer so callers can pass null. All values are stored exactly as given.
 */
package net.syronix.metatrader5.ui.settings;

class SettingsItem {

    private final int  key;
    private final int  flags;
    private final int  title;
    private final Integer description;

    public SettingsItem(int key, int title, Integer description, int flags) {
        this.key = key;
        this.flags = flags;
        this.title = title;
        this.description = description;
    }

    public Integer getDescription() {
        return description;
    }

    public int getKey() {
        return key;
    }

    public int getTitle() {
        return title;
    }

    public int getFlags() {
        return flags;
    }
}
