/*
 * Handler callback for the UnionPay flow. A message whose obj is a non-empty String is taken as
 * the transaction number and handed to UnionPayUtil to start the payment plugin. A null or empty
 * obj instead shows an error dialog asking the user to retry the network.
 */
package cn.selmenex.hm.pai.pay.unionpay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

public class UnionHandlerCallBack implements Handler.Callback {

    private Context context;
    public UnionHandlerCallBack(Context context){
        this.context = context;
    }

    @Override
    public boolean handleMessage(Message msg) {

        if (msg.obj == null || ((String) msg.obj).length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("错误提示");
            builder.setMessage("网络连接失败,请重试!");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            String tn = (String) msg.obj;
            // The Context given to the constructor must be an Activity, or this cast throws.
            UnionPayUtil.doStartUnionPayPlugin((Activity) context, tn);
        }

        // Returning false lets the owning Handler run its own handleMessage as well.
        return false;
    }
}
