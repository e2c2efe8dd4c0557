/*
 * Stand-in for the ShareSDK share and third-party sign-in SDK: receives the outcome of a
 * platform action (action 8 is Platform.ACTION_USER_INFOR, fetching the signed-in user's profile).
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
