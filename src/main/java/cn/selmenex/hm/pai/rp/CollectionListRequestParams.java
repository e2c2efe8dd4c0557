/*
 * Parameter bean for the collection-style lists. keytype takes a KeyType code: 1 follows, 2 saved
 * services, 3 saved works, 4 blacklist, 5 fans.
 */
package cn.selmenex.hm.pai.rp;

public class CollectionListRequestParams extends RequestParams {
    public String token;
    // 类型1-关注   2-服务收藏  3-作品收藏 4-黑名单  5-粉丝
    public String keytype;
    public String keyid;
    public String position;
    public String page;

    public static class KeyType {
        public static String ATTENTATION_LIST = "1";
        public static String SERVICE_COLLECTION_LIST = "2";
        public static String ROUND_COLLECTION_LIST = "3";
        public static String BLACT_LIST = "4";
        public static String FANS_LIST = "5";
    }
}
