/*
 * Stand-in for the WeChat SDK (WeChat pay, a billing service): a payment request, filled from the
 * order that the app's server prepared and signed.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Only fields here; the SDK's PayReq also has extData and a checkArgs that tests them.
 */
public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
