package unnamed;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Children live in the first childCount slots of a growable array.
 */
public class WidgetContainer extends ConstraintParent implements ChildContainer {
    public ConstraintParent[] children;
    public int childCount;

    public WidgetContainer() {
        // Starts at capacity 4 and doubles when full, so adding a fifth child grows the array to
        // 8.
        this.children = new ConstraintParent[4];
        this.childCount = 0;
    }

    @Override
    public void addChild(ConstraintParent child) {
        // Self and null are ignored, so a container never lists itself.
        if (child == this || child == null) {
            return;
        }
        final int requiredSize = this.childCount + 1;
        if (requiredSize > this.children.length) {
            this.children = Arrays.copyOf(this.children, this.children.length * 2);
        }
        this.children[this.childCount] = child;
        ++this.childCount;
    }

    @Override
    public void onChildrenUpdated(Painter layoutContext) {
    }

    @Override
    public void clearChildren() {
        this.childCount = 0;
        // Clears every slot so references are released; the capacity is kept.
        Arrays.fill(this.children, null);
    }

    @Override
    public void copyFrom(ConstraintParent constraintParent, HashMap<ConstraintParent, ConstraintParent> hashMap) {
        super.copyFrom(constraintParent, hashMap);
        WidgetContainer source = (WidgetContainer) constraintParent;
        this.childCount = 0;
        for (int i = 0; i < source.childCount; ++i) {
            // Children absent from the map resolve to null and are skipped by addChild.
            this.addChild(hashMap.get(source.children[i]));
        }
    }
}
