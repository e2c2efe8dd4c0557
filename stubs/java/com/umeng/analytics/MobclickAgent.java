/*
 * Stand-in for the Umeng analytics SDK: usage statistics. Nothing is recorded or sent.
 */
package com.umeng.analytics;

import android.content.Context;

/**
 * Only onPause here; the SDK's class also has onResume, which pairs with it.
 */
public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onPause(Context context) {
    }
}
