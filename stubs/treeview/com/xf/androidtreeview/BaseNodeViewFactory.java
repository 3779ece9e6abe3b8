// Stand-in for AndroidTreeView's node view factory (com.xf.androidtreeview), which no registry here serves.
package com.xf.androidtreeview;

import android.content.Context;
import android.view.View;

public abstract class BaseNodeViewFactory {
    // The row for one node.
    public abstract View createNodeView(Context context, TreeNode node);
}
