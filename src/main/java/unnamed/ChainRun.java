/*
 * Dependency-graph node that positions a Barrier widget. resolveChain links the start anchor to
 * the matching edge of each referenced widget. apply resolves it to the smallest or largest of
 * those edge values plus the barrier margin, and applyToTarget copies the result to the widget's x
 * or y. resolveChain must run first, because apply reads the start.targets list that resolveChain
 * fills. For a widget that is not a Barrier, resolveChain links nothing and applyToTarget writes
 * nothing.
 */
package unnamed;

class ChainRun extends ChartElement {

    public ChainRun(ConstraintParent widget) {
        super(widget);
    }

    /**
     * Reverse of the links made in resolveChain's loops: the given anchor becomes a dependent of
     * start and lists start as its target, so it is updated once start resolves.
     */
    private void addDependency(LayoutAnchor dependency) {
        start.dependents.add(dependency);
        dependency.targets.add(start);
    }

    @Override
    public void apply(LayoutPass pass) {
        Barrier constraintWidgetContainer = (Barrier) widget;
        int index = constraintWidgetContainer.getBarrierType();
        // min uses -1 as an unset marker so the first edge always replaces it, while max starts at
        // 0. With edges 10, 40, 25 and margin 8, a left barrier resolves to 18 and a right one to
        // 48. With no targets, left and top give margin - 1 and right and bottom give margin.
        int max = 0;
        int min = -1;
        for (LayoutAnchor dependency : start.targets) {
            int w = dependency.value;
            if (min == -1 || w < min) {
                min = w;
            }
            if (max < w) {
                max = w;
            }
        }
        // left (0) and top (2) take the smallest position, right and bottom the largest
        if (index != 0 && index != 2) {
            start.resolve(max + constraintWidgetContainer.getMargin());
        } else {
            start.resolve(min + constraintWidgetContainer.getMargin());
        }
    }

    @Override
    void resolveChain() {
        ConstraintParent widget = this.widget;
        if (!(widget instanceof Barrier)) {
            return;
        }

        start.delegateToRun = true;

        Barrier constraintWidgetContainer = (Barrier) widget;
        int index = constraintWidgetContainer.getBarrierType();
        boolean isChainHead = constraintWidgetContainer.allowsGoneWidget();
        int numElements = constraintWidgetContainer.widgetsCount;
        ConstraintParent[] widgets = constraintWidgetContainer.widgets;
        // gone widgets (visibility 8) are skipped unless allowed
        switch (index) {
            // Left and top barriers link to the start anchor of each widget's horizontal or
            // vertical run, while right and bottom barriers link to the end anchor. Any other
            // barrier type adds no links and leaves start.type unchanged.
            case 0:
                start.type = LayoutAnchor.Type.LEFT;
                for (int i = 0; i < numElements; i++) {
                    final ConstraintParent widget1 = widgets[i];
                    if (isChainHead || widget1.getVisibility() != 8) {
                        LayoutAnchor target = widget1.horizontalRun.start;
                        target.dependents.add(start);
                        start.targets.add(target);
                    }
                }
                // Here widget is the barrier itself, so its own run's start and end anchors wait
                // on the barrier position.
                addDependency(widget.horizontalRun.start);
                addDependency(widget.horizontalRun.end);
                break;
            case 2:
                start.type = LayoutAnchor.Type.TOP;
                for (int i = 0; i < numElements; i++) {
                    final ConstraintParent widget1 = widgets[i];
                    if (isChainHead || widget1.getVisibility() != 8) {
                        LayoutAnchor target = widget1.verticalRun.start;
                        target.dependents.add(start);
                        start.targets.add(target);
                    }
                }
                addDependency(widget.verticalRun.start);
                addDependency(widget.verticalRun.end);
                break;
            case 1:
                start.type = LayoutAnchor.Type.RIGHT;
                for (int i = 0; i < numElements; i++) {
                    final ConstraintParent widget1 = widgets[i];
                    if (isChainHead || widget1.getVisibility() != 8) {
                        LayoutAnchor source = widget1.horizontalRun.end;
                        source.dependents.add(start);
                        start.targets.add(source);
                    }
                }
                addDependency(widget.horizontalRun.start);
                addDependency(widget.horizontalRun.end);
                break;
            case 3:
                start.type = LayoutAnchor.Type.BOTTOM;
                for (int i = 0; i < numElements; i++) {
                    final ConstraintParent widget1 = widgets[i];
                    if (isChainHead || widget1.getVisibility() != 8) {
                        LayoutAnchor source = widget1.verticalRun.end;
                        source.dependents.add(start);
                        start.targets.add(source);
                    }
                }
                addDependency(widget.verticalRun.start);
                addDependency(widget.verticalRun.end);
                break;
        }
    }

    @Override
    boolean isChain() {
        // Always reports false, so this run is never treated as a chain.
        return false;
    }

    @Override
    public void applyToTarget() {
        ConstraintParent widget = this.widget;
        if (widget instanceof Barrier) {
            Barrier constraintWidgetContainer = (Barrier) widget;
            int index = constraintWidgetContainer.getBarrierType();
            // Types 0 and 1 (left and right) are horizontal and set x; types 2 and 3 set y. For
            // example, a bottom barrier resolved to 48 gets y = 48.
            if (index != 0 && index != 1) {
                this.widget.setY(start.value);
            } else {
                this.widget.setX(start.value);
            }
        }
    }

    @Override
    void reset() {
        // Drops the group and clears the start anchor so the next pass can rebuild and resolve it.
        group = null;
        start.clear();
    }
}
