// Stand-in for ConvenientBanner's CBViewHolderCreator (com.bigkoo.convenientbanner), which no registry here serves.
package com.bigkoo.convenientbanner.holder;

import android.view.View;

public interface CBViewHolderCreator {
    Holder createHolder(View itemView);

    int getLayoutId();
}
