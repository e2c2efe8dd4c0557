/*
 * Stand-in for the ShareSDK share and third-party sign-in SDK: what a platform keeps about the
 * account signed in on it.
 */
package cn.sharesdk.framework;

public class PlatformDb {

    private String userId;

    PlatformDb() {
    }

    /** The signed-in account's id on the platform; null while nobody has signed in. */
    public String getUserId() {
        return userId;
    }

    void setUserId(String userId) {
        this.userId = userId;
    }
}
