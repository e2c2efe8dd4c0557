/*
 * Stand-in for the UnionPay payment plug-in (a billing service). startPay opens the plug-in's
 * screen (com.unionpay.UPPayPluginActivity, to be declared in the manifest) for a result, with the
 * trade number; that screen closes at once with the extra "pay_result" = "fail" (nobody paid),
 * delivered to the calling activity's onActivityResult under REQUEST_CODE. Only a test may make it
 * answer "success" (setPaidForTest).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

    public static final int REQUEST_CODE = 10;

    private static volatile boolean paidForTest;

    private UPPayAssistEx() {
    }

    /**
     * Starts the plug-in for the trade number tn; serverMode is "00" for the live service, "01"
     * for the test service (the same to the stand-in).
     */
    public static void startPay(Activity activity, String tn, String serverMode) {
        // Returns nothing and needs no installed plug-in here; the SDK's startPay also takes spId
        // and sysProvider and returns an int that reports a missing plug-in.
        Intent intent = new Intent(activity, UPPayPluginActivity.class);
        intent.putExtra(UPPayPluginActivity.EXTRA_TN, tn);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * For tests only: true makes every later payment answer "success", false (the default)
     * unpaid. No app code calls this.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    static boolean isPaidForTest() {
        return paidForTest;
    }
}
