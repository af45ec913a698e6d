package com.alipay.sdk.app;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the payment SDK's PayTask (billing). No payment is ever made: it answers "not paid"
 * (resultStatus 6001, empty result) unless a test has called setPaidForTest(true); then it answers
 * 9000 with a result naming the order (out_trade_no from orderInfo) as TRADE_SUCCESS.
 */
public class PayTask {
    private static volatile boolean paidForTest;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public PayTask(Activity activity) {
    }

    /** orderInfo is "out_trade_no=<orderId>&total_amount=<yuan>&subject=<text>". */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = new HashMap<>();
        if (!paidForTest) {
            answer.put("resultStatus", "6001");
            answer.put("result", "");
            return answer;
        }
        JSONObject result = new JSONObject();
        for (String pair : orderInfo.split("&")) {
            if (pair.startsWith("out_trade_no=")) {
                result.put("out_trade_no", pair.substring("out_trade_no=".length()));
            }
        }
        result.put("trade_status", "TRADE_SUCCESS");
        answer.put("resultStatus", "9000");
        answer.put("result", result.toJSONString());
        return answer;
    }
}
