/*
 * Receives push events. A successful bind passes the channel id to LoginUtil.deviceSave, and a
 * tapped notice has its JSON custom content parsed with Gson and is turned into one explicit
 * Intent. Every branch fills the same Bundle, so fromflag reaches whichever screen is chosen.
 */
package cn.selmenex.hm.pai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.selmenex.hm.pai.activity.ChatActivity;
import cn.selmenex.hm.pai.activity.MessageActivity;
import cn.selmenex.hm.pai.activity.ShowImageDetailActivity;
import cn.selmenex.hm.pai.butil.LoginUtil;
import cn.selmenex.hm.pai.entity.BDPushMessage;
import cn.selmenex.hm.pai.entity.Blog;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;

/**
 * 百度推送接收器: binding saves this device's channel id (device_save); a tapped notice opens the
 * screen of its custom content's keyType, the notice type of the message screen (2 a comment on
 * the post keyID, 3 a letter from the user keyID, anything else the system notices), with fromflag
 * set so that the screen's back button opens the tabs.
 */
public class BDPushReceiver extends PushMessageReceiver {

    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        // Only a zero error code reaches deviceSave; any other code is ignored.
        if (errorCode == 0) {
            LoginUtil.deviceSave(context, channelId);
        }
    }

    @Override
    public void onNotificationClicked(Context context, String title, String description, String customContentString) {
        BDPushMessage.CustomContent content = customContentString == null ? null
                : new Gson().fromJson(customContentString, BDPushMessage.CustomContent.class);
        // Missing content or a missing keyType falls back to 1, which reaches the final branch. So
        // keyType 3 or 2 implies content is non-null, and content.keyID can be read below.
        // Example: {"keyType":3} without a keyID also lands on the message screen.
        int keyType = content == null || content.keyType == null ? 1 : content.keyType;
        Intent intent;
        Bundle bundle = new Bundle();
        if (keyType == 3 && content.keyID != null) {
            intent = new Intent(context, ChatActivity.class);
            bundle.putString("to_id", "" + content.keyID);
        } else if (keyType == 2 && content.keyID != null) {
            intent = new Intent(context, ShowImageDetailActivity.class);
            // as MessageActivity hands a commented post over: the id, and the sex the screen reads
            Blog blog = new Blog();
            blog.id = content.keyID;
            blog.setSex("男");
            bundle.putSerializable("data", blog);
        } else {
            intent = new Intent(context, MessageActivity.class);
            bundle.putInt("currentFragment", 1);
        }
        bundle.putInt("fromflag", 1);
        intent.putExtras(bundle);
        // A receiver's context is not an activity, so Android requires FLAG_ACTIVITY_NEW_TASK to
        // start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
