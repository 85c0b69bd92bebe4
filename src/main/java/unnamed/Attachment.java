/*
 * Pairs a picked file's uri and path with an id from a counter that every instance shares, so each
 * new attachment gets a larger id.
 */
package unnamed;

/**
 * A file picked to go with the next message: its uri and, for files that are not images, the
 * name to show.
 */
public class Attachment {
    private static long lastId;

    private final long id;
    private final String uri;
    private final String path;

    public Attachment(String uri, String path) {
        // The counter is incremented under the class lock, so two threads never get the same id;
        // the first Attachment made gets 1.
        synchronized (Attachment.class) {
            this.id = ++lastId;
        }
        this.uri = uri;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public String getPath() {
        return path;
    }
}
