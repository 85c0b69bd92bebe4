/*
 * Holds one title, set by the constructor and returned by getTitle; any other state comes from
 * BaseModel.
 */
package unnamed;

/**
 * This class exposes only getters; it has no setters of its own.
 */
public class GroupInfo extends BaseModel {
    private String title;

    public GroupInfo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
