/*
 * Backs a drop-down list of book type names, recycling row views through a ViewHolder kept in each
 * view's tag. One row at a time is marked as checked. setCheckItem records its position and
 * redraws the list. fillValue then colours that row orange and every other row with the normal
 * border text colour.
 */
package com.renleria.vgmagazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.bean.BookTypeListItemBean;

import java.util.List;

public class ListDropDownAdapter extends BaseAdapter {
    private Context context;
    private List<BookTypeListItemBean> list;
    /**
     * Starts at 0, so the first row is highlighted until setCheckItem is called; -1 means no row
     * is checked.
     */
    private int checkItemPosition = 0;

    public ListDropDownAdapter(Context context,  List<BookTypeListItemBean> list) {
        this.context = context;
        this.list = list;
    }

    public void setCheckItem(int position) {
        checkItemPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        // A recycled view already carries its holder as a tag, so findViewById runs only once per
        // row view.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_magazine_typelist, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        fillValue(pos, holder);
        return convertView;
    }

    private void fillValue(int position, ViewHolder holder) {
        holder.mText.setText(list.get(position).getName());
        // Both colours are set explicitly so a recycled view does not keep an old highlight. With
        // -1 the colour is left as the view already has it.
        if (checkItemPosition != -1) {
            if (checkItemPosition == position) {
                holder.mText.setTextColor(context.getResources().getColor(R.color.orange));
            } else {
                holder.mText.setTextColor(context.getResources().getColor(R.color.text_border_normal));
            }
        }
    }


    static class ViewHolder {
        TextView mText;

        ViewHolder(View view) {
            mText = (TextView) view.findViewById(R.id.groupItem);
        }
    }

}
