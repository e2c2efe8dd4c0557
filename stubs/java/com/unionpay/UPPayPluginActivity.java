/*
 * Stand-in for the UnionPay payment plug-in (a billing service): the plug-in's screen, started by
 * UPPayAssistEx.startPay for a result. Nobody pays on it: it closes at once with the extra
 * "pay_result" = "cancel", or "fail" when no trade number came; "success" only after a test's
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
        String payResult;
        if (TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TN))) {
            payResult = "fail";
        } else if (UPPayAssistEx.isPaidForTest()) {
            payResult = "success";
        } else {
            payResult = "cancel";
        }
        Intent data = new Intent();
        data.putExtra("pay_result", payResult);
        setResult(RESULT_OK, data);
        finish();
    }
}
