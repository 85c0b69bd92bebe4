/*
 * Feeds an expandable list of symbol groups, where each group row shows the group's name and each
 * child row shows a SymbolRecord's symbol and description. updateData swaps in the group list and
 * keeps only the search query's length. getChildView then colours the matched substring in
 * whichever field the record's reason names, starting at record.start and running for that length.
 * Row views are reused when a convertView is supplied and inflated otherwise.
 */
package net.syronix.metatrader5.ui.symbols;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.syronix.metatrader5.types.SymbolRecord;
import net.syronix.metatrader5np.R;
import net.syronix.tools.ExceptionHandler;

import unnamed.SymbolGroup;

public class SymbolsAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Colour for the matched part of a search hit, read once from resources in the constructor.
     */
    private final int highlightColor;
    private List<SymbolGroup> records;
    /**
     * Length of the current search query; 0 means no filter, so child rows are shown without any
     * highlighting.
     */
    private int filterLength;

    SymbolsAdapter(Context context) {
        this.context = context;
        this.records = new ArrayList<>();
        this.highlightColor = context.getResources().getColor(R.color.text_search_overlap_color);
    }

    /**
     * Wraps text in a Spannable and colours the range [start, start + length); for example start 2
     * and length 3 on "EURUSD" colours "RUS". If setSpan throws, as it does when the range runs
     * past the end of the text, the failure is reported through ExceptionHandler and the text is
     * returned uncoloured, so the row still shows.
     */
    private Spannable highlightMatch(String text, int start, int length) {
        Spannable spannableText = Spannable.Factory.getInstance().newSpannable(text);

        try {
            spannableText.setSpan(new ForegroundColorSpan(highlightColor), start, start + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Exception e) {
            final String message = String.format(Locale.getDefault(),
                    "Can't highlight matched substring: text=[%s], start=[%d], length=[%d]",
                    text, start, length);

            final IllegalArgumentException exception = new IllegalArgumentException(message, e);
            ExceptionHandler.dumpUncaughtException(Thread.currentThread(), exception);
        }

        return spannableText;
    }

    public SymbolGroup getGroupRecord(int position) {
        return records.get(position);
    }

    /**
     * Stores the given list reference as is and records the query length, with a null query
     * counting as empty. It does not call notifyDataSetChanged itself.
     */
    public void updateData(List<SymbolGroup> records, String query) {
        this.records = records;
        this.filterLength = query == null ? 0 : query.length();
    }

    public Object getChild(int groupPosition, int childPosition) {
        return records.get(groupPosition).records.get(childPosition);
    }

    /**
     * Child ids are positions within their group, so they are unique only inside one group.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.record_symbol, null);
        }

        SymbolRecord record = records.get(groupPosition).records.get(childPosition);
        TextView text0 = v.findViewById(R.id.symbol_name);
        TextView text1 = v.findViewById(R.id.symbol_description);

        text0.setText(record.symbol);
        text1.setText(record.description);

        if (filterLength == 0) {
            // no filter, nothing to highlight
            return v;
        }

        // With a filter active, only the field that produced the match is recoloured, using
        // record.start as the offset in that field and filterLength as the span length. Any other
        // reason leaves both texts plain. The plain texts were set just above, so a recycled row
        // never keeps an earlier highlight.
        switch (record.reason) {
            case BY_NAME:
                CharSequence modifiedText = highlightMatch(record.symbol, record.start, filterLength);
                text0.setText(modifiedText);
                break;
            case BY_DESCRIPTION:
                modifiedText = highlightMatch(record.description, record.start, filterLength);
                text1.setText(modifiedText);
                break;
            default:
                break;
        }

        return v;
    }

    public int getChildrenCount(int groupPosition) {
        return records.get(groupPosition).records.size();
    }

    public Object getGroup(int groupPosition) {
        return records.get(groupPosition);
    }

    public int getGroupCount() {
        return records.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View group = convertView;
        if (group == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            group =  inflater.inflate(R.layout.record_symbol_group, null);
        }

        SymbolGroup record = records.get(groupPosition);
        TextView groupName = (TextView)group.findViewById(R.id.group);
        groupName.setText(record.name);
        return group;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
