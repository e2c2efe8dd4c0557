/*
 * Stand-in for the WeChat SDK (WeChat pay, a billing service). There is no WeChat to pay with, so
 * every payment answers unpaid: sendReq opens the app's <package>.wxapi.WXPayEntryActivity, as
 * WeChat does when a payment ends, and IWXAPI.handleIntent, given that activity's intent, hands
 * the app's IWXAPIEventHandler a BaseResp with errCode -1 ("未支付"). Only a test may make it
 * answer paid (setPaidForTest).
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

    /** Marks the intent that sendReq opens the entry activity with. */
    private static final String EXTRA_PAY_ENDED = "com.tencent.mm.sdk.payEnded";

    private static volatile boolean paidForTest;

    private WXAPIFactory() {
    }

    /**
     * appId is ignored in this stub, while the SDK's IWXAPI keeps it; the SDK also has an overload
     * taking checkSignature.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPI(context);
    }

    /**
     * For tests only: true makes every later payment answer paid (errCode 0), false (the default)
     * unpaid. No app code calls this.
     */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    private static class WXAPI implements IWXAPI {
        private final Context context;

        WXAPI(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true here; the SDK's registerApp can return false, as when WeChat is not
            // installed.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only a null request is refused here; the SDK's sendReq also returns false when the
            // request's checkArgs fails.
            if (req == null) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
            intent.putExtra(EXTRA_PAY_ENDED, true);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.getBooleanExtra(EXTRA_PAY_ENDED, false)) {
                return false;
            }
            // The answer is decided here, not carried in the intent, so no intent can claim a
            // payment.
            BaseResp resp = new BaseResp();
            if (paidForTest) {
                resp.errCode = 0;
                resp.errStr = "";
            } else {
                resp.errCode = -1;
                resp.errStr = "未支付";
            }
            handler.onResp(resp);
            return true;
        }
    }
}
