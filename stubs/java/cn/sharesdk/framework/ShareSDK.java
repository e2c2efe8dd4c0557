/*
 * Stand-in for the ShareSDK share and third-party sign-in SDK: the entry point that hands out the
 * sign-in platforms by name (QQ.NAME, Wechat.NAME, SinaWeibo.NAME). No account can sign in unless a
 * test hands a platform a profile (setUserForTest).
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, TestUser> testUsers = new HashMap<String, TestUser>();

    private ShareSDK() {
    }

    /** Nothing to set up: there is no service to reach. */
    public static void initSDK(Context context) {
    }

    /** The platform of that name, or null for a name this SDK does not know. */
    public static Platform getPlatform(String name) {
        if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        }
        return null;
    }

    /**
     * For tests only: the next sign-ins on the platform named platformName succeed as the account
     * userId with this profile (the keys and values the platform would report, e.g. "nickname");
     * a null profile takes the account away again. No app code calls this.
     */
    public static synchronized void setUserForTest(String platformName, String userId, Map<String, Object> profile) {
        if (profile == null) {
            testUsers.remove(platformName);
        } else {
            testUsers.put(platformName, new TestUser(userId, new HashMap<String, Object>(profile)));
        }
    }

    static synchronized TestUser testUser(String platformName) {
        return testUsers.get(platformName);
    }

    static class TestUser {
        final String userId;
        final Map<String, Object> profile;

        TestUser(String userId, Map<String, Object> profile) {
            this.userId = userId;
            this.profile = profile;
        }
    }
}
