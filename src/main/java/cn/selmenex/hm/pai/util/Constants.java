/*
 * Global settings held in public static fields that any code can reassign. They cover the server
 * root and the URLs built from it, endpoint suffixes, configuration key names, token holders, and
 * a table of trade status labels. Values are fixed when the class loads, so INIT_URL and LOGO_URL
 * keep whatever SYS_ROOT was at that moment even if SYS_ROOT changes later.
 */
package cn.selmenex.hm.pai.util;

import java.util.HashMap;
import java.util.Map;

import org.hybridsquad.android.library.CropParams;

/**
 * Suppresses unused warnings for the whole class, so unreferenced constants here raise none.
 */
@SuppressWarnings(value = "unused")
public class Constants {
    public static String CURRENT_VERSION = "1.0.0";
    /**
     * A single CropParams created at class load and shared by every reader of this field.
     */
    public static CropParams mCropParams = new CropParams();
    public static String DB_NAME = "usmakerpai";
    /**
     * Still readable, but the compiler warns wherever it is used.
     */
    @Deprecated
    public static String PREFERENCE_NAME = "hm-9pai";

    // The server root; the system property hm.sys.root points it elsewhere (e.g. a local server).
    public static String SYS_ROOT = System.getProperty("hm.sys.root", "http://203.0.113.10/");


    /**
     * Built by plain concatenation with no separator added. The default root ends in "/", which is
     * what keeps these paths well formed.
     */
    public static String INIT_URL = SYS_ROOT + "index.php/webservice/index/init";
    //系统LOGO地址
    public static String LOGO_URL = SYS_ROOT + "images/logo.png";


    /**
     * Endpoint names with no path separator. The webview and OnlinePay suffixes further down are
     * relative paths instead.
     */
    public static String CODE_GET_URL_SUFFIX = "code_get";
    public static String CODE_VERIFY_URL_SUFFIX = "code_verify";
    public static String CLIENT_LOGIN_URL_SUFFIX = "client_login";
    public static String CLIENT_ADD_URL_SUFFIX = "client_add";
    public static String CLIENT_LIST_URL_SUFFIX = "client_list";
    public static String CLIENT_GET_URL_SUFFIX = "client_get";
    public static String CLIENT_LOGINOUT_URL_SUFFIX = "client_loginout";
    public static String CLIENT_SAVE_URL_SUFFIX = "client_save";
    public static String PASSWORD_SAVE_URL_SUFFIX = "password_save";
    public static String CLIENT_VERIFY_URL_SUFFIX = "client_verify";
    public static String PASSWORD_RESET_URL_SUFFIX = "password_reset";
    public static String AUTH_SAVE_URL_SUFFIX = "auth_save";
    public static String AUTH_LIST_URL_SUFFIX = "auth_list";
    public static String BLOG_LIST_URL_SUFFIX = "blog_list";
    public static String BLOG_ADD_URL_SUFFIX = "blog_add";
    public static String BLOG_GET_URL_SUFFIX = "blog_get";
    public static String BLOG_SAVE_OPERATOR_URL_SUFFIX = "blog_saveoperate";
    public static String FOLLOW_COLLECT_LIST_URL_SUFFIX = "follow_collect_list";
    public static String FOLLOW_COLLECT_OPERATOR_URL_SUFFIX = "follow_collect_operator";
    public static String INDEX_AD_URL_SUFFIX = "indexad_list";
    public static String RECOMMEND_ARTIST_LIST_URL_SUFFIX = "recommend_artist_list";
    public static String DISTRICT_LIST_URL_SUFFIX = "district_list";
    public static String POPULAR_CITY_LIST_URL_SUFFIX = "popular_city_list";
    public static String NEARBYTYPE_LIST_URL_SUFFIX = "nearbytype_list";
    public static String ACCOUNT_GET_URL_SUFFIX = "account_get";
    public static String FEEACCOUNT_REMOVE_URL_SUFFIX = "feeaccount_remove";
    public static String STAR_SAVEOPERATE_URL_SUFFIX = "star_saveoperate";
    public static String CASH_LIST_URL_SUFFIX = "cash_list";
    public static String CASH_ADD_URL_SUFFIX = "cash_add";
    public static String PAY_LIST_URL_SUFFIX = "pay_list";
    public static String ALIPAY_SAVE_URL_SUFFIX = "alipay_save";
    public static String BANK_SAVE_URL_SUFFIX = "bank_save";
    public static String BANK_LIST_URL_SUFFIX = "bank_list";
    public static String TRADE_LIST_URL_SUFFIX = "trade_list";
    public static String FILE_UPLOAD_URL_SUFFIX = "file_upload";
    public static String MSG_LIST_URL_SUFFIX = "msg_list";
    public static String MSG_ADD_URL_SUFFIX = "msg_add";
    /**
     * Constant names and values differ here: the REPLAY_* constants hold reply_ values. Likewise,
     * NOTICE_OPERATE holds notice_saveoperate, so search by value when matching a route.
     */
    public static String REPLAY_LIST_URL_SUFFIX = "reply_list";
    public static String REPLAY_ADD_URL_SUFFIX = "reply_add";
    public static String BILL_SAVE_URL_SUFFIX = "bill_save";
    public static String BILL_LIST_URL_SUFFIX = "bill_list";
    public static String BILL_GET_URL_SUFFIX = "bill_get";
    public static String ARTIST_BILL_LIST_URL_SUFFIX = "artist_bill_list";
    public static String BILL_SAVEOPERATE_URL_SUFFIX = "bill_saveoperate";
    public static String REFUND_PROGRESS_LIST_URL_SUFFIX = "refund_progress_list";
    public static String ADVICE_ADD_URL_SUFFIX = "advice_add";

    /**
     * These suffixes carry a webview/parm/ path rather than a bare endpoint name.
     */
    public static String REGISTER_PROTOCAL_URL_SUFFIX = "webview/parm/protocal";
    public static String ABOUTUS_URL_SUFFIX = "webview/parm/aboutus";
    //广播详情
    public static String BRODETAIL_URL_SUFFIX = "webview/parm/brodetail_";

    // 第三方登录
    public static String THIRD_SAVE_URL_SUFFIX = "third_save";
    public static String POSITION_SAVE_URL_SUFFIX = "position_save";
    public static String NOTICE_LIST_URL_SUFFIX = "notice_list";
    public static String NOTICE_OPERATE_URL_SUFFIX = "notice_saveoperate";


    /**
     * Payment suffixes are PHP script paths, not endpoint names.
     */
    public static String UNIONPAY_URL_SUFFIX = "OnlinePay/Unionpay/unionpay_get.php";
    public static String ALIPAY_URL_SUFFIX = "OnlinePay/Alipay/alipaysign_get.php";
    public static String WXPAY_URL_SUFFIX = "OnlinePay/Weixinpay/weixinpay_get.php";


    // 设备类型
    public static String DEVICE_TYPE = "2";
    // 临时秘钥
    public static String TEMP_TOKEN = null;
    // 登录令牌
    public static String TOKEN = null;

    /**
     * No initializer, so both are null until some code assigns them.
     */
    public static String temp_username;
    public static String temp_password;

    /**
     * These are key names, not setting values; the comment above each names the setting it stands
     * for.
     */
    public static String SYS_WEB_SERVICE_KEY = "sys_web_service";
    // 全部插件
    public static String SYS_PLUGINS_KEY = "sys_plugins";
    // 开机广告图
    public static String START_IMG_KEY = "start_img";
    //安卓版本是否强制更新
    public static String ANDROID_MUST_UPDATE_KEY = "android_must_update";
    //安卓版本信息
    public static String ANDROID_LAST_VERSION_KEY = "android_last_version";
    //YIM即时通讯 服务器IP
    public static String SYS_CHAT_IP_KEY = "sys_chat_ip";
    //YIM即时通讯 服务器 PORT
    public static String SYS_CHAT_PORT_KEY = "sys_chat_port";
    //内容分页大小
    public static String SYS_PAGESIZE_KEY = "sys_pagesize";
    //客服热线
    public static String SYS_SERVICE_PHONE_KEY = "sys_service_phone";
    //安卓版本更新地址
    public static String ANDROID_UPDATE_URL_KEY = "android_update_url";
    //APAD版本更新地址
    public static String APAD_UPDATE_URL_KEY = "apad_update_url";
    //站内信分享
    public static String MSG_INVITE_KEY = "msg_invite";
    //关于我们URL
    public static String ABOUT_US_URL_KEY = "about_us_url";
    //注册协议地址
    public static String REGISTER_PROTOCAL_KEY = "register_protocal";
    //联系客服电话
    public static String CONTACT_CUSTOMER_SERVICE_KEY = "contact_customer_service";

    // 交易状态
    public static Map<Integer, String> TRADE_TYPE = new HashMap<Integer, String>();

    static {
        // Filled once in the static initializer with codes 0 to 4, in order from unpaid to
        // reviewed. A get with any other code returns null.
        TRADE_TYPE.put(0, "未付款");
        TRADE_TYPE.put(1, "已付款待确认");
        TRADE_TYPE.put(2, "待消费");
        TRADE_TYPE.put(3, "已消费待评价");
        TRADE_TYPE.put(4, "已评价交易成功");
    }


}
