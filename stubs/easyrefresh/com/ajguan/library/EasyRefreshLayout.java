// Stand-in for EasyRefreshLayout (com.ajguan.library), which no registry here serves.
// Pull to refresh on the support SwipeRefreshLayout; no load-more (the app sets e_2.NONE).
package com.ajguan.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class EasyRefreshLayout extends SwipeRefreshLayout {

    // a(): load more; b(): refresh.
    public interface b_2 {
        void a();

        void b();
    }

    private e_2 loadMoreModel = e_2.NONE;

    public EasyRefreshLayout(Context context) {
        super(context);
    }

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreModel(e_2 model) {
        loadMoreModel = model;
    }

    // A pull calls listener.b().
    public void a(final b_2 listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.b();
            }
        });
    }

    // Ends the refresh.
    public void a() {
        setRefreshing(false);
    }
}
