/*
 * A titled, numbered group, itself an InfoItem, whose row list starts empty and is filled by
 * callers through getRows.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of an information section under a subtitle.
 */
public class InfoGroup implements InfoItem {
    private final String title;
    private final int id;
    private final List<InfoRow> rows = new ArrayList<>();

    public InfoGroup(String title, int id) {
        this.title = title;
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getId() {
        return id;
    }

    /**
     * The live list is returned, not a copy. Adding to it is how rows get into the group.
     */
    public List<InfoRow> getRows() {
        return rows;
    }
}
