/*
 * Binds promotion cards into a RecyclerView, loading each promotion's phone thumbnail into the
 * card image. Each holder records which promotion it was last bound to. A tap on the image hands
 * that index to the owning BookShopFragment's resolve method. Clicks therefore rely on
 * onBindViewHolder having run for the holder before it is tapped.
 */
package com.renleria.vgmagazine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.bean.PromotionDetailBean;
import com.renleria.vgmagazine.fragment.BookShopFragment;
import com.renleria.vgmagazine.utils.ImageLoaderManager;
import com.renleria.vgmagazine.utils.Logs;

import java.util.List;

public class HeaderViewAdapter extends RecyclerView.Adapter<HeaderViewAdapter.ViewHolder> {
    private List<PromotionDetailBean> promotionList;
    private BookShopFragment bookShopFragment;

    public HeaderViewAdapter(BookShopFragment f, List<PromotionDetailBean> list) {
        promotionList = list;
        bookShopFragment = f;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_header_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Uses the fragment's activity as the loading context, so the fragment must be attached
        // when cards are bound.
        ImageLoaderManager.loadImage(bookShopFragment.getActivity(), promotionList.get(position).getIPhone_thumbnail(),
                holder.image, ImageLoaderManager.BITMAP_TYPE_PROMOTION);
        // Rewritten on every bind, so a recycled holder always reports the promotion it currently
        // shows.
        holder.index = position;

    }

    @Override
    public int getItemCount() {
        return promotionList.size();
    }

    /**
     * ViewHolder必须继承RecyclerView.ViewHolder
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView image;
        // The promotion index this card was bound to; the carousel's own positions are endless.
        private int index;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            // Only the image is clickable, not the whole card view.
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Logs.loge("onClick",
                    "getAdapterPosition=" + getAdapterPosition() + " getLayoutPosition=" + getLayoutPosition()
                            + " index=" + index
                            + " promotionList.size()=" + promotionList.size());
            // Passes the stored index rather than the adapter position; with index 2 bound,
            // resolve(2) runs whatever position the carousel reports.
            bookShopFragment.resolve(index);
        }

    }
}
