/*
 * Shows a list of strings as single-choice rows in a RecyclerView and reports row taps through
 * RecyclerViewItemClickListener. Each ViewHolder copies the listener when onCreateViewHolder
 * builds it. setmItemClickListener must therefore be called before the rows are first created,
 * because holders made earlier keep the listener they were given. A tap passes the holder's
 * adapter position to the listener.
 */
package com.renleria.vgmagazine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.utils.Logs;

import java.util.List;

public class DialogListAdapter extends RecyclerView.Adapter<DialogListAdapter.ViewHolder> {

    private final LayoutInflater mInflater;
    private final List<String> mList;
    private RecyclerViewItemClickListener mItemClickListener;

    public DialogListAdapter(LayoutInflater inflater, List<String> list) {
        mInflater = inflater;
        mList = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Fixed at construction, so later calls to setmItemClickListener do not reach this holder.
         */
        RecyclerViewItemClickListener myItemClickListener;
        TextView mTv;

        public ViewHolder(View itemView, RecyclerViewItemClickListener myItemClickListener) {
            super(itemView);
            this.myItemClickListener = myItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener, taps are ignored. The position can be RecyclerView.NO_POSITION
            // while the adapter's data is being updated, and it is passed on unchanged.
            if (myItemClickListener != null) {
                Logs.loge("onClick", "myItemClickListener=" + this.getAdapterPosition());
                myItemClickListener.onItemClick(v, this.getAdapterPosition());
            }
        }
    }

    @Override
    public DialogListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the layout's own params apply.
        View view = mInflater.inflate(R.layout.item_signle_choice, parent, false);
        DialogListAdapter.ViewHolder viewHolder = new DialogListAdapter.ViewHolder(view, mItemClickListener);
        viewHolder.mTv = (TextView) view.findViewById(R.id.tv_single_choice);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(DialogListAdapter.ViewHolder holder, int position) {
        // String.valueOf turns a null entry into the text "null" rather than throwing.
        holder.mTv.setText(String.valueOf(mList.get(position)));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * 响应item点击事件的回调接口
     **/
    public interface RecyclerViewItemClickListener {
        public void onItemClick(View view, int postion);
    }

    public RecyclerViewItemClickListener getmItemClickListener() {
        return mItemClickListener;
    }

    public void setmItemClickListener(RecyclerViewItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Position doubles as the id; RecyclerView reads item ids only when stable ids are enabled.
     */
    public long getItemId(int position) {
        return position;
    }
}
