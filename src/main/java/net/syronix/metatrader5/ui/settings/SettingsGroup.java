/*
 * Holds one settings header: an id the adapter checks to hide checkboxes, a title resource and its
 * rows; a null row list becomes empty, which gives zero children.
 */
package net.syronix.metatrader5.ui.settings;

import java.util.ArrayList;
import java.util.List;

class SettingsGroup {
    private final List<SettingsItem> items;
    private final int titleRes;
    private final long id;

    public SettingsGroup(long id, int titleRes, List<SettingsItem> items) {
        this.id = id;
        this.titleRes = titleRes;
        this.items = items == null ? new ArrayList<>() : items;
    }

    public long getId() {
        return id;
    }

    public List<SettingsItem> getItems() {
        return items;
    }

    public int getTitleRes() {
        return titleRes;
    }
}
