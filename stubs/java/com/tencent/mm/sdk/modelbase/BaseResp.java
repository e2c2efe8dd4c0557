/*
 * Stand-in for the WeChat SDK (WeChat pay, a billing service): WeChat's answer to a request, as
 * IWXAPI.handleIntent hands it to the app's IWXAPIEventHandler. errCode 0 means success.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Concrete here with only errCode and errStr; the SDK's BaseResp is abstract and also has getType.
 */
public class BaseResp {

    public int errCode;
    public String errStr;
}
