/*
 * Stand-in for the UnionPay payment plug-in (a billing service): the plug-in's screen, started by
 * UPPayAssistEx.startPay for a result. Nobody pays on it: it closes at once with the extra
 * "pay_result" = "fail"; "success" only for a trade number after a test's
 * UPPayAssistEx.setPaidForTest(true).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class UPPayPluginActivity extends Activity {

    static final String EXTRA_TN = "tn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TN)) && UPPayAssistEx.isPaidForTest();
        Intent data = new Intent();
        // Only "success" or "fail" here; the real plug-in also answers "cancel" when the user
        // backs out.
        data.putExtra("pay_result", paid ? "success" : "fail");
        setResult(RESULT_OK, data);
        finish();
    }
}
