/*
 * Shows subscription products as buttons, each with a title and a price in gold coins. Items of
 * type 11 get the blue background and text colour selectors, and any other type gets the orange
 * ones. Every call inflates a new row, so each view starts from the layout's defaults before these
 * styles are applied.
 */
package com.renleria.vgmagazine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.bean.subscribe.SubscribeProductItemBean;

import java.util.List;

public class SubscribeItemAdapter extends BaseAdapter {
    Context context;
    List<SubscribeProductItemBean> list;

    public SubscribeItemAdapter(Context context, List<SubscribeProductItemBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_subscription, null);

        SubscribeProductItemBean productBean = list.get(position);
        TextView subscription_duration = (TextView) view.findViewById(R.id.tv_subscription_duration);
        subscription_duration.setText(productBean.getTitle());

        TextView subscription_count = (TextView) view.findViewById(R.id.tv_subscription_count);
        // The price is followed by the 金币 (gold coin) suffix.
        subscription_count.setText(productBean.getPrice() + "金币");

        RelativeLayout rl_subscription_item = (RelativeLayout) view.findViewById(R.id.rl_subscription_item);

        // Type 11 is the only value singled out; every other type, including 0, falls to the
        // orange style.
        if (productBean.getType() == 11) {

            rl_subscription_item.setBackgroundResource(R.drawable.btn_subscribe_blue_selector);
            // Colour state lists rather than single colours, so the text changes with the view's
            // state just as the background selector does.
            subscription_duration
                    .setTextColor(context.getResources().getColorStateList(R.color.tv_subscribe_blue_selector));
            subscription_count.setTextColor(context.getResources().getColorStateList(R.color.tv_subscribe_blue_selector));
        } else {

            rl_subscription_item.setBackgroundResource(R.drawable.btn_subscribe_orange_selector);
            subscription_duration
                    .setTextColor(context.getResources().getColorStateList(R.color.tv_subscribe_orange_selector));
            subscription_count
                    .setTextColor(context.getResources().getColorStateList(R.color.tv_subscribe_orange_selector));
        }

        return view;
    }
}
