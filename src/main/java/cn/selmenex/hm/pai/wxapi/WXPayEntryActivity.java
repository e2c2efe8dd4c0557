/*
 * Handles WeChat payment callbacks: onCreate shows the result layout and passes the launching
 * intent to the WeChat API, which calls back onReq or onResp. onResp logs the error code and text,
 * and shows a success dialog when the code is zero.
 */
package cn.selmenex.hm.pai.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import cn.selmenex.hm.pai.R;
import cn.selmenex.hm.pai.util.DialogUtil;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

    private Context context;

    private static final String tag = WXPayEntryActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept in a field so that onResp, which runs as a callback, can hand this activity to the
        // dialog helper.
        context =this;
        setContentView(R.layout.pay_result);
        // WeChat opens this screen when a payment ends; its result reaches onResp through the API.
        IWXAPI api = WXAPIFactory.createWXAPI(this, null);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("tag","发送请求");
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(tag, "onPayFinish, errCode = " + resp.errCode);
        Log.d(tag, "onPayFinish, errStr = " + resp.errStr);
        // Zero is the success code; other codes are only logged.
        if(resp.errCode == 0){
            DialogUtil.paySuccessDialog(context);
        }else if(resp.errCode == -1){
        }else if(resp.errCode == -2){

        }
   }
}
