package com.dallavan.baselib.adapter.expandable;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of an ExpandableAdapter: the group's data, its children and whether they are shown.
 */
public class ExpandableItem<G, C> {

    private final G data;
    private final List<C> children;
    private boolean expanded;

    /**
     * A null child list counts as none.
     */
    public ExpandableItem(G data, List<C> children, boolean expanded) {
        this.data = data;
        this.children = children == null ? new ArrayList<C>() : children;
        this.expanded = expanded;
    }

    public G getData() {
        return data;
    }

    public List<C> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
