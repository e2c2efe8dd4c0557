/*
 * Parameter bean for service and work listings. keytype takes either a KeyType3 code or a
 * RoundServiceFilter code, and orderby takes an OrderBy code; all of them are strings.
 */
package cn.selmenex.hm.pai.rp;

public class PostListRequestParams extends RequestParams {
    /**
     * In the two-digit codes, the first digit separates services (1x) from works (2x). The second
     * digit picks camera 1, video 2 or movie 3.
     */
    public static class KeyType3 {
        // 全部服务
        public static String ALL_SERVICE = "1";
        // 全部作品
        public static String ALL_WORK = "2";
        // 全城相机系列
        public static String ALL_CARMEA_SERVICE = "11";
        // 全城视频系列
        public static String ALL_VIDEO_SERVICE = "12";
        // 全城电影系列
        public static String ALL_MOVIE_SERVICE = "13";
        // 全城相机系列
        public static String ALL_CARMEA_WORK = "21";
        // 全城视频系列
        public static String ALL_VIDEO_WORK = "22";
        // 全城电影系列
        public static String ALL_MOVIE_WORK = "23";
    }

    /**
     * Sort codes for orderby. DISTANCE_DOWN is "10" rather than the next number after "5".
     */
    public static class OrderBy {
        // 默认排序（随机排序）
        public static String WHATEVER = "0";
        // 综合
        public static String MULTIPLE = "1";
        // 好评
        public static String REVIEWS = "2";
        // 销量
        public static String SALE_VOLUME = "3";
        // 智能排序
        public static String ROUND_AUTO = "4";
        // 距离升序(服务)
        public static String DISTANCE_UP = "5";

        public static String DISTANCE_DOWN = "10";
    }

    /**
     * City-wide service filter values. They match the 0 to 3 list in the keytype comment, so they
     * travel in that same field.
     */
    public static class RoundServiceFilter {
        public static String ALL = "0";
        public static String SHOOT = "1";
        public static String PRINT = "2";
        public static String PHOTO = "3";
    }

    public String orderby;
    // 全城服务筛选项:0-全部,1-拍摄,2-输出,3-照片
    // 1：全部黑人专属服务 / 2:全部黑人专属作品 / 11：全城相机系列/12:全城视频系列/13:全城电影系列
    // 21：全城相机系列/22:全城视频系列/23:全城电影系列
    public String keytype;
    public String client_id;
    public String keyid;
    // 关键字
    public String keyword;
    public String token;
    public String page;
}
