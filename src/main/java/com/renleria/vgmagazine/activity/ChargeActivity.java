/*
 * Lets a logged-in user buy coins and then shows the new balance. onCreate loads the product list,
 * and a tap on an item posts an order. The order's info goes to the payment SDK on a worker
 * thread, and a successful answer goes to the server for verification. After that the user info is
 * fetched again to update the stored user and the balance. Each step reports back through
 * MyHandler under its own what code, and each result method starts the next request. orderId
 * carries the order from the order step to verification, and the recharge dialog stays up from
 * createOrder until a failure or the verification result.
 */
package com.renleria.vgmagazine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.adapter.ProductListAdapter;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.ProductListBean;
import com.renleria.vgmagazine.bean.ProductListItemBean;
import com.renleria.vgmagazine.bean.UserBean;
import com.renleria.vgmagazine.bean.VerifyAliPayBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.AESOperator;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.Utils;
import com.renleria.vgmagazine.widget.dialog.RechargeDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Coin top-up: lists the store's products; choosing one creates an order, pays it through the payment
 * SDK, has the server verify the payment and then shows the refreshed balance.
 */
public class ChargeActivity extends BaseActivity {

    /**
     * Receives every network and payment result. It is created in onCreate before any request is
     * posted.
     */
    MyHandler handler;
    TextView tv_charge_balance;
    ListView lv_charge;
    List<ProductListItemBean> productList = new ArrayList<>();
    ProductListAdapter adapter;
    RechargeDialog rechargeDialog;
    /**
     * Set by setOrderResult and read by setPayResult when it asks for verification. A later order
     * overwrites it.
     */
    String orderId;

    /** what 1 products, 2 order, 3 payment SDK answer, 4 verification, 5 user info. */
    private static class MyHandler extends Handler {
        /**
         * Weak, so a message still queued does not keep a closed activity alive. handleMessage
         * drops messages once the activity is gone.
         */
        WeakReference<ChargeActivity> weakReference;

        MyHandler(ChargeActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChargeActivity theActivity = weakReference.get();
            if (theActivity == null) {
                return;
            }
            // Code 3 comes from the payment thread rather than from a network request, so it
            // leaves the progress dialog alone.
            if (msg.what != 3) {
                DialogUtils.dismissDialog();
            }
            switch (msg.what) {
                // On a connection failure the recharge dialog is closed too, so the user is not
                // left waiting on a flow that has stopped.
                case 0:
                    theActivity.dismissRechargeDialog();
                    Utils.showToast("服务器连接失败");
                    break;
                case 1:
                    theActivity.setProductResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                    break;
                case 2:
                    theActivity.setOrderResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                    break;
                case 3:
                    // Unchecked cast: obj is the map that payV2 returned, posted from the thread
                    // in setOrderResult.
                    theActivity.setPayResult((Map<String, String>) msg.obj);
                    break;
                case 4:
                    theActivity.setVerifyResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                    break;
                case 5:
                    theActivity.setUserInfoResult(JSON.parseObject(msg.obj.toString(), BaseBean.class));
                    break;
                // Token errors end the recharge flow and are handled by the base class.
                case 1000101:
                case 1000102:
                case 1000103:
                    theActivity.dismissRechargeDialog();
                    theActivity.tokenErrorAction(theActivity, msg.what);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_charge);
        handler = new MyHandler(this);
        initTitle(R.drawable.title_back_selector, "充值", false);
        tv_charge_balance = findViewById(R.id.tv_charge_balance);
        lv_charge = findViewById(R.id.lv_charge);
        adapter = new ProductListAdapter(this, productList);
        lv_charge.setAdapter(adapter);
        lv_charge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes productList, which is the same list object the adapter shows.
                createOrder(productList.get(position));
            }
        });
        showBalance();
        // The handler closes this dialog when code 1 or 0 arrives. The product list needs no user,
        // so the request has no parameters.
        DialogUtils.showProgressDialog(this, "", "");
        NetDaoOkHttp.post(API.STORE_PRODUCT, new TreeMap<String, String>(), handler, 1, false, false);
    }

    private void showBalance() {
        if (getUserBean() != null) {
            // Does nothing when no one is logged in, so the balance text keeps its layout value.
            tv_charge_balance.setText(getString(R.string.charge_balance, getUserBean().getGold() / 100));
        }
    }

    private String encryptedUserId() {
        // Needs a logged-in user. createOrder checks for one before the flow starts, and every
        // later step runs only after that check.
        return AESOperator.getInstance().encrypt(String.valueOf(getUserBean().getId()));
    }

    private void setProductResult(BaseBean bean) {
        if (bean.getStatus() == 0) {
            ProductListBean productListBean = JSON.parseObject(bean.getData().toString(), ProductListBean.class);
            // The list is refilled in place rather than replaced, because the adapter holds this
            // same object.
            productList.clear();
            productList.addAll(productListBean.getProduct());
            adapter.notifyDataSetChanged();
        } else {
            Utils.showToast(bean.getError());
        }
    }

    /** The recharge dialog stays up from the order until the payment is settled; back closes it. */
    private void createOrder(ProductListItemBean product) {
        // Without a user, only the login dialog is shown and nothing is posted.
        if (getUserBean() == null) {
            DialogUtils.showLoginDialog(this, "充值");
            return;
        }
        rechargeDialog = new RechargeDialog(this);
        rechargeDialog.show();
        Map<String, String> map = new TreeMap<>();
        map.put("userId", encryptedUserId());
        map.put("productId", String.valueOf(product.getId()));
        NetDaoOkHttp.post(API.CREATE_ORDER, map, handler, 2, true, false);
    }

    private void dismissRechargeDialog() {
        if (rechargeDialog != null) {
            rechargeDialog.dismiss();
            rechargeDialog = null;
        }
    }

    /** The payment SDK blocks until the payment ends, so it runs on its own thread. */
    private void setOrderResult(BaseBean bean) {
        // A refused order closes the recharge dialog and ends the flow with the server's error.
        if (bean.getStatus() != 0) {
            dismissRechargeDialog();
            Utils.showToast(bean.getError());
            return;
        }
        JSONObject order = JSON.parseObject(bean.getData().toString());
        orderId = order.getString("orderId");
        final String orderInfo = order.getString("orderInfo");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user finishes or leaves the payment; true asks the SDK to
                // show its own loading view.
                Map<String, String> result = new PayTask(ChargeActivity.this).payV2(orderInfo, true);
                // Sends the SDK's result map back to the main thread as code 3.
                handler.obtainMessage(3, result).sendToTarget();
            }
        }).start();
    }

    /** Only "9000" is a payment; the server then verifies it before crediting the coins. */
    private void setPayResult(Map<String, String> result) {
        // Any other status, including a cancelled payment, ends the flow without asking the server
        // to verify.
        if (!"9000".equals(result.get("resultStatus"))) {
            dismissRechargeDialog();
            Utils.showToast("支付未完成，未充值");
            return;
        }
        Map<String, String> map = new TreeMap<>();
        map.put("userId", encryptedUserId());
        map.put("orderId", orderId);
        // The SDK's raw result string is passed on unchanged for the server to check.
        map.put("payResult", result.get("result"));
        NetDaoOkHttp.post(API.VERIFY_ALIPAYINFO, map, handler, 4, true, false);
    }

    private void setVerifyResult(BaseBean bean) {
        // The dialog is closed whatever the outcome, since verification is the last step that
        // needs it.
        dismissRechargeDialog();
        if (bean.getStatus() == 0) {
            // On success the server's message is shown, and the user info is reloaded because the
            // gold has changed.
            Utils.showToast(JSON.parseObject(bean.getData().toString(), VerifyAliPayBean.class).getMessage());
            Map<String, String> map = new TreeMap<>();
            map.put("userId", encryptedUserId());
            NetDaoOkHttp.post(API.USER_INFO, map, handler, 5, true, false);
        } else {
            Utils.showToast(bean.getError());
        }
    }

    private void setUserInfoResult(BaseBean bean) {
        if (bean.getStatus() == 0) {
            UserBean userBean = JSON.parseObject(bean.getData().toString(), UserBean.class);
            // The fresh user is both saved and set on the activity before the balance is redrawn
            // from it.
            Utils.saveProduct(userBean.getUser());
            setUserBean(userBean.getUser());
            showBalance();
        } else {
            Utils.showToast(bean.getError());
        }
    }

    @Override
    public void onClick(View v) {
    }
}
