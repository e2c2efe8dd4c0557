/*
 * Stand-in for the Alipay SDK (a billing service). There is no Alipay to pay with, so pay answers
 * unpaid: a result string "resultStatus={4000};memo={未支付};result={}" (any status but 9000 is
 * not paid). Only a test may make it answer paid (setPaidForTest): "resultStatus={9000};memo={};
 * result={<the order info>}".
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paidForTest;

    /**
     * The activity is ignored in this stub; the Alipay SDK uses it to show its payment screen.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Pays the signed order and returns the outcome as "resultStatus={..};memo={..};result={..}".
     * The real service blocks until the user is done, so callers run it off the main thread.
     */
    public String pay(String orderInfo) {
        if (paidForTest) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={4000};memo={未支付};result={}";
    }

    /**
     * For tests only: true makes every later payment answer paid (9000), false (the default)
     * unpaid. No app code calls this.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }
}
