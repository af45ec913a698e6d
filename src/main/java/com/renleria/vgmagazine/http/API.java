/*
 * Holds the app's server endpoint URLs as static strings, all built once when the class is first
 * loaded. A debug flag picks between debug and release hosts, and each endpoint is a host base
 * plus an API path prefix plus a resource path. SERVER_IP and SERVER_VG_IP share one host pair,
 * while SERVER_IP_V2 and SERVER_IP_V3 use another, so endpoints on different families can point at
 * different machines.
 */
package com.renleria.vgmagazine.http;

import com.renleria.vgmagazine.AppConfig;
import com.renleria.vgmagazine.base.BaseApplication;

/**
 * API接口
 */

public class API {
    public final static String RELEASE_IP = "http://app.backend.example";
    public final static String DEBUG_IP = "http://203.0.113.10:8999";

    public final static String DEBUG_VG_IP = "http://203.0.113.10:8090";
    /**
     * Read once during class initialization, so a later change to the debug-mode setting has no
     * effect on these URLs until the class is loaded again in a new process.
     */
    public final static boolean isDebug= BaseApplication.get(AppConfig.KEY_IS_DEBUG_MODE,false);
    public final static String SERVER_IP = (isDebug?DEBUG_IP:RELEASE_IP)+"/game_magazine/api/game/";
    /**
     * Uses the same host choice as SERVER_IP and differs only in the path prefix.
     */
    public static final String SERVER_VG_IP=(isDebug?DEBUG_IP:RELEASE_IP)+"/game_time/api/game/";
    public final static String RELEASE_IP_V3 = "http://api.backend.example:8080";
    /**
     * In debug mode this resolves to the port-8090 host, not the port-8999 one used by SERVER_IP.
     */
    public final static String SERVER_IP_V2 = (isDebug?DEBUG_VG_IP:RELEASE_IP_V3)+"/vgtime-app/api/v2/";
    public final static String SERVER_IP_V3 = (isDebug?DEBUG_VG_IP:RELEASE_IP_V3)+"/vgtime-app/api/v3/";

    /**
     * Endpoint fields are not final but are computed from the bases during static initialization.
     * Reassigning a base at runtime would not update them. These must stay declared below the
     * bases they concatenate. Endpoints ending in "?" expect the caller to append query parameters
     * directly.
     */
    public static String UPDATE_AVATAR = SERVER_VG_IP + "userInfo/updateAvatar.json?";
    public static String UPDATE_PASSWORD = SERVER_VG_IP + "updatePassRescript.json?";
    public static String FORGET_PASSWORD = SERVER_VG_IP + "findPassWordRescript.json?";
    public static String CHECK_CODE=SERVER_VG_IP+"checkCode.json?";
    public static String SEND_EMAIL_CODE=SERVER_VG_IP+"userInfo/sendEmailCode.json?";
    public static String SEND_PHONE_CODE= SERVER_VG_IP+"getCode.json?";
    public static String PROMOTION = SERVER_IP+"init/discountList.json";
    public static String LOGIN=SERVER_IP+"login/login.json";
    public static String REGIST = SERVER_IP+"regist/regist.json";
    public static String USER_INFO=SERVER_IP+"userInfo/getUserInfo.json?";
    public static String SHOPBOOKLIST=SERVER_IP+"magazineList/getMagazineList.json";
    public static String REFRESH_TOKEN=SERVER_IP+"refresh/refreshToken.json";
    public static String CREATE_ORDER=SERVER_IP+"order/createOrder.json";
    public static String BOOK_DETAIL=SERVER_IP+"magazineDetail/getMagazineDetail.json";
    public static String UPDATE_VERSION=SERVER_IP+"version/version.json";
    public static String STORE_PRODUCT=SERVER_IP+"init/getStoreProduct.json";
    public static String VERIFY_ALIPAYINFO=SERVER_IP+"clientPaySuss/payInfo.json";
    public static String MAGAZINE_TYPE_LIST=SERVER_IP+"init/getMagazineTypeList.json";

    public static String MY_COUPON=SERVER_IP+"couponSecondEdition/allCoupon.json";
    public static String ADD_COUPON=SERVER_IP+"couponSecondEdition/addMutipleCoupons.json";
    public static String BUY_BOOK=SERVER_IP+"sale/saleBook.json";
    /**
     * Unlike most SERVER_IP endpoints, this path has no ".json" suffix.
     */
    public static String SUBSCRIBE_HISTORY=SERVER_IP+"user/subscription_history";
    public static String MAGAZINE_IS_BOUGHT=SERVER_IP+"magazineDetail/getMagazineIsBuy.json";
    public static String USER_BOOKSHELF = SERVER_IP+"bookshelf/bookshelfList.json";
    public static String USER_MESSAGE_LIST=SERVER_IP+"message/getMyMessageList.json";
    public static String IS_HAVE_NEW_MESSAGE=SERVER_IP+"message/isNewMessage.json";
    public static String IS_MESSAGE_READ=SERVER_IP+"message/isRead.json";
    public static String SUBSCRIBE_MAGAZINE=SERVER_IP+"sale/subscribe.json";
    public static String THIRDLOGIN =SERVER_IP+"thirdLogin/thirdLogin.json";
    public static String COMMENTLIST =SERVER_IP+"comment/commentList.json";
    public static String COMMENT =SERVER_IP+"comment/saveComment.json";
    public static String COMMENT_COUNT =SERVER_IP+"comment/commentCount.json";

    public static String BOOK_VIDEOLIST=SERVER_IP+"magazineDetail/getDetailVideo.json";

    public static String UGP_LIST = SERVER_IP + "magazine/ugp_list";

    /**
     * Fixed host, unaffected by the debug flag. The trailing slash lets image paths be appended
     * directly.
     */
    public static String PIC_URL = "http://img01.backend.example/";

    /**
     * Built on the v3 family, so these use the RELEASE_IP_V3 or DEBUG_VG_IP host.
     */
    public static String LAUNCH_GET_CLOUD_PARAMS = SERVER_IP_V3 + "launch/cloud_parameters";
    public static String LAUNCH_WALLPAPER = SERVER_IP_V3 + "launch/wallpaper";
    public static String SUBSCRIPTION_PRODUCT_LIST = SERVER_IP + "init/subscription_product_list.json";
    public static String SEARCH_RECOMMEND = SERVER_IP + "search/search_recommend_list";
    /**
     * The only endpoint here built on the v2 prefix.
     */
    public static String COUNT_ADVERTISING = SERVER_IP_V2 + "init/ad.json";
    public static String EXCHANGE_QUERY = SERVER_IP + "user/exchange_query";//小比克币兑换 查询
    public static String EXCHANGE_HISTORY =SERVER_IP+"user/exchange_history";//小比克币兑换 纪录查询
    public static String EXCHANGE_ACTION =SERVER_IP+"user/exchange";//小比克币兑换 action

}
