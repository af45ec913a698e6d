// Stand-in for InfiniteScrollAdapter of the DiscreteScrollView library (com.yarolegovich.discretescrollview), written from its callers.
package com.yarolegovich.discretescrollview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Wraps an adapter so its items repeat without end in both directions: position p shows item
 * (p - Integer.MAX_VALUE / 2) mod n of the wrapped adapter, and the RecyclerView starts (and after
 * every notifyDataSetChanged restarts) at Integer.MAX_VALUE / 2, which shows item 0.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    private static final int CENTER = Integer.MAX_VALUE / 2;
    private final RecyclerView.Adapter<T> wrapped;
    private RecyclerView recyclerView;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        this.wrapped = wrapped;
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                scrollToStart();
            }
        });
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    /** The wrapped adapter's position shown at this adapter's position. */
    public int getRealPosition(int position) {
        return Math.floorMod(position - CENTER, wrapped.getItemCount());
    }

    private void scrollToStart() {
        if (recyclerView != null && wrapped.getItemCount() > 0) {
            recyclerView.scrollToPosition(CENTER);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        scrollToStart();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return wrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        wrapped.onBindViewHolder(holder, getRealPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(getRealPosition(position));
    }

    @Override
    public int getItemCount() {
        // One item repeats too; the library repeats only two or more.
        return wrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }
}
