/*
 * Holds one current parent view. addSection makes it the title view the listener returns, and
 * setContainer makes it a given view. Every later row goes into it until the next such call, so
 * calls must come in display order. The listener builds all views, and this class only resolves
 * the string resources and skips empty values.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Fills an information table section by section: each row goes under the last section added (or
 * the container set). The listener makes the views.
 */
public class InfoTableBuilder {
    public interface InfoTableListener {
        ViewGroup addTitle(ViewGroup parent, LayoutInflater inflater, String title, int id);

        void addLine(ViewGroup parent, LayoutInflater inflater, String title, CharSequence value, int id);
    }

    private final Context activity;
    private final LayoutInflater inflater;
    private final InfoTableListener listener;
    /**
     * Null until addSection or setContainer runs. A row added before then reaches the listener
     * with a null parent.
     */
    private ViewGroup section;

    public InfoTableBuilder(Context activity, LayoutInflater inflater, InfoTableListener listener) {
        this.activity = activity;
        this.inflater = inflater;
        this.listener = listener;
    }

    public void addSection(int title, ViewGroup parent, int id) {
        // The view the listener returns becomes the parent of the following rows. It need not be
        // the title view itself.
        section = listener.addTitle(parent, inflater, activity.getString(title), id);
    }

    /**
     * Rows go straight into this container, with no section title.
     */
    public void setContainer(ViewGroup container) {
        section = container;
    }

    public void addRow(int title, String value, int id) {
        // The title always comes from a string resource. The value is passed as given.
        listener.addLine(section, inflater, activity.getString(title), value, id);
    }

    /**
     * A row only for a value that is there.
     */
    public void addOptionalRow(int title, String value, int id) {
        // Both null and "" skip the row.
        if (!TextUtils.isEmpty(value))
            addRow(title, value, id);
    }

    /**
     * A row whose value is a string resource; 0 (no such value) leaves the row out.
     */
    public void addResourceRow(int title, int value, int id) {
        // Example: 0 adds nothing, while a real resource id adds a row with that string as its
        // value.
        if (value != 0)
            addRow(title, activity.getString(value), id);
    }
}
