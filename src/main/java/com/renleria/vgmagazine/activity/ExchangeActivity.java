/*
 * Redeems an exchange code in two steps. onClick checks that a code was typed and a user is logged
 * in, then queries the code (what 1). setQueryResult shows what the code gives in a dialog, and
 * its confirm button redeems the code (what 2). setExchangeResult clears the field after a
 * success. Both requests go through post, which reads the field again each time it is called.
 */
package com.renleria.vgmagazine.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.renleria.vgmagazine.R;
import com.renleria.vgmagazine.base.BaseActivity;
import com.renleria.vgmagazine.base.BaseBean;
import com.renleria.vgmagazine.bean.exchange.ExchangeBean;
import com.renleria.vgmagazine.http.API;
import com.renleria.vgmagazine.http.NetDaoOkHttp;
import com.renleria.vgmagazine.utils.DialogUtils;
import com.renleria.vgmagazine.utils.StringUtils;
import com.renleria.vgmagazine.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;

/**
 * 兑换: the user enters an exchange code; what it gives (a magazine or a subscription) is shown
 * for confirmation, then the code is redeemed. Handler codes: 1 query, 2 redeem, 0 failure,
 * 1000101-1000103 token errors.
 */
public class ExchangeActivity extends BaseActivity {
    private EditText et_exchange_code;
    private MyHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_exchange);
        handler = new MyHandler(this);
        initTitle(R.drawable.title_back_selector, "兑换", false);
        et_exchange_code = (EditText) findViewById(R.id.et_exchange_code);
        findViewById(R.id.btn_exchange).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_exchange) {
            // The empty-code check runs first, so a logged-out user with no code sees the input
            // hint rather than the login dialog.
            if (StringUtils.isEmpty(getCode())) {
                Utils.showToast("请输入兑换码");
            } else if (getUserBean() == null) {
                DialogUtils.showLoginDialog(this, "进行兑换");
            } else {
                post(API.EXCHANGE_QUERY, 1);
            }
        }
    }

    private String getCode() {
        return et_exchange_code.getText().toString().trim();
    }

    /**
     * Shows a progress dialog that the handler closes on whatever message comes back. The user id
     * is sent as a plain number.
     */
    private void post(String path, int what) {
        DialogUtils.showProgressDialog(this, "", "");
        Map<String, String> params = new TreeMap<>();
        params.put("user_id", String.valueOf(getUserBean().getId()));
        params.put("exchange_code", getCode());
        NetDaoOkHttp.post(path, params, handler, what, true, false);
    }

    private void setQueryResult(String json) {
        BaseBean baseBean = JSON.parseObject(json, BaseBean.class);
        // Success here is code 200, not status 0, and the error text is shown otherwise.
        if (baseBean.getCode() == 200) {
            ExchangeBean exchangeBean = JSON.parseObject(baseBean.getData().toString(), ExchangeBean.class);
            DialogUtils.showExchangeDialog(this, exchangeBean, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redeems with the field's text as it stands at the moment of the tap.
                    post(API.EXCHANGE_ACTION, 2);
                }
            });
        } else {
            Utils.showToast(baseBean.getError());
        }
    }

    private void setExchangeResult(String json) {
        BaseBean baseBean = JSON.parseObject(json, BaseBean.class);
        if (baseBean.getCode() == 200) {
            Utils.showToast(JSON.parseObject(baseBean.getData().toString()).getString("message"));
            // Cleared after a success, so another tap has no code to send again.
            et_exchange_code.setText("");
        } else {
            Utils.showToast(baseBean.getError());
        }
    }

    private static class MyHandler extends Handler {
        private final WeakReference<ExchangeActivity> weakReference;

        MyHandler(ExchangeActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ExchangeActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }
            // Every message, including failures and token errors, closes the progress dialog
            // first.
            DialogUtils.dismissDialog();
            switch (msg.what) {
                case 0:
                    Utils.showToast("服务器连接失败");
                    break;
                case 1:
                    activity.setQueryResult(msg.obj.toString());
                    break;
                case 2:
                    activity.setExchangeResult(msg.obj.toString());
                    break;
                case 1000101:
                case 1000102:
                case 1000103:
                    activity.tokenErrorAction(activity, msg.what);
                    break;
            }
        }
    }
}
