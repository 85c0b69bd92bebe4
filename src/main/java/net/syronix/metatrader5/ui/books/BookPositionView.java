package net.syronix.metatrader5.ui.books;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import net.syronix.metatrader5.ui.trade.CloseByRecordView;
import net.syronix.metatrader5np.R;

/**
 * Layout for position line
 */
public class BookPositionView extends FrameLayout {
    /**
     * Constructor for embedding to XML
     * @param context Context object
     * @param attrs Attribute set
     */
    public BookPositionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Both constructors inflate control_close_by_line into this frame, so every findViewById
        // below searches the inflated children.
        View.inflate (context, R.layout.control_close_by_line, this);
    }

    /**
     * Constructor for creating view from code
     * @param context Context object
     */
    public BookPositionView(Context context) {
        super(context);

        View.inflate (context, R.layout.control_close_by_line, this);
    }

    /**
     * Update divider color
     * @param isSelected Should color be for selected list item
     */
    protected void updateDividerColor(boolean isSelected) {
        View divider;
        divider = findViewById(R.id.divider);
        if (divider != null) {
            divider.setBackgroundResource(isSelected ?
                R.color.color_list_divider_selected :
                R.color.color_list_divider);
        }
    }

    /**
     * Getter for position tag
     **/
    @Override
    public Object getTag ( ) {
        View view;
        view = findViewById(R.id.close_by_record);
        // The tag lives on the close_by_record child, not on this frame; this returns null when
        // that child is absent.
        return view == null ? null : view.getTag();
    }

    /**
     * Invalidate view
     */
    @Override
    public void invalidate ( ) {
        CloseByRecordView view;
        view = (CloseByRecordView) findViewById(R.id.close_by_record);
        // Only the close-by record is redrawn here; the frame's own invalidate is never called.
        if (view != null) view.invalidate();
    }

    /**
     * Set alive state of the close-by record
     *
     * @param flag State to set
     **/
    public void setAlive (boolean flag) {
        CloseByRecordView view;
        view = (CloseByRecordView) findViewById(R.id.close_by_record);
        if (view != null) view.setAlive(flag);
    }

    /**
     * Set checked state of the close-by record
     *
     * @param checked checked status
     */
    protected void setChecked(boolean checked) {
        CloseByRecordView view;
        view = (CloseByRecordView) findViewById(R.id.close_by_record);
        if (view != null) view.setChecked(checked);
    }

    /**
     * Pass tag to the close-by record and make it checkable
     *
     * @param tag data which could be passed to tag
     */
    @Override
    public void setTag(Object tag) {
        CloseByRecordView view;
        view = (CloseByRecordView) findViewById(R.id.close_by_record);
        // The tag goes to the child, matching getTag, and a record that receives a tag becomes
        // checkable.
        if (view != null) view.setTag(tag);
        if (view != null) view.setCheckable(true);
    }
}
