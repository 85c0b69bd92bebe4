/*
 * Assembles a self-contained HTML page through a fluent builder. The setters can be called in any
 * order, and build can run more than once.
 */
package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;

import net.syronix.metatrader5np.R;

/**
 * The page a news item is shown in: its date, its headline (plain text) and the body (HTML), in
 * the app's text colours.
 */
public class NewsHtmlBuilder {
    private String date;
    private String payload;
    private String extra;

    public NewsHtmlBuilder withDate(String date) {
        this.date = date;
        return this;
    }

    public NewsHtmlBuilder withPayload(String payload) {
        this.payload = payload;
        return this;
    }

    public NewsHtmlBuilder withExtra(String extra) {
        this.extra = extra;
        return this;
    }

    /**
     * Date and headline are HTML-escaped, and a null one becomes empty. extra is inserted as raw
     * HTML, and a null extra leaves out its DIV entirely.
     */
    public String build(Resources resources) {
        return "<HTML><HEAD><META charset=\"utf-8\"><META name=\"viewport\" content=\"width=device-width\"><STYLE>"
                + "body{font-family:sans-serif;color:" + color(resources, R.color.text_color_default)
                + ";background:" + color(resources, R.color.web_view_background) + "}"
                + ".date{font-size:small;color:" + color(resources, R.color.gray_text) + "}</STYLE></HEAD><BODY>"
                + "<DIV class=\"date\">" + TextUtils.htmlEncode(date == null ? "" : date) + "</DIV>"
                + "<H3>" + TextUtils.htmlEncode(payload == null ? "" : payload) + "</H3>"
                + (extra == null ? "" : "<DIV>" + extra + "</DIV>")
                + "</BODY></HTML>";
    }

    /**
     * Drops the alpha byte and prints six upper-case hex digits, so 0xFF336699 gives "#336699".
     */
    private static String color(Resources resources, int id) {
        return String.format("#%06X", resources.getColor(id) & 0xFFFFFF);
    }
}
