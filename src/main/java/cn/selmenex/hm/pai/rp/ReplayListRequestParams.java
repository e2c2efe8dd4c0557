/*
 * Reply list query. The token is taken from the current user when the object is built, so a
 * current user must exist at that point.
 */
package cn.selmenex.hm.pai.rp;

import cn.selmenex.hm.pai.HMApplication;

public class ReplayListRequestParams extends RequestParams {
    public String keyid;
    public String keytype = "2";
    public String page;
    public String token = HMApplication.getCurrentUser().getToken();
}
