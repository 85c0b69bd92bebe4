/*
 * A titled, numbered container. Its item list starts empty and is filled by callers through
 * getItems.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled section of an information table: rows and groups of rows.
 */
public class InfoSection {
    private final String title;
    private final int id;
    private final List<InfoItem> items = new ArrayList<>();

    public InfoSection(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    /**
     * The live list, not a copy: callers add rows and groups here, in display order.
     */
    public List<InfoItem> getItems() {
        return items;
    }
}
