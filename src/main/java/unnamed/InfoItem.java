/*
 * Shared by rows and groups, so a section can hold both in one ordered list.
 */
package unnamed;

/**
 * An entry of an information section: a row, or a group of rows under a subtitle.
 */
public interface InfoItem {
    String getTitle();

    int getId();
}
