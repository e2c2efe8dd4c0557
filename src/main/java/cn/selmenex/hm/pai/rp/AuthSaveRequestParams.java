/*
 * Parameter bean for saving a user's authentication details. authtype takes one of the AuthType
 * codes: camera "1", video "2" or movie "3".
 */
package cn.selmenex.hm.pai.rp;

public class AuthSaveRequestParams extends RequestParams {
    public String token;
    public String name;
    public String sex;
    public String tel;
    // 认证资料级别
    public String authtype;
    public String district_name;
    //摄影师自拍地址
    public String selfsign;
    // 视频
    public String videourl;

    public static class AuthType {
        public static String CAMERA = "1";
        public static String VIDEO = "2";
        public static String MOVIE = "3";
    }
}
