/*
 * An immutable title, value and id. The value is plain text, and nothing here checks it for null.
 */
package unnamed;

/**
 * A titled value of an information table.
 */
public class InfoRow implements InfoItem {
    private final String title;
    private final String value;
    private final int id;

    public InfoRow(String title, String value, int id) {
        this.title = title;
        this.value = value;
        this.id = id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int getId() {
        return id;
    }
}
