/*
 * Places one anchor in a dependency graph of layout anchors. applyConstraints links that anchor to
 * the parent's horizontal run when orientation is 1, or to the vertical run otherwise, and makes
 * the widget's own start and end anchors depend on it. resolve then sets its value from the first
 * dependency's value scaled by the widget's percent, and apply writes the value to the widget's x
 * or y under the same orientation test. The constructor resets both parent runs before reading the
 * orientation.
 */
package unnamed;

/**
 * Resolves an anchor at a fixed offset from the parent's start or end, or at a ratio of the parent's size.
 */
class AnchorConnector extends ChartElement {

    public AnchorConnector(ConstraintParent constraintParent) {
        super(constraintParent);
        constraintParent.horizontalRun.reset();
        constraintParent.verticalRun.reset();
        this.orientation = ((ConstraintWidget) constraintParent).getOrientation();
    }

    /**
     * Records the link on both sides: the given anchor becomes a dependent of this anchor, and
     * this anchor becomes one of its dependencies.
     */
    private void connect(LayoutAnchor end) {
        anchor.dependents.add(end);
        end.dependencies.add(anchor);
    }

    @Override
    public void resolve(LayoutPass layoutPass) {
        // Acts only on an anchor that is already marked resolved and is not locked.
        if (!anchor.resolved) {
            return;
        }
        if (anchor.locked) {
            return;
        }
        // The first dependency is the parent anchor added by applyConstraints, so that method must
        // run first or get(0) fails on an empty list.
        LayoutAnchor fromAnchor = anchor.dependencies.get(0);
        ConstraintWidget widget = (ConstraintWidget) this.widget;
        float f = widget.getPercent();
        // Rounded to the nearest whole position
        int value = (int) (fromAnchor.value * f + 0.5f);
        anchor.resolve(value);
    }

    @Override
    boolean canResolve() {
        return false;
    }

    @Override
    void applyConstraints() {
        ConstraintWidget widget = (ConstraintWidget) this.widget;
        int margin1 = widget.getBeginOffset();
        int margin2 = widget.getEndOffset();
        widget.getPercent();
        int i = widget.getOrientation();

        if (i == 1) {
            // A value of -1 marks an unset offset, and the begin offset wins when both are set; an
            // end offset of 16 becomes offset -16 from the parent's end. With neither set, the
            // anchor is flagged fixed against the parent's end.
            if (margin1 != -1) {
                anchor.dependencies.add(widget.parent.horizontalRun.anchor);
                widget.parent.horizontalRun.anchor.dependents.add(anchor);
                anchor.offset = margin1;
            } else if (margin2 != -1)  {
                anchor.dependencies.add(widget.parent.horizontalRun.endAnchor);
                widget.parent.horizontalRun.endAnchor.dependents.add(anchor);
                anchor.offset = -margin2;
            } else {
                anchor.fixed = true;
                anchor.dependencies.add(widget.parent.horizontalRun.endAnchor);
                widget.parent.horizontalRun.endAnchor.dependents.add(anchor);
            }
            // The widget's own start and end anchors both hang off this anchor, so they are
            // resolved after it.
            connect(widget.horizontalRun.anchor);
            connect(widget.horizontalRun.endAnchor);
        } else {
            if (margin1 != -1) {
                anchor.dependencies.add(widget.parent.verticalRun.anchor);
                widget.parent.verticalRun.anchor.dependents.add(anchor);
                anchor.offset = margin1;
            } else if (margin2 != -1)  {
                anchor.dependencies.add(widget.parent.verticalRun.endAnchor);
                widget.parent.verticalRun.endAnchor.dependents.add(anchor);
                anchor.offset = -margin2;
            } else {
                anchor.fixed = true;
                anchor.dependencies.add(widget.parent.verticalRun.endAnchor);
                widget.parent.verticalRun.endAnchor.dependents.add(anchor);
            }
            connect(widget.verticalRun.anchor);
            connect(widget.verticalRun.endAnchor);
        }
    }

    @Override
    public void apply() {
        if (((ConstraintWidget) widget).getOrientation() == 1) {
            widget.setX(anchor.value);
        } else {
            widget.setY(anchor.value);
        }
    }

    @Override
    void reset() {
        anchor.reset();
    }
}
