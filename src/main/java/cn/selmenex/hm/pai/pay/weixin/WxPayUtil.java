/*
 * Starts a WeChat payment. Each call creates a fresh IWXAPI for the context, registers the
 * request's appId, and then sends the prepared PayReq, with registration always coming before the
 * send.
 */
package cn.selmenex.hm.pai.pay.weixin;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WxPayUtil {

    /**
     * 发起微信支付请求
     * @param context  用户UI控制
     * @param req  微信支付请求对象
     */
    public static void onPay(Context context, PayReq req){
        IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
        // 将该app注册到微信
        msgApi.registerApp(req.appId);
        msgApi.sendReq(req);
    }
}
