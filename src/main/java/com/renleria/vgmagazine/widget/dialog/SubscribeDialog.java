/*
 * Shows a confirmation dialog for buying a magazine subscription and compares its price with the
 * user's gold balance. On confirm it either sends the user to the charge screen or posts a
 * subscribe request. The reply comes back on a static Handler that holds the dialog weakly, and
 * setBuyResult then shows a toast with the outcome, notifies the BuyCallBack and closes the
 * dialog. The Activity given to the constructor must be a BaseActivity, because initUI and onClick
 * cast it to read the user bean.
 */
package com.renleria.vgmagazine.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.ChargeActivity;
import com.renleria.vgmagazine.activity.user.LoginActivity;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.promotions.SubscribeBean;
import com.renleria.vgmagazine.bean.subscribe.SubscribeProductItemBean;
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

public class SubscribeDialog extends Dialog implements View.OnClickListener {

    private String title;
    private SubscribeProductItemBean bean;
    ImageView iv_cover;
    TextView tv_dialog_title;
    TextView tv_coupon;
    ImageView iv_dialog_close;
    TextView tv_magazine_name;
    TextView tv_magazine_saleprice;
    TextView tv_magazine_balance;
    TextView tv_magazine_confirm_price;
    TextView tv_magazine_confirm_cheap;
    TextView tv_magazine_confirm;
    Activity activity;
    /**
     * Set once in initUI from the balance at creation time and read in onClick; it is not
     * rechecked if the balance changes while the dialog is open.
     */
    boolean isJumpToCharge;
    BuyCallBack<BaseBean> buyCallBack;

    /**
     * The callback arrives as a raw BuyCallBack and may be null; setBuyResult checks for null
     * before using it.
     */
    public SubscribeDialog(Activity context, String title,SubscribeProductItemBean bean, BuyCallBack back) {
        super(context, R.style.ChargeDialogStyle);
        this.activity = context;
        this.title = title;
        this.bean = bean;
        this.buyCallBack = back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_buy);
        setCancelable(true);
        // The back key still cancels the dialog, but touches outside it do not.
        setCanceledOnTouchOutside(false);
        initUI();
    }

    private void initUI() {
        iv_cover = findViewById(R.id.iv_dialog_cover);
        ImageLoaderManager.loadImage(activity,bean.getCover(),iv_cover,ImageLoaderManager.BITMAP_TYPE_MAGAZINE_PIC);
        tv_dialog_title = findViewById(R.id.tv_dialog_title);
        tv_dialog_title.setText("订阅");
        tv_coupon = findViewById(R.id.tv_dialog_mycoupon);
        tv_coupon.setText("订阅暂时不可使用优惠券");
        iv_dialog_close = findViewById(R.id.iv_dialog_close);
        iv_dialog_close.setOnClickListener(this);
        iv_cover = findViewById(R.id.iv_dialog_cover);
        tv_magazine_name = findViewById(R.id.tv_dialog_magazine_name);
        tv_magazine_name.setText(title + " " + bean.getDuration() + " 个月");
        tv_magazine_saleprice = findViewById(R.id.tv_dialog_magazine_saleprice);
        tv_magazine_saleprice.setText(String.valueOf(bean.getPrice()));
        tv_magazine_balance = findViewById(R.id.tv_dialog_magazine_balance);
        // The balance shown is gold divided by 100, the same scaling used in the price check
        // below.
        tv_magazine_balance.setText(String.valueOf(((BaseActivity)activity).getUserBean().getGold()/100));
        tv_magazine_confirm_price = findViewById(R.id.tv_dialog_magazine_comfirm_price);
        tv_magazine_confirm_cheap = findViewById(R.id.tv_dialog_magazine_comfirm_cheaper);
        tv_magazine_confirm = findViewById(R.id.tv_dialog_confirm);
        tv_magazine_confirm.setOnClickListener(this);
        tv_magazine_confirm_cheap.setVisibility(View.GONE);
        tv_magazine_confirm_price.setText(String.valueOf(bean.getPrice()));

        // For example, gold 2500 gives 25: a price of 30 sets isJumpToCharge, while a price of 25
        // does not, so an equal balance counts as enough.
        if (bean.getPrice()>(((BaseActivity)activity).getUserBean().getGold()/100)){
            isJumpToCharge = true;
        }else {
            isJumpToCharge = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_dialog_close :
                this.dismiss();
                break;
            case R.id.tv_dialog_confirm :
                // With too little balance no request is sent. The dialog closes first, then the
                // charge screen opens.
                if (isJumpToCharge){
                    Utils.showToast("余额不足，请先充值！");
                    this.dismiss();
                    Intent intent = new Intent(activity, ChargeActivity.class);
                    activity.startActivity(intent);
                }else {
                    subscribe(((BaseActivity)activity).getUserBean().getId(), bean.getType(), bean.getDuration());
                }
                break;
        }
    }

    private void subscribe(int userId, int typeId, int duration) {
        // The TreeMap keeps the parameters ordered by key (duration, typeId, userId). Only userId
        // is encrypted before sending.
        Map<String , String> map = new TreeMap<>();
        map.put("userId", AESOperator.getInstance().encrypt(String.valueOf(userId)));
        map.put("typeId", String.valueOf(typeId));
        map.put("duration", String.valueOf(duration));

        NetDaoOkHttp.post(API.SUBSCRIBE_MAGAZINE,map, new MyHandler(this,activity),1,true,false);
    }

    /**
     * The handler is static and holds the dialog through a WeakReference, so a queued reply does
     * not keep the dialog object reachable.
     */
    private static class MyHandler extends Handler{
        WeakReference<SubscribeDialog> weakReference;
        Context context;
        MyHandler(SubscribeDialog dialog,Context context){
            weakReference = new WeakReference<SubscribeDialog>(dialog);
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            SubscribeDialog dialog = weakReference.get();
            // If the dialog has already been collected, the message is dropped and
            // DialogUtils.dismissDialog is not called.
            if (dialog!=null){
                DialogUtils.dismissDialog();
                // A what of 1 carries the JSON reply in msg.obj, and 1000101 sends the user to
                // login. Any other value is ignored, apart from the progress dialog being
                // dismissed.
                switch (msg.what){
                    case 1:
                        dialog.setBuyResult(JSON.parseObject(msg.obj.toString(),BaseBean.class));
                        break;
                    // the user has to log in again
                    case 1000101:
                        dialog.dismiss();
                        Intent intent = new Intent(context, LoginActivity.class);
                        context.startActivity(intent);
                        break;
                }
            }
        }
    }

    private void setBuyResult(BaseBean baseBean){
        // Status 0 is success: the data field is parsed again as a SubscribeBean for its message,
        // and the callback runs before dismiss. Otherwise the error is shown and the dialog stays
        // open so the user can retry.
        if (baseBean.getStatus() == 0) {
            Utils.showToast(JSON.parseObject(baseBean.getData().toString(), SubscribeBean.class).getMessage());
            if (buyCallBack != null) {
                buyCallBack.back(baseBean);
            }
            dismiss();
        } else {
            Utils.showToast(baseBean.getError());
        }
    }
}
