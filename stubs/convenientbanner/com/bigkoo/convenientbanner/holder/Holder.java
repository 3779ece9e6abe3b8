// Stand-in for ConvenientBanner's Holder (com.bigkoo.convenientbanner), which no registry here serves.
// One banner page: its views are found once, then filled per item.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public abstract class Holder<T> {

    public Holder(View itemView) {
        initView(itemView);
    }

    public abstract void initView(View itemView);

    public abstract void updateUI(T data);
}
