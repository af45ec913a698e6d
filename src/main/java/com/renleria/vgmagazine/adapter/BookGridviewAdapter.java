/*
 * Feeds a grid of magazine covers, three per screen width, from gridviewList. Each getView call
 * inflates a new cell, sizes the cell and its cover area from the screen width, fills in the name,
 * picks a corner badge and starts the cover image load. The badge is first set from the item's
 * check and gold price fields. It is then overridden by a bought badge when the item's id appears
 * in the shelf JSON saved under the current user's id. The list is replaced through
 * setGridviewList, and callers must call notifyDataSetChanged for the grid to redraw.
 */
package com.renleria.vgmagazine.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.bean.MagazineListBean;
import com.renleria.vgmagazine.bean.MagazineListItemBean;
import com.renleria.vgmagazine.utils.ImageLoaderManager;
import com.renleria.vgmagazine.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BookGridviewAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    Activity activity;
    List<MagazineListItemBean> gridviewList = new ArrayList<MagazineListItemBean>();
    /**
     * These views belong to whichever cell getView built last; each call reassigns them.
     */
    ImageView img_cover;
    ImageView img_righttop_icon;
    TextView tv_name;

    public BookGridviewAdapter(Activity context) {
        mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
    }

    @Override
    public int getCount() {
        return gridviewList.size();
    }

    @Override
    public Object getItem(int position) {
        return gridviewList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;

        // Inflated without a parent and never taken from convertView, so the layout params set
        // below are the only size the cell gets.
        v = mInflater.inflate(R.layout.item_gridview_magazine, null);

        int itemw;
        // Cell width is a third of Utils.getWidth. The cover is 14 dp narrower and keeps a
        // 1315:1015 height-to-width ratio, with 57 dp added for the rest of the cell. For example,
        // with a width of 1080 and dip2px(14) returning 42: itemw = 360, w = 318, h = 318 * 1315 /
        // 1015 = 411 after integer division.
        itemw = (Utils.getWidth(activity) / 3);
        int w = itemw - Utils.dip2px(14);
        int h = w * 1315 / 1015;
        int hc = h + Utils.dip2px(57);

        AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemw, hc);
        v.setLayoutParams(param);

        View rl_magazine_cover = v.findViewById(R.id.rl_gridview_magazine_cover);
        RelativeLayout.LayoutParams param_cover = new RelativeLayout.LayoutParams(w, h);
        rl_magazine_cover.setLayoutParams(param_cover);

        img_cover = (ImageView) v.findViewById(R.id.iv_bookdetail_cover);

        tv_name = (TextView) v.findViewById(R.id.tv_magazine_name);
        tv_name.setText(gridviewList.get(position).getName());

        img_righttop_icon = (ImageView) v.findViewById(R.id.iv_magazineinfo_righttop_corner);

        // Unchecked or zero-price items get the free badge; anything else starts with no badge.
        if (gridviewList.get(position).getIsCheck() == 0 || gridviewList.get(position).getPriceGold()==0) {
            img_righttop_icon.setImageResource(R.mipmap.icon_free);
            img_righttop_icon.setVisibility(View.VISIBLE);
        } else {
            //paid
            img_righttop_icon.setVisibility(View.GONE);
        }

        // Runs only with a logged-in user whose "_shlef" entry is non-empty. The bought check
        // comes after the free check, so a bought item shows the bought badge even when it is also
        // free.
        if (BaseApplication.getInstance().getUser_2() != null
                && !(TextUtils.isEmpty(BaseApplication.get(
                        BaseApplication.getInstance().getUser_2().getId() + "_shlef", "")))) {

            String str = BaseApplication.get(
                    BaseApplication.getInstance().getUser_2().getId() + "_shlef", "");
            MagazineListBean listBean = JSON.parseObject(str, MagazineListBean.class);
            for (MagazineListItemBean b : listBean.getData()) {
                // A matching id means the magazine is on the user's shelf; further matches just
                // set the same badge again.
                if (b.getId() == gridviewList.get(position).getId()) {
                    img_righttop_icon.setImageResource(R.mipmap.icon_bought);
                    img_righttop_icon.setVisibility(View.VISIBLE);
                }
            }
        }

        ImageLoaderManager.loadImage(activity, gridviewList.get(position).getThumbnail(), img_cover, ImageLoaderManager.BITMAP_TYPE_MAGAZINE_PIC);

        return v;
    }

    public List<MagazineListItemBean> getGridviewList() {
        return gridviewList;
    }

    /**
     * Stores the caller's list itself, not a copy, and getGridviewList hands back that same live
     * list.
     */
    public void setGridviewList(List<MagazineListItemBean> gridviewList) {
        this.gridviewList = gridviewList;
    }
}
