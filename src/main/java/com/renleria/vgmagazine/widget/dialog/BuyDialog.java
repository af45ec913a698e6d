/*
 * Shows a purchase confirmation for one book and works out the amount due from the book's member
 * discount, an optionally selected coupon and the user's gold balance. It then either sends a buy
 * request or sends the user to ChargeActivity. initUI computes the displayed totals and the
 * isJumpToCharge flag once, and onClick acts on that flag later. The coupon list is shared with
 * CouponDialog: choosing a coupon closes this dialog, CouponDialog flips isSelected flags on the
 * same MyCouponBean and then opens a new BuyDialog, which reads the selection again. Network
 * replies come back through MyHandler, tagged 1 for the coupon list and 2 for the purchase.
 */
package com.renleria.vgmagazine.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.ChargeActivity;
import com.renleria.vgmagazine.activity.user.LoginActivity;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.BookDetailBean;
import com.renleria.vgmagazine.bean.CouponItemBean;
import com.renleria.vgmagazine.bean.MyCouponBean;
import com.renleria.vgmagazine.bean.ResultBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.interf.BuyCallBack;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.ImageLoaderManager;
import com.renleria.vgmagazine.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

public class BuyDialog extends Dialog implements View.OnClickListener {
    ImageView iv_dialog_close;
    ImageView iv_cover;
    TextView tv_magazine_name;
    TextView tv_magazine_saleprice_title;
    TextView tv_magazine_saleprice;
    TextView tv_magazine_balance;
    RelativeLayout rl_dialog_coupon;
    ImageView iv_dialog_rightarrow;
    TextView tv_magazine_choosen_coupon;
    RelativeLayout rl_dialog_magazine_discount;
    ImageView iv_dialog_magazine_discount;
    TextView tv_dialog_magazine_discount_price;
    TextView tv_magazine_confirm_price;
    TextView tv_magazine_confirm_cheap;
    TextView tv_magazine_confirm;

    /**
     * Must be a BaseActivity, because the user's id and gold balance are read by casting it; any
     * other Activity makes initUI and onClick throw ClassCastException.
     */
    Activity activity;
    BookDetailBean bookDetailBean;
    /**
     * Shared with CouponDialog and may be null; in that case initUI requests coupons from the
     * server, and setCouponResult replaces this reference when they arrive.
     */
    MyCouponBean myCouponBean;
    /**
     * Assigned only in initUI from the final amount due and the balance; onClick reads it to
     * choose between opening ChargeActivity and sending the purchase.
     */
    boolean isJumpToCharge;

    /**
     * Receives the raw BaseBean of every buy reply, whether it succeeded or failed, and is passed
     * on unchanged to CouponDialog and to any BuyDialog it rebuilds.
     */
    BuyCallBack<Object> buyCallBack;

    public BuyDialog(Activity context, BookDetailBean bookDetailBean, MyCouponBean myCouponBean, BuyCallBack callBack) {
        super(context, R.style.ChargeDialogStyle);

        this.activity = context;
        this.bookDetailBean = bookDetailBean;
        this.myCouponBean = myCouponBean;
        this.buyCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy);
        setCancelable(true); // 可按返回键取消
        setCanceledOnTouchOutside(false); // 不能点击外部消失
        initUI();
    }

    /**
     * Binds the views and fills them from bookDetailBean, then derives deductionGold and the
     * amount left to pay after any selected coupon. Stored amounts are divided by 100 both for
     * display and for the comparisons.
     */
    private void initUI() {
        iv_dialog_close = (ImageView) findViewById(R.id.iv_dialog_close);
        iv_dialog_close.setOnClickListener(this);

        rl_dialog_coupon = (RelativeLayout) findViewById(R.id.rl_dialog_coupon);
        rl_dialog_coupon.setOnClickListener(this);
        iv_dialog_rightarrow = (ImageView) findViewById(R.id.iv_dialog_rightarrow);
        tv_magazine_choosen_coupon = (TextView) findViewById(R.id.tv_dialog_mycoupon);

        iv_cover = (ImageView) findViewById(R.id.iv_dialog_cover);
        ImageLoaderManager.loadImage(activity, bookDetailBean.getThumbnail(), iv_cover, ImageLoaderManager.BITMAP_TYPE_MAGAZINE_PIC);
        tv_magazine_name = (TextView) findViewById(R.id.tv_dialog_magazine_name);
        tv_magazine_name.setText(bookDetailBean.getName());
        tv_magazine_saleprice_title = (TextView) findViewById(R.id.tv_magazine_saleprice);
        tv_magazine_saleprice = (TextView) findViewById(R.id.tv_dialog_magazine_saleprice);
        tv_magazine_saleprice.setText(String.valueOf(bookDetailBean.getPriceGold() / 100));
        tv_magazine_balance = (TextView) findViewById(R.id.tv_dialog_magazine_balance);
        tv_magazine_balance.setText(String.valueOf((((BaseActivity) activity).getUserBean().getGold() / 100)));

        rl_dialog_magazine_discount = (RelativeLayout) findViewById(R.id.rl_dialog_magazine_discount);
        iv_dialog_magazine_discount = (ImageView) findViewById(R.id.iv_dialog_magazine_discount);
        tv_dialog_magazine_discount_price = (TextView) findViewById(R.id.tv_dialog_magazine_discount_price);
        // Holds the member price if one applies and otherwise the list price, in display units;
        // for example a ucg_price of 800 gives 8.0.
        float deductionGold;
        // The ucg price takes precedence over the ugp price when both are set. Either one needs a
        // non-null, non-negative value and getUser_enjoy_discount() true. A price of 0 still
        // qualifies, so the book costs nothing before coupons.
        if (bookDetailBean.getUcg_price() != null && (bookDetailBean.getUcg_price() >= 0) && bookDetailBean.getUser_enjoy_discount()) {
            rl_dialog_magazine_discount.setVisibility(View.VISIBLE);
            iv_dialog_magazine_discount.setImageResource(R.mipmap.icon_ucg_member);
            tv_dialog_magazine_discount_price.setText(String.valueOf(bookDetailBean.getUcg_price() / 100f));
            tv_magazine_saleprice_title.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            tv_magazine_saleprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

            deductionGold = bookDetailBean.getUcg_price() / 100f;
        } else if (bookDetailBean.getUgp_price() != null && (bookDetailBean.getUgp_price() >= 0) && bookDetailBean.getUser_enjoy_discount()) {
            rl_dialog_magazine_discount.setVisibility(View.VISIBLE);
            iv_dialog_magazine_discount.setImageResource(R.mipmap.icon_ugp_member);
            tv_dialog_magazine_discount_price.setText(String.valueOf(bookDetailBean.getUgp_price() / 100f));
            tv_magazine_saleprice_title.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
            tv_magazine_saleprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

            deductionGold = bookDetailBean.getUgp_price() / 100f;
        } else {
            // INVISIBLE keeps the discount row's space in the layout. setFlags(0) clears every
            // paint flag on both price views, including the strike-through.
            rl_dialog_magazine_discount.setVisibility(View.INVISIBLE);
            tv_magazine_saleprice_title.getPaint().setFlags(0);
            tv_magazine_saleprice.getPaint().setFlags(0);

            deductionGold = bookDetailBean.getPriceGold() / 100f;
        }
        tv_magazine_confirm_price = (TextView) findViewById(R.id.tv_dialog_magazine_comfirm_price);
        tv_magazine_confirm_cheap = (TextView) findViewById(R.id.tv_dialog_magazine_comfirm_cheaper);
        tv_magazine_confirm = (TextView) findViewById(R.id.tv_dialog_confirm);
        tv_magazine_confirm.setOnClickListener(this);

        if (myCouponBean != null && myCouponBean.getValid().size() > 0) {
            iv_dialog_rightarrow.setVisibility(View.VISIBLE);

            // Scans every coupon and keeps the last selected index, so if several are flagged the
            // highest position wins; -1 means none is selected.
            int mPosition = -1;
            for (int i = 0; i < myCouponBean.getValid().size(); i++) {
                if (myCouponBean.getValid().get(i).isSelected()) {
                    mPosition = i;
                }
            }
            if (mPosition == -1) {
                tv_magazine_choosen_coupon.setText("未选择优惠券");
                tv_magazine_confirm_price.setText(String.valueOf(deductionGold));
                tv_magazine_confirm_cheap.setVisibility(View.GONE);
                // Without a coupon the user has to charge only when the price exceeds the balance;
                // an equal balance is enough, e.g. a price of 8.0 against gold 800 (8.0).
                if (deductionGold > (((BaseActivity) activity).getUserBean().getGold() / 100f)) {
                    isJumpToCharge = true;
                } else {
                    isJumpToCharge = false;
                }
            } else {
                tv_magazine_choosen_coupon.setText(myCouponBean.getValid().get(mPosition).getPrice() / 100F + "金币优惠券");
                tv_magazine_confirm_cheap.setVisibility(View.VISIBLE);
                // The coupon and the balance together must cover the price. With price 8.0, coupon
                // 500 (5.0) and gold 300 (3.0), 8 ≤ 8, so 3.0 is due, 5.0 is saved and no charge
                // is needed. With gold 200, 8 > 7, so 3.0 is shown and isJumpToCharge is true. A
                // coupon of 1000 covers the price alone: 0 is due and 8.0 is saved.
                if (deductionGold <= myCouponBean.getValid().get(mPosition).getPrice() / 100F + (((BaseActivity) activity).getUserBean().getGold() / 100F)) {
                    if (deductionGold <= myCouponBean.getValid().get(mPosition).getPrice() / 100F) {
                        tv_magazine_confirm_price.setText("0");
                        tv_magazine_confirm_cheap.setText("|已优惠 " + deductionGold);
                    } else {
                        tv_magazine_confirm_price.setText(String.valueOf(deductionGold - myCouponBean.getValid().get(mPosition).getPrice() / 100F));
                        tv_magazine_confirm_cheap.setText("|已优惠 " + myCouponBean.getValid().get(mPosition).getPrice() / 100F);
                    }
                    isJumpToCharge = false;
                } else {
                    tv_magazine_confirm_price.setText(String.valueOf(deductionGold - myCouponBean.getValid().get(mPosition).getPrice() / 100F));
                    tv_magazine_confirm_cheap.setText("|已优惠 " + myCouponBean.getValid().get(mPosition).getPrice() / 100F);
                    isJumpToCharge = true;
                }
            }
        } else {
            // Runs when no coupon data was passed in or the list is empty. It requests coupons
            // asynchronously while the totals below are computed without a coupon; the totals are
            // not recomputed when the reply arrives.
            getMyCoupon(((BaseActivity) activity).getUserBean().getId());
            tv_magazine_confirm_price.setText(String.valueOf(deductionGold));
            tv_magazine_confirm_cheap.setVisibility(View.GONE);
            if (deductionGold > (((BaseActivity) activity).getUserBean().getGold() / 100f)) {
                isJumpToCharge = true;
            } else {
                isJumpToCharge = false;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dialog_close:
                // Closing asks for confirmation first; the callback dismisses both the
                // confirmation and this purchase dialog.
                DialogUtils.showConfirmDialog(activity, "订单还未完成，确认取消吗？", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        BuyDialog.this.dismiss();
                    }
                });
                break;

            case R.id.rl_dialog_coupon:
                if (myCouponBean != null && myCouponBean.getValid() != null && myCouponBean.getValid().size() > 0) {
                    // This dialog is dismissed rather than kept open. CouponDialog builds a new
                    // BuyDialog around the same shared bean when it is confirmed.
                    dismiss();
                    CouponDialog couponDialog = new CouponDialog(activity, bookDetailBean, myCouponBean, buyCallBack);
                    couponDialog.show();
                } else {
                    Utils.showToast("对不起，您暂无优惠券可用");
                }
                break;

            case R.id.tv_dialog_confirm:
                // Relies on the flag set in initUI; the balance is not read again here.
                if (isJumpToCharge) {
                    Utils.showToast("余额不足，请先充值！");
                    dismiss();
                    Intent intent = new Intent(activity, ChargeActivity.class);
                    activity.startActivity(intent);
                } else {
                    // Finds the selected coupon the same way initUI does, so the coupon sent is
                    // the one that was priced, or -1 when none is selected.
                    if (myCouponBean != null && myCouponBean.getValid().size() > 0) {
                        int mPosition = -1;
                        for (int i = 0; i < myCouponBean.getValid().size(); i++) {
                            if (myCouponBean.getValid().get(i).isSelected()) {
                                mPosition = i;
                            }
                        }
                        if (mPosition == -1) {
                            buyBooks(((BaseActivity) activity).getUserBean().getId(), bookDetailBean.getId(), -1);
                        } else {
                            buyBooks(((BaseActivity) activity).getUserBean().getId(), bookDetailBean.getId(), myCouponBean.getValid().get(mPosition).getId());
                        }
                    } else {
                        buyBooks(((BaseActivity) activity).getUserBean().getId(), bookDetailBean.getId(), -1);
                    }
                }
                break;
        }
    }

    // 获取我的优惠券
    private void getMyCoupon(int userId) {
        // The TreeMap keeps parameters ordered by key. The user id is encrypted through
        // AESOperator before sending, and tag 1 routes the reply to setCouponResult through
        // MyHandler.
        Map<String, String> map = new TreeMap<>();
        map.put("userId", AESOperator.getInstance().encrypt(String.valueOf(userId)));
        NetDaoOkHttp.post(API.MY_COUPON, map, new MyHandler(BuyDialog.this, activity), 1, true, false);
    }

    /**
     * Sends the purchase; a couponId of -1 means no coupon and leaves the couponId key out. Only
     * userId is encrypted, while bookId and couponId go as plain numbers. Tag 2 routes the reply
     * to setBuyResult.
     */
    private void buyBooks(int userId, int bookId, int couponId) {
        Map<String, String> map = new TreeMap<>();
        map.put("userId", AESOperator.getInstance().encrypt(String.valueOf(userId)));
        map.put("bookId", String.valueOf(bookId));
        if (couponId != -1) {
            map.put("couponId", String.valueOf(couponId));
        }
        NetDaoOkHttp.post(API.BUY_BOOK, map, new MyHandler(BuyDialog.this, activity), 2, true, false);
    }

    private void setCouponResult(BaseBean baseBean) {
        // Status 0 means success: the data is parsed into a new MyCouponBean that replaces the
        // field, so later coupon-row clicks and the confirm button see it. Only the arrow and the
        // label change; the prices and isJumpToCharge stay as initUI set them.
        if (baseBean.getStatus() == 0) {
            myCouponBean = JSON.parseObject(baseBean.getData().toString(), MyCouponBean.class);
            if (myCouponBean.getValid().size() > 0) {
                iv_dialog_rightarrow.setVisibility(View.VISIBLE);
                tv_magazine_choosen_coupon.setText("未选择优惠券");
            } else {
                iv_dialog_rightarrow.setVisibility(View.INVISIBLE);
                tv_magazine_choosen_coupon.setText("暂无优惠券可用");
            }
        } else {
            Utils.showToast(baseBean.getError());
        }
    }

    private void setBuyResult(BaseBean baseBean) {
        // The callback gets every reply before the status is checked. On status 0 the server
        // message is shown and the dialog closes; otherwise the error is shown and the dialog
        // stays open so the user can try again.
        if (buyCallBack != null) {
            buyCallBack.back(baseBean);
        }
        if (baseBean.getStatus() == 0) {
            ResultBean resultBean = JSON.parseObject(baseBean.getData().toString(), ResultBean.class);
            Utils.showToast(resultBean.getMessage());

            dismiss();
        } else {
            Utils.showToast(baseBean.getError());
        }
    }

    /**
     * Static and holding the dialog through a WeakReference, so a pending request does not keep
     * the dialog alive. If the dialog has been collected, the reply is dropped and the progress
     * dialog is not dismissed either. The context is held strongly and is used to start
     * LoginActivity.
     */
    private static class MyHandler extends Handler {
        Context context;
        WeakReference<BuyDialog> weakReference;

        MyHandler(BuyDialog dialog, Context context) {
            weakReference = new WeakReference<>(dialog);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            BuyDialog dialog = weakReference.get();
            if (dialog != null) {
                DialogUtils.dismissDialog(); // 关闭提示框
                switch (msg.what) {
                    case 1: // 获取我的优惠券
                        // msg.obj is converted to a string and parsed as a BaseBean before being
                        // handed to the dialog.
                        dialog.setCouponResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                        break;

                    case 2: // 购买书籍
                        dialog.setBuyResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                        break;

                    case 1000101: // 未登录
                        // Closes this dialog and opens LoginActivity from the context stored in
                        // the handler.
                        dialog.dismiss();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        break;
                }
            }
        }
    }
}
