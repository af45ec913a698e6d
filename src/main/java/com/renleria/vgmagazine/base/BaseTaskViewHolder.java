/*
 * Plain RecyclerView holder that only passes the item view to its superclass.
 */
package com.renleria.vgmagazine.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseTaskViewHolder extends RecyclerView.ViewHolder{

    public BaseTaskViewHolder(View itemView) {
        super(itemView);
    }
}
