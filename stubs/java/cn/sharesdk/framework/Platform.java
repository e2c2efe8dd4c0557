/*
 * Stand-in for the ShareSDK share and third-party sign-in SDK: a sign-in platform (QQ, WeChat,
 * Sina Weibo). There is no account to sign in with, so showUser reports an error to the listener,
 * unless a test has handed this platform a profile (ShareSDK.setUserForTest): then showUser
 * reports that profile through onComplete with action ACTION_USER_INFOR (8), and getDb() holds
 * its user id. The answer arrives asynchronously, on the main looper.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** true turns single sign-on through the platform's own app off; no app is used here anyway. */
    public void SSOSetting(boolean disabled) {
    }

    /** Signs in and fetches the profile of account (null: the account that signs in). */
    public void showUser(String account) {
        // account is ignored in this stub, so the profile reported is always the test user's;
        // ShareSDK fetches the named account's profile.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                ShareSDK.TestUser user = ShareSDK.testUser(name);
                if (user == null) {
                    listener.onError(Platform.this, ACTION_USER_INFOR,
                            new Throwable(name + ": no account to sign in with"));
                    return;
                }
                db.setUserId(user.userId);
                listener.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>(user.profile));
            }
        });
    }
}
