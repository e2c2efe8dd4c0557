/*
 * Stand-in for the Baidu push SDK (a push server): the base class of the app's push receiver.
 * Declare the subclass in the manifest with an intent-filter for the three actions below; the
 * stand-in's PushManager broadcasts to this app's package only, and onReceive calls the matching
 * callback. Callbacks that the subclass does not override do nothing.
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** The answer to a call on PushManager (startWork: method "bind"). */
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    /** A pushed message. */
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    /** A click on a pushed notification. */
    public static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    static final String EXTRA_METHOD = "method";
    static final String EXTRA_ERROR_CODE = "error_code";
    static final String EXTRA_APP_ID = "appid";
    static final String EXTRA_USER_ID = "user_id";
    static final String EXTRA_CHANNEL_ID = "channel_id";
    static final String EXTRA_REQUEST_ID = "request_id";
    static final String EXTRA_MESSAGE = "message";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_DESCRIPTION = "description";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";

    static final String METHOD_BIND = "bind";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action)) {
            if (METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD))) {
                onBind(context, intent.getIntExtra(EXTRA_ERROR_CODE, 0), intent.getStringExtra(EXTRA_APP_ID),
                        intent.getStringExtra(EXTRA_USER_ID), intent.getStringExtra(EXTRA_CHANNEL_ID),
                        intent.getStringExtra(EXTRA_REQUEST_ID));
            }
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        }
    }

    /** startWork's answer: errorCode 0 and the ids this device is reached by (channelId). */
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId,
            String requestId) {
    }

    /**
     * Never called by this stub, whose PushManager has no stopWork; in the Baidu SDK this callback
     * answers stopWork.
     */
    public void onUnbind(Context context, int errorCode, String requestId) {
    }

    /**
     * Like onDelTags and onListTags, never called here: this stub's PushManager has no setTags,
     * delTags or listTags, which in the Baidu SDK are answered through these callbacks.
     */
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId) {
    }

    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags,
            String requestId) {
    }

    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    }

    /** A pushed message: its text and its custom content (a JSON string, may be null). */
    public void onMessage(Context context, String message, String customContentString) {
    }

    /**
     * No broadcast of this stub leads here; the Baidu SDK calls it when a pushed notification is
     * shown.
     */
    public void onNotificationArrived(Context context, String title, String description,
            String customContentString) {
    }

    /** A click on a pushed notification: its title, its text and its custom content (JSON). */
    public void onNotificationClicked(Context context, String title, String description,
            String customContentString) {
    }
}
