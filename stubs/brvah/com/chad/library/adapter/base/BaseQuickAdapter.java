// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library.adapter.base), which no registry here serves.
// Only the members the app calls, on the support RecyclerView.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Only one header view and one footer view are held, and no load-more row is ever added; BRVAH
 * shows a loading row at the list's end, and loadMoreEnd turns it into a no-more-data row.
 */
public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    private static final int TYPE_DATA = 0;
    private static final int TYPE_HEADER = 0x111;
    private static final int TYPE_FOOTER = 0x333;
    private static final int TYPE_EMPTY = 0x555;

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface OnItemChildClickListener {
        void onItemChildClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    protected Context mContext;
    private final int layoutResId;
    private List<T> data = new ArrayList<>();
    private View emptyView;
    private View headerView;
    private View footerView;
    private OnItemClickListener itemClickListener;
    OnItemChildClickListener childClickListener;
    private RequestLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private boolean loadMoreEnabled;
    private boolean loading;

    public BaseQuickAdapter(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return data;
    }

    @Nullable
    public T getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    // A new list resets load-more (BRVAH does the same).
    public void setNewData(@Nullable List<T> newData) {
        // The list is copied, so getData() never returns the caller's list; BRVAH keeps the passed
        // list itself, so the caller's later changes to it show up after a notify.
        data = newData == null ? new ArrayList<T>() : new ArrayList<>(newData);
        loadMoreEnabled = loadMoreListener != null;
        loading = false;
        notifyDataSetChanged();
    }

    public void addData(Collection<? extends T> newData) {
        int oldSize = data.size();
        data.addAll(newData);
        if (oldSize == 0) notifyDataSetChanged();
        else notifyItemRangeInserted(headerCount() + oldSize, newData.size());
    }

    public void setEmptyView(View view) {
        emptyView = view;
        notifyDataSetChanged();
    }

    public void setHeaderView(View view) {
        headerView = view;
        notifyDataSetChanged();
    }

    public void setFooterView(View view) {
        footerView = view;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener listener) {
        childClickListener = listener;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        loadMoreListener = listener;
        this.recyclerView = recyclerView;
        loadMoreEnabled = true;
        loading = false;
    }

    // Off at once; after the next layout it comes back on only if the rows overflow the list.
    public void disableLoadMoreIfNotFullPage(final RecyclerView recyclerView) {
        loadMoreEnabled = false;
        if (loadMoreListener == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return;
        final LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                boolean full = manager.findLastCompletelyVisibleItemPosition() + 1 != getItemCount()
                        || manager.findFirstCompletelyVisibleItemPosition() != 0;
                if (full) loadMoreEnabled = true;
            }
        });
    }

    // No more pages.
    public void loadMoreEnd() {
        loading = false;
        loadMoreEnabled = false;
    }

    // This page arrived; the next one may be asked for.
    public void loadMoreComplete() {
        loading = false;
    }

    int headerCount() {
        return headerView == null ? 0 : 1;
    }

    private boolean showsEmpty() {
        return emptyView != null && data.isEmpty();
    }

    @Override
    public int getItemCount() {
        if (showsEmpty()) return 1;
        return headerCount() + data.size() + (footerView == null ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        if (showsEmpty()) return TYPE_EMPTY;
        if (position < headerCount()) return TYPE_HEADER;
        if (position - headerCount() < data.size()) return TYPE_DATA;
        return TYPE_FOOTER;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == TYPE_DATA) {
            final BaseViewHolder holder = new BaseViewHolder(
                    LayoutInflater.from(mContext).inflate(layoutResId, parent, false));
            holder.adapter = this;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition() - headerCount();
                    if (itemClickListener != null && position >= 0) {
                        itemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                    }
                }
            });
            return (K) holder;
        }
        View view = viewType == TYPE_HEADER ? headerView : viewType == TYPE_FOOTER ? footerView : emptyView;
        // The one view may still sit in an old holder's place.
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        if (!(view.getLayoutParams() instanceof RecyclerView.LayoutParams)) {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() != TYPE_DATA) return;
        int dataPosition = position - headerCount();
        convert(holder, data.get(dataPosition));
    }

    // Showing the last row, new or from RecyclerView's cache of rows bound before, means the list
    // was scrolled to its end.
    @Override
    public void onViewAttachedToWindow(K holder) {
        // Loading is requested only when the last data row is attached; BRVAH requests it from
        // onBindViewHolder once a row near the end is bound.
        int dataPosition = holder.getAdapterPosition() - headerCount();
        if (holder.getItemViewType() == TYPE_DATA && dataPosition == data.size() - 1
                && loadMoreListener != null && loadMoreEnabled && !loading) {
            loading = true;
            Runnable request = new Runnable() {
                @Override
                public void run() {
                    loadMoreListener.onLoadMoreRequested();
                }
            };
            recyclerView.post(request);
        }
    }
}
