/*
 * Lists purchasable products, one row per ProductListItemBean, showing the gold amount and the
 * price. A new row view is inflated on every getView call.
 */
package com.renleria.vgmagazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.bean.ProductListItemBean;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {
	LayoutInflater mInflater;
	Context context;
	List<ProductListItemBean> productList;

	public ProductListAdapter(Context context, List<ProductListItemBean> productList) {
		mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.productList = productList;
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		return productList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = mInflater.inflate(R.layout.item_listview_charge, null);

		TextView chargelist_coin = (TextView) convertView.findViewById(R.id.tv_chargelist_coin);
		TextView chargelist_price = (TextView) convertView.findViewById(R.id.btn_chargelist_price);

		// Division binds before string concatenation, so the amount is divided by 100 first: a
		// gold number of 500 shows as "x 5" when the count is an integer.
		chargelist_coin.setText("x "+productList.get(position).getGoldNum()/100);
		// The price is shown as returned, followed by the 元 unit.
		chargelist_price.setText(productList.get(position).getPrice()+" 元");

		return convertView;
	}

}
