/*
 * Row data for SettingsAdapter; title is a string resource id, and a null checked hides the row's
 * check box.
 */
package unnamed;

/**
 * A row of a settings list: its id, title, summary, and its check state (null for a row without a
 * check box).
 */
public class SettingItem {
    final int id;
    final int title;
    final String summary;
    final Boolean checked;

    public SettingItem(int id, int title, String summary, Boolean checked) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.checked = checked;
    }

    public int getId() {
        return id;
    }
}
