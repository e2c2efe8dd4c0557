/*
 * Stand-in for the WeChat SDK (WeChat pay, a billing service): a request that the app sends to
 * WeChat through IWXAPI.sendReq.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty in this stub; the SDK's BaseReq also declares fields and abstract methods such as getType.
 */
public abstract class BaseReq {
}
