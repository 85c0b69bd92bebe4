/*
 * Constraint-layout helper widget that keeps its own growable array of child widgets. add appends
 * a child, removeAllIds clears the list, and copy rebuilds the list from another container through
 * a widget mapping.
 */
package unnamed;

import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Helper;
import java.util.Arrays;
import java.util.HashMap;

public class WidgetContainer extends ConstraintWidget implements Helper {
    /**
     * Only the first childCount slots hold children.
     */
    public ConstraintWidget[] children;
    public int childCount;

    public WidgetContainer() {
        this.children = new ConstraintWidget[4];
        this.childCount = 0;
    }

    @Override
    public void add(ConstraintWidget child) {
        if (child == this || child == null) {
            return;
        }
        final int requiredSize = this.childCount + 1;
        // Capacity doubles when full, so adding a fifth child grows 4 slots to 8; removeAllIds
        // keeps the grown size.
        if (requiredSize > this.children.length) {
            this.children = Arrays.copyOf(this.children, this.children.length * 2);
        }
        this.children[this.childCount] = child;
        ++this.childCount;
    }

    @Override
    public void updateConstraints(ConstraintWidgetContainer layoutContext) {
    }

    @Override
    public void removeAllIds() {
        this.childCount = 0;
        Arrays.fill(this.children, null);
    }

    @Override
    public void copy(ConstraintWidget constraintParent, HashMap<ConstraintWidget, ConstraintWidget> hashMap) {
        super.copy(constraintParent, hashMap);
        WidgetContainer source = (WidgetContainer) constraintParent;
        this.childCount = 0;
        // Each source child is mapped through hashMap. A child missing from the map becomes null
        // and add skips it, so childCount can end lower than the source's.
        for (int i = 0; i < source.childCount; ++i) {
            this.add(hashMap.get(source.children[i]));
        }
    }
}
