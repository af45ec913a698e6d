/*
 * Lists the user's valid coupons for one book and lets the user pick one before returning to a new
 * BuyDialog. Tapping a row toggles isSelected directly on the MyCouponBean shared with BuyDialog.
 * Those flags carry across the hand-off and are what BuyDialog reads when it prices the order.
 * Confirming accepts zero or one selection and checks the book's price against the coupon's range
 * before reopening BuyDialog; closing just dismisses and leaves any flags as they are.
 */
package com.renleria.vgmagazine.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.user.LoginActivity;
import com.renleria.vgmagazine.bean.BookDetailBean;
import com.renleria.vgmagazine.bean.CouponItemBean;
import com.renleria.vgmagazine.bean.MyCouponBean;
import com.renleria.vgmagazine.interf.BuyCallBack;
import com.renleria.vgmagazine.utils.Utils;

public class CouponDialog extends Dialog implements View.OnClickListener {
    ListView lv_dialog_coupon;
    ImageView iv_dialog_close;
    TextView tv_dialog_validcoupon_confirm;

    Activity activity;
    /**
     * Must hold a non-null valid list, since the adapter and both click handlers read it without
     * null checks.
     */
    MyCouponBean myCouponBean;
    CouponAdapter couponAdapter;
    BuyCallBack<Object> buyCallBack;
    BookDetailBean bookDetailBean;

    public CouponDialog(Activity context, BookDetailBean bookDetailBean, MyCouponBean myCouponBean, BuyCallBack callBack) {
        super(context, R.style.ChargeDialogStyle);

        this.activity = context;
        this.bookDetailBean = bookDetailBean;
        this.myCouponBean = myCouponBean;
        this.buyCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coupon);
        setCancelable(true); // 可按返回键取消
        setCanceledOnTouchOutside(false); // 不能点击外部消失

        initUI();
    }

    private void initUI() {
        lv_dialog_coupon = (ListView) findViewById(R.id.lv_dialog_coupon);
        couponAdapter = new CouponAdapter();
        lv_dialog_coupon.setAdapter(couponAdapter);
        // Toggling a row does not clear the others, so several coupons can be flagged at once; the
        // confirm button enforces a single choice. notifyDataSetChanged redraws the radio icons.
        lv_dialog_coupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (myCouponBean.getValid().get(position).isSelected()) {
                    myCouponBean.getValid().get(position).setIsSelected(false);
                } else {
                    myCouponBean.getValid().get(position).setIsSelected(true);
                }
                couponAdapter.notifyDataSetChanged();
            }
        });

        iv_dialog_close = (ImageView) findViewById(R.id.iv_dialog_close);
        iv_dialog_close.setOnClickListener(this);
        tv_dialog_validcoupon_confirm = (TextView) findViewById(R.id.tv_dialog_validcoupon_confirm);
        tv_dialog_validcoupon_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 1000101:
                dismiss();
                Intent intent = new Intent(activity, LoginActivity.class);
                activity.startActivity(intent);
                break;

            case R.id.iv_dialog_close:
                dismiss();
                break;

            case R.id.tv_dialog_validcoupon_confirm:
                // Counts the selections and keeps the last selected item; with more than one
                // selected, the user stays in this dialog and sees a message.
                int selectedCount = 0;
                CouponItemBean selectedItem = null;
                for (int i = 0; i < myCouponBean.getValid().size(); i++) {
                    if (myCouponBean.getValid().get(i).isSelected()) {
                        selectedCount++;
                        selectedItem = myCouponBean.getValid().get(i);
                    }
                }

                if (selectedCount > 1) {
                    Utils.showToast("对不起，最多只能选择一张优惠券");
                } else {
                    // With no coupon chosen, BuyDialog is reopened and prices the book without a
                    // coupon.
                    if (selectedCount == 0) {
                        dismiss();
                        BuyDialog buyDialog = new BuyDialog(activity, bookDetailBean, myCouponBean, buyCallBack);
                        Window window = buyDialog.getWindow();
                        // The fullscreen flags are applied to the new dialog's window before
                        // show().
                        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        buyDialog.setCanceledOnTouchOutside(true);
                        buyDialog.show();
                    } else {
                        if (selectedItem != null) {
                            // The range check uses the book's list priceGold, not a member price,
                            // and both bounds are inclusive. A coupon with minPrice 1000 and
                            // maxPrice 3000 accepts 1000 and 3000 but rejects 3001.
                            if ((bookDetailBean.getPriceGold() > selectedItem.getMaxPrice()) || (bookDetailBean.getPriceGold() < selectedItem.getMinPrice())) {
                                Utils.showToast("对不起，不符合该优惠券使用条件");
                            } else {
                                dismiss();
                                BuyDialog buyDialog = new BuyDialog(activity, bookDetailBean, myCouponBean, buyCallBack);
                                Window window = buyDialog.getWindow();
                                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                buyDialog.setCanceledOnTouchOutside(true);
                                buyDialog.show();
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Groups the four row views that getView looks up for one coupon.
     */
    static class ViewHolder {
        ImageView iv_check_radio;
        TextView tv_dialog_validcoupon_price;
        TextView tv_dialog_validcoupon_range;
        TextView tv_dialog_validcoupon_date;
    }

    private class CouponAdapter extends BaseAdapter {
        CouponAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return myCouponBean.getValid().size();
        }

        @Override
        public Object getItem(int position) {
            return myCouponBean.getValid().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so each holder
            // only serves the current bind.
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_listview_validcoupon, null);
            ViewHolder holder = new ViewHolder();
            convertView.setTag(holder);
            holder.iv_check_radio = convertView.findViewById(R.id.iv_coupon_radio);
            holder.tv_dialog_validcoupon_price = convertView.findViewById(R.id.tv_dialog_validcoupon_price);
            holder.tv_dialog_validcoupon_range = convertView.findViewById(R.id.tv_dialog_validcoupon_range);
            holder.tv_dialog_validcoupon_date = convertView.findViewById(R.id.tv_dialog_validcoupon_date);

            // The radio's selected state mirrors the item's flag. Amounts are cast to float before
            // dividing by 100, so a price of 500 shows as ￥ 5.0 and a range of 1000 to 3000 shows
            // as 10.0 to 30.0.
            holder.iv_check_radio.setSelected(myCouponBean.getValid().get(position).isSelected());
            holder.tv_dialog_validcoupon_price.setText("￥ " + (float) myCouponBean.getValid().get(position).getPrice() / 100);
            holder.tv_dialog_validcoupon_range.setText("定价" + (float) myCouponBean.getValid().get(position).getMinPrice() / 100 + "至" + (float) myCouponBean.getValid().get(position).getMaxPrice() / 100 + "金币之间的书刊可用");
            holder.tv_dialog_validcoupon_date.setText("使用日期至" + myCouponBean.getValid().get(position).getDeadline());

            return convertView;
        }
    }
}
