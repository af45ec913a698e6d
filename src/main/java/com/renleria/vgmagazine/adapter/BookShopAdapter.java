/*
 * Binds magazine items into the same cover-grid cell layout as BookGridviewAdapter, but through
 * BaseQuickAdapter, which creates and recycles holders and calls convert for each item shown.
 * convert sizes the cell from the screen width, sets the name, picks the free, bought or no corner
 * badge and starts the thumbnail load. The bought state comes from the shelf JSON stored under the
 * current user's id, which is read and parsed again on every bind.
 */
package com.renleria.vgmagazine.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.bean.MagazineListBean;
import com.renleria.vgmagazine.bean.MagazineListItemBean;
import com.renleria.vgmagazine.utils.ImageLoaderManager;
import com.renleria.vgmagazine.utils.Logs;
import com.renleria.vgmagazine.utils.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class BookShopAdapter extends BaseQuickAdapter<MagazineListItemBean, BaseViewHolder> {
    private Activity activity;

    public BookShopAdapter(Activity a, List<MagazineListItemBean> data) {
        super(R.layout.item_gridview_magazine, data);
        this.activity = a;
    }

    @Override
    protected void convert(BaseViewHolder helper, MagazineListItemBean item) {
        // Same sizing as the cover grid: a third of the width per cell, and a cover 14 dp narrower
        // at a 1315:1015 height-to-width ratio, plus 57 dp for the cell height.
        int itemw = (Utils.getWidth(activity) / 3);
        int w = itemw - Utils.dip2px(14);
        int h = w * 1315 / 1015;
        int hc = h + Utils.dip2px(57);

        AbsListView.LayoutParams param = new AbsListView.LayoutParams(itemw, hc);
        helper.itemView.setLayoutParams(param);

        View rl_magazine_cover = helper.itemView.findViewById(R.id.rl_gridview_magazine_cover);
        RelativeLayout.LayoutParams param_cover = new RelativeLayout.LayoutParams(w, h);
        rl_magazine_cover.setLayoutParams(param_cover);
        helper.setText(R.id.tv_magazine_name, item.getName());

        // Both branches set the badge's visibility, so a recycled holder never keeps the badge of
        // the item it showed before.
        if (item.getIsCheck() == 0 || item.getPriceGold()==0) {
            helper.setImageResource(R.id.iv_magazineinfo_righttop_corner, R.mipmap.icon_free);
            helper.setVisible(R.id.iv_magazineinfo_righttop_corner, true);
        } else {
            helper.setVisible(R.id.iv_magazineinfo_righttop_corner, false);
        }

        // Checked after the free badge, so a bought item ends with the bought badge whatever its
        // price.
        if (BaseApplication.getInstance().getUser_2() != null
                && !(TextUtils.isEmpty(BaseApplication.get(
                        BaseApplication.getInstance().getUser_2().getId() + "_shlef", "")))) {

            String str = BaseApplication.get(
                    BaseApplication.getInstance().getUser_2().getId() + "_shlef", "");
            // Logs the raw shelf JSON on every bind.
            Logs.loge("convert", "str=" + str);
            MagazineListBean listBean = JSON.parseObject(str, MagazineListBean.class);
            for (MagazineListItemBean b : listBean.getData()) {
                if (b.getId() == item.getId()) {
                    helper.setImageResource(R.id.iv_magazineinfo_righttop_corner, R.mipmap.icon_bought);
                    helper.setVisible(R.id.iv_magazineinfo_righttop_corner, true);
                }
            }
        }

        ImageLoaderManager.loadImage(activity, item.getThumbnail(), (ImageView) helper.itemView.findViewById(R.id.iv_bookdetail_cover), ImageLoaderManager.BITMAP_TYPE_MAGAZINE_PIC);

    }

}
