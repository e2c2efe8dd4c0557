/*
 * Stand-in for the ShareSDK share and third-party sign-in SDK: the WeChat sign-in platform.
 */
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }
}
