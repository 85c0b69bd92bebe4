package unnamed;

/**
 * This class exposes only getters; it has no setters of its own.
 */
public class ChannelInfo extends BaseModel {
    private String url;
    private String subtitle;
    private String title;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }
}
