/*
 * Builds the agreement rows from an array and tells whether the user accepted enough of them.
 * setup rebuilds everything and keeps two parallel lists: boxes.get(i) is row i's box and
 * required.get(i) whether it must be ticked. The checks and the bit mask read both lists by that
 * index. The two click listeners are read when a click happens, not when a row is built, so they
 * can be set before or after setup.
 */
package net.syronix.metatrader5.ui.accounts.controls;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import net.syronix.metatrader5.types.ServerLabelInfo;
import net.syronix.metatrader5np.R;

/**
 * A group's agreements, one row each: a box to accept it and its title, a link to its text (the
 * link's view carries the URL as its tag). Required agreements must be accepted; in the full list
 * every one is.
 */
public class AgreementsList extends LinearLayout {
    private final List<CheckBox> boxes = new ArrayList<>();
    /**
     * Always the same length as boxes; each entry already includes the all-required case.
     */
    private final List<Boolean> required = new ArrayList<>();
    private OnClickListener linkListener;
    private OnClickListener checkListener;

    public AgreementsList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Listens to the agreements' links, not to the list itself. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // super is not called, so a click on the list's own background reaches no listener.
        linkListener = listener;
    }

    /** Listens to the boxes being ticked. */
    public void setOnChecked(OnClickListener listener) {
        checkListener = listener;
    }

    public void setupAgreements(ServerLabelInfo.Agreement[] agreements) {
        setup(agreements, false);
    }

    public void setupAgreementsFull(ServerLabelInfo.Agreement[] agreements) {
        setup(agreements, true);
    }

    private void setup(ServerLabelInfo.Agreement[] agreements, boolean allRequired) {
        // Clearing first lets setup run again for another group without leftover rows; a null
        // array leaves the list empty.
        removeAllViews();
        boxes.clear();
        required.clear();
        if (agreements == null)
            return;
        for (ServerLabelInfo.Agreement agreement : agreements) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            CheckBox box = new CheckBox(getContext());
            box.setOnClickListener(v -> {
                if (checkListener != null)
                    checkListener.onClick(v);
            });
            TextView caption = new TextView(getContext());
            // The star marks a row that must be ticked, by the same test stored in required below.
            caption.setText(agreement.getCaption(getResources()) + (agreement.isRequired() || allRequired ? " *" : ""));
            // The URL travels on the caption's tag, so the link listener reads it from the clicked
            // view.
            caption.setTag(agreement.url);
            caption.setTextColor(ContextCompat.getColor(getContext(), R.color.text_link));
            caption.setPaintFlags(caption.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            caption.setOnClickListener(v -> {
                if (linkListener != null)
                    linkListener.onClick(v);
            });
            row.addView(box);
            row.addView(caption);
            addView(row);
            boxes.add(box);
            required.add(agreement.isRequired() || allRequired);
        }
    }

    /**
     * An empty list counts as all checked.
     */
    public boolean isAllChecked() {
        for (CheckBox box : boxes)
            if (!box.isChecked())
                return false;
        return true;
    }

    /**
     * Optional rows are ignored; after setupAgreementsFull this gives the same answer as
     * isAllChecked.
     */
    public boolean isMandatoryChecked() {
        for (int i = 0; i < boxes.size(); i++)
            if (required.get(i) && !boxes.get(i).isChecked())
                return false;
        return true;
    }

    /** Every agreement that must be accepted is. */
    public boolean isAllAccepted() {
        return isMandatoryChecked();
    }

    /** Bit i set for the agreement in row i that is accepted. */
    public int getMandatoryFlagCheckedMask() {
        int mask = 0;
        // Only the first 32 rows fit an int; row 0 is the lowest bit, so rows 0 and 2 ticked give
        // 5. Required and optional rows both count.
        for (int i = 0; i < boxes.size() && i < 32; i++)
            if (boxes.get(i).isChecked())
                mask |= 1 << i;
        return mask;
    }
}
