/*
 * Holds a channel's title, subtitle and URL, which are set only in the constructor and read
 * through getters.
 */
package unnamed;

public class ChannelInfo extends BaseModel {
    private String url;
    private String subtitle;
    private String title;

    public ChannelInfo(String title, String subtitle, String url) {
        this.title = title;
        this.subtitle = subtitle;
        this.url = url;
    }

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
