// Stand-in for AndroidTreeView's TreeNode (com.xf.androidtreeview), which no registry here serves.
package com.xf.androidtreeview;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {

    private final Object value;
    private final List<TreeNode> children = new ArrayList<>();
    private int level;
    private boolean expanded;

    public TreeNode(Object value) {
        this.value = value;
    }

    public static TreeNode root() {
        return new TreeNode(null);
    }

    // Sets the level (0 for the top rows).
    public void a(int level) {
        this.level = level;
    }

    // Adds a child.
    public void a(TreeNode child) {
        children.add(child);
    }

    public Object getValue() {
        return value;
    }

    public int getLevel() {
        return level;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
