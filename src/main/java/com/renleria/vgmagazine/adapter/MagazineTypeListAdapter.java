/*
 * Shows book type names and highlights in orange the one equal to the title passed in, building a
 * new row view for every position.
 */
package com.renleria.vgmagazine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.bean.BookTypeListItemBean;

import java.util.List;

public class MagazineTypeListAdapter extends BaseAdapter {
	private Context context;
	private List<BookTypeListItemBean> list;
	private String title;

	public MagazineTypeListAdapter(Context context,  List<BookTypeListItemBean> list, String title) {
		this.context = context;
		this.list = list;
		this.title=title;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {		
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
	 
		// a fresh view every time, so no colour is carried over from a recycled item
		View viewitem = LayoutInflater.from(this.context).inflate(R.layout.item_magazine_typelist, null);
		ViewHolder groupHolder = new ViewHolder();
		viewitem.setTag(groupHolder);
		groupHolder.groupItem = (TextView) viewitem.findViewById(R.id.groupItem);
				
		groupHolder.groupItem.setText(list.get(position).getName());
		
		// An empty or null title turns highlighting off. Otherwise the match is exact and
		// case-sensitive, and other rows keep the layout's default colour.
		if (!TextUtils.isEmpty(title)) {
			// Holds for every position from 0 to getCount() - 1.
			if (position < list.size()) {
				if (list.get(position).getName().equals(title)) {
					groupHolder.groupItem.setTextColor(context.getResources().getColor(R.color.orange));
				}
			}
			
		}

		

		return viewitem;
	}
	
	
	static class ViewHolder{
		TextView groupItem;
	}

}
