/*
 * Parameter bean for an auth list request: the login token and the page to fetch.
 */
package cn.selmenex.hm.pai.rp;

public class AuthListRequestParams extends RequestParams {
    public String token;
    public String page;
}
