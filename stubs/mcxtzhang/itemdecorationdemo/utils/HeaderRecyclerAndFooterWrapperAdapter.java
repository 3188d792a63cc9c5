/*
 * Stand-in for the SuspensionIndexBar demo's HeaderRecyclerAndFooterWrapperAdapter
 * (mcxtzhang.itemdecorationdemo), which no registry serves: an adapter showing header views
 * (each a layout and its data, bound through onBindHeaderHolder) before the items of the adapter
 * it wraps.
 */
package mcxtzhang.itemdecorationdemo.utils;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * description：header views before a wrapped adapter's items
 */
public abstract class HeaderRecyclerAndFooterWrapperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final RecyclerView.Adapter mInnerAdapter;
    /** The layout of each header view (also its view type) and its data. */
    private final List<Integer> mHeaderLayouts = new ArrayList<>();
    private final List<Object> mHeaderDatas = new ArrayList<>();

    public HeaderRecyclerAndFooterWrapperAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
    }

    public int getHeaderViewCount() {
        return mHeaderLayouts.size();
    }

    /** Shows a header's data in its view. */
    protected abstract void onBindHeaderHolder(ViewHolder holder, int headerPos, int layoutId, Object o);

    @Override
    public int getItemViewType(int position) {
        return position < getHeaderViewCount() ? mHeaderLayouts.get(position)
                : mInnerAdapter.getItemViewType(position - getHeaderViewCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderLayouts.contains(viewType)) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position < getHeaderViewCount()) {
            onBindHeaderHolder((ViewHolder) holder, position, mHeaderLayouts.get(position), mHeaderDatas.get(position));
        } else {
            mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewCount());
        }
    }

    @Override
    public int getItemCount() {
        return getHeaderViewCount() + mInnerAdapter.getItemCount();
    }
}
