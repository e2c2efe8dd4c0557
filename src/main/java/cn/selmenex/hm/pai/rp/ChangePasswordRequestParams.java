/*
 * Password change parameters. keytype picks which password to change, "1" for login and "2" for
 * payment.
 */
package cn.selmenex.hm.pai.rp;

public class ChangePasswordRequestParams extends RequestParams {
    public String token;
    public String keytype;
    public String old_password;
    public String new_password;

    public static class KeyType {
        public static String LOGIN_PASSWORD = "1";
        public static String PAY_PASSWORD = "2";
    }
}
