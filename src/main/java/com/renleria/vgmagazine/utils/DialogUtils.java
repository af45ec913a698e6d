/*
 * Builds and shows the app's dialogs: a progress spinner, a login prompt, a confirmation box, the
 * privacy notice, the subscription product list and the exchange confirmation. Only the progress
 * and login dialogs are held in static fields, so each new one closes its predecessor and
 * dismissDialog can close the spinner from any caller. The other dialogs live only in their own
 * listeners. The subscription list chains into either a SubscribeDialog or the login prompt,
 * depending on whether BaseApplication holds a user.
 */
package com.renleria.vgmagazine.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.activity.user.LoginActivity;
import com.renleria.vgmagazine.adapter.SubscribeItemAdapter;
import com.renleria.vgmagazine.base.BaseApplication;
import com.renleria.vgmagazine.bean.exchange.ExchangeBean;
import com.renleria.vgmagazine.bean.subscribe.SubscribeProductBean;
import com.renleria.vgmagazine.bean.subscribe.SubscribeProductItemBean;
import com.renleria.vgmagazine.interf.BuyCallBack;
import com.renleria.vgmagazine.widget.JListView;
import com.renleria.vgmagazine.widget.dialog.SubscribeDialog;

import java.text.DecimalFormat;
import java.util.List;

public class DialogUtils {

    /**
     * Spinner created by showProgressDialog; it is null when none is tracked, and showLoginDialog
     * and dismissDialog both clear it.
     */
    private static MaterialDialog dialog;
    /**
     * Current login prompt, dismissed and replaced on each showLoginDialog call.
     */
    private static Dialog login_dialog;

    public final static void showProgressDialog(Context context, String title,
                                                String content) {
        // Closing any earlier spinner first keeps at most one tracked, so a second call never
        // leaves an orphan that dismissDialog cannot reach.
        dismissDialog();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);

        if (!StringUtils.isEmpty(title)) {
            builder.title(title);
        }

        // A null or empty content falls back to the default loading text.
        builder.content(StringUtils.isEmpty(content) ? "加载中..."
                : content);

        // Passing true requests an indeterminate spinner.
        builder.progress(true, 0);
        builder.cancelable(true);
        builder.backgroundColor(context.getResources().getColor(R.color.setting_btn_gray));
        builder.widgetColor(context.getResources().getColor(R.color.orange));
        dialog = builder.build();
        // Back can cancel the spinner but a tap outside cannot, so it stays up until the caller
        // dismisses it or the user presses Back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    public final static void dismissDialog() {
        // Does nothing when no spinner is tracked, and nulling the field makes repeated calls
        // harmless.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public static void showLoginDialog(final Activity act, String hint) {
        Logs.loge("showLoginDialog", "1-" + (act == null) + " 2-" + (act == null ? "" : act.isFinishing()));
        // Returns early for a null or finishing Activity, because showing a dialog on a finishing
        // Activity would fail.
        if (act == null || act.isFinishing()) {
            return;
        }

        // The spinner and any older prompt are closed first, so this prompt becomes the only
        // dialog the class tracks.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (login_dialog != null) {
            login_dialog.dismiss();
            login_dialog = null;
        }
        login_dialog = new Dialog(act, R.style.MyDialogStyle);

        LayoutInflater inflate = act.getLayoutInflater();
        View layoutView = inflate.inflate(R.layout.dialog_common, null);
        TextView tv_dialogtitle = (TextView) layoutView.findViewById(R.id.tv_dialogtitle);
        tv_dialogtitle.setVisibility(View.GONE);
        TextView tv_dialogcontent = (TextView) layoutView.findViewById(R.id.tv_dialogcontent);
        // The message wraps hint between a fixed prefix and suffix; showSubscribeDialog, for
        // instance, passes "订阅".
        tv_dialogcontent.setText(new StringBuffer().append("登录后才能").append(hint).append("哦!").toString());
        Button btn_dialogcancel = (Button) layoutView.findViewById(R.id.btn_dialogcancel);
        btn_dialogcancel.setText("取消");
        Button btn_dialogsure = (Button) layoutView.findViewById(R.id.btn_dialogsure);
        btn_dialogsure.setText("立即登录");
        btn_dialogsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is opened before the prompt closes. Both buttons close the prompt, but
                // login_dialog keeps its reference until the next call replaces it.
                Utils.start(act, LoginActivity.class);
                login_dialog.dismiss();
            }
        });
        btn_dialogcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login_dialog.dismiss();
            }
        });

        login_dialog.setContentView(layoutView);
        login_dialog.setCancelable(true);
        login_dialog.setCanceledOnTouchOutside(true);
        login_dialog.show();
    }

    public static ProgressDialog getWaitDialog(Context context, String msg) {
        // Returns the dialog unshown, so the caller must call show and later dismiss it.
        ProgressDialog mLoadingDialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(msg)) {
            mLoadingDialog.setMessage(msg);
        }
        return mLoadingDialog;
    }

    public static void showConfirmDialog(Context context, String msg, MaterialDialog.SingleButtonCallback onPositiveCallback) {
        // This local dialog shadows the static field, so dismissDialog never closes a confirmation
        // box. Cancel only dismisses, and what Confirm does is left to onPositiveCallback.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .backgroundColor(context.getResources().getColor(R.color.setting_btn_gray))
                .titleColor(context.getResources().getColor(R.color.tv_black))
                .contentColor(context.getResources().getColor(R.color.tv_black))
                .positiveColor(context.getResources().getColor(R.color.tv_black))
                .negativeColor(context.getResources().getColor(R.color.tv_black))
                .title("提示")
                .content(msg)
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(onPositiveCallback)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showPrivacyDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.MyDialogStyle);
        dialog.setContentView(R.layout.dialog_privacy);

        // The confirm button, Back and a tap outside all close the notice, and confirm does
        // nothing more.
        Button btn_privacy_confirm = (Button) dialog.findViewById(R.id.btn_privacy_confirm);
        btn_privacy_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setWindowAnimations(R.style.DialogCenterAnimStyle);
        dialog.show();
    }

    public static void showSubscribeDialog(final Activity activity, final SubscribeProductBean subscriptionBean, final BuyCallBack buyCallBack) {

        final Dialog dialog = new Dialog(activity, R.style.MyDialogStyle);

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_subscription, null);

        ImageView iv_subscription_title = (ImageView) view.findViewById(R.id.iv_subscription_title);
        // The header image follows the first item's type: 11 gives ic_title_ugp_logo, while any
        // other type, or a null or empty item list, gives ic_title_ucg_logo.
        if (subscriptionBean.getItems() != null && subscriptionBean.getItems().size() > 0
                && subscriptionBean.getItems().get(0).getType() == 11) {
            iv_subscription_title.setImageResource(R.mipmap.ic_title_ugp_logo);
        } else {
            iv_subscription_title.setImageResource(R.mipmap.ic_title_ucg_logo);
        }

        TextView tv_subscription_description = (TextView) view.findViewById(R.id.tv_subscription_description);
        tv_subscription_description.setText(subscriptionBean.getDescription());

        JListView lv = (JListView) view.findViewById(R.id.jv_subscription);
        // The click listener reads the tapped item from this same list by position.
        final List<SubscribeProductItemBean> list = subscriptionBean.getItems();
        lv.setAdapter(new SubscribeItemAdapter(activity, list));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubscribeProductItemBean item = list.get(position);
                // When a user is stored (getUser_2 non-null), a full-screen purchase dialog opens
                // for the tapped item and receives buyCallBack. Otherwise the login prompt appears
                // with the subscribe hint.
                if (BaseApplication.getInstance().getUser_2() != null) {
                    SubscribeDialog subscriptionDialog = new SubscribeDialog(activity, subscriptionBean.getTitle(), item, buyCallBack);
                    subscriptionDialog.setCanceledOnTouchOutside(true);
                    subscriptionDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    subscriptionDialog.show();
                } else {
                    showLoginDialog(activity, "订阅");
                }
                // The list dialog closes on every tap, whichever branch ran.
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public static void showExchangeDialog(final Activity activity, final ExchangeBean exchangeBean, final View.OnClickListener onConfirmClick) {
        final Dialog dialog = new Dialog(activity, R.style.MyDialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_exchange, null);
        ImageView iv_exchange_cover = (ImageView) view.findViewById(R.id.iv_exchange_cover);
        TextView tv_exchange_title = (TextView) view.findViewById(R.id.tv_exchange_title);
        TextView tv_exchange_desc_top = (TextView) view.findViewById(R.id.tv_exchange_desc_top);
        TextView tv_exchange_desc_bottom = (TextView) view.findViewById(R.id.tv_exchange_desc_bottom);
        TextView tv_exchange_cancel = (TextView) view.findViewById(R.id.tv_exchange_cancel);
        TextView tv_exchange_confirm = (TextView) view.findViewById(R.id.tv_exchange_confirm);
        // Type 1 describes a book and type 2 a product. Any other type keeps the layout's default
        // image and texts, but both buttons still work.
        if (exchangeBean.getExchange_type() == 1) {
            ImageLoaderManager.loadImage(activity, exchangeBean.getExchange_book().getThumbnail(), iv_exchange_cover, ImageLoaderManager.BITMAP_TYPE_MAGAZINE_PIC);
            tv_exchange_title.setText(exchangeBean.getExchange_book().getName());
            tv_exchange_desc_top.setText("上架时间 " + exchangeBean.getExchange_book().getPublishDate());
            tv_exchange_desc_bottom.setVisibility(View.VISIBLE);
            // The file size is divided by 1024 and shown with two decimals, so 2560 becomes
            // "2.50M".
            tv_exchange_desc_bottom.setText("大小 " + new DecimalFormat("0.00").format(exchangeBean.getExchange_book().getFileSize() / 1024F) + "M");
        } else if (exchangeBean.getExchange_type() == 2) {
            ImageLoaderManager.loadImage(activity, exchangeBean.getExchange_product().getCover(), iv_exchange_cover, ImageLoaderManager.BITMAP_TYPE_PRODUCT);
            tv_exchange_title.setText(exchangeBean.getExchange_product().getTitle());
            tv_exchange_desc_top.setText("有效期至 " + exchangeBean.getExchange_product().getExpiration_date());
            // Products show only the expiry line.
            tv_exchange_desc_bottom.setVisibility(View.GONE);
        }
        tv_exchange_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tv_exchange_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is already dismissed when onConfirmClick runs, and the callback
                // receives the confirm view.
                dialog.dismiss();
                onConfirmClick.onClick(view);
            }
        });
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
