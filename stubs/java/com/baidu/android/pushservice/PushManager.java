/*
 * Stand-in for the Baidu push SDK (a push server). startWork binds without a server: the stand-in
 * makes a user id and a channel id (the same ones for the whole process) and tells the app's
 * PushMessageReceiver through onBind, by a broadcast to this app's package (see
 * PushMessageReceiver for the actions its manifest entry must list). No message arrives unless a
 * test or run hands one in (handInMessage, handInNotificationClick).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.Random;
import java.util.UUID;

public class PushManager {

    private static String userId;
    private static String channelId;

    private PushManager() {
    }

    /** loginType 0: apiKey is the app's API key (manifest meta-data "api_key"). */
    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        // The API key is the only id of the app that the stand-in has.
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId());
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId());
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        send(context, intent);
    }

    /**
     * For tests and runs: delivers a pushed message to the app's receiver (onMessage). No app code
     * calls this.
     */
    public static void handInMessage(Context context, String message, String customContentString) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_MESSAGE);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        intent.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContentString);
        send(context, intent);
    }

    /**
     * For tests and runs: delivers a click on a pushed notification to the app's receiver
     * (onNotificationClicked). No app code calls this.
     */
    public static void handInNotificationClick(Context context, String title, String description,
            String customContentString) {
        Intent intent = new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK);
        intent.putExtra(PushMessageReceiver.EXTRA_TITLE, title);
        intent.putExtra(PushMessageReceiver.EXTRA_DESCRIPTION, description);
        intent.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, customContentString);
        send(context, intent);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static synchronized String userId() {
        if (userId == null) {
            userId = randomDigits();
        }
        return userId;
    }

    private static synchronized String channelId() {
        if (channelId == null) {
            channelId = randomDigits();
        }
        return channelId;
    }

    /** A 19-digit number. */
    private static String randomDigits() {
        // nextLong % 8e18 lies strictly between -8e18 and 8e18, so its absolute value plus 1e18
        // falls in [1e18, 9e18) and always has 19 digits.
        return String.valueOf(Math.abs(new Random().nextLong() % 8000000000000000000L) + 1000000000000000000L);
    }
}
