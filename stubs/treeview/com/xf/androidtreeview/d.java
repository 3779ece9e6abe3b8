// Stand-in for AndroidTreeView's tree view (com.xf.androidtreeview), which no registry here serves.
// A scrolling column of rows; a row with children shows them under it on a click and hides them on the next.
package com.xf.androidtreeview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class d {

    private final TreeNode root;
    private final Context context;
    private final BaseNodeViewFactory factory;

    public d(TreeNode root, Context context, BaseNodeViewFactory factory) {
        this.root = root;
        this.context = context;
        this.factory = factory;
    }

    // The tree's view.
    public View a() {
        ScrollView scrollView = new ScrollView(context);
        LinearLayout column = column();
        addRows(column, root);
        scrollView.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return scrollView;
    }

    private void addRows(LinearLayout column, TreeNode parent) {
        for (final TreeNode node : parent.getChildren()) {
            View row = factory.createNodeView(context, node);
            column.addView(row);
            if (node.getChildren().isEmpty()) continue;
            final LinearLayout children = column();
            addRows(children, node);
            children.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
            column.addView(children);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    node.setExpanded(!node.isExpanded());
                    children.setVisibility(node.isExpanded() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    private LinearLayout column() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        return column;
    }
}
