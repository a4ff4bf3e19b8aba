/*
 * Builds every remote endpoint as the shared host prefix plus a function name, grouped into nested
 * classes by area: brands and markets, coupons, users, settings, push and branch shops. createURL
 * does the same concatenation for a name chosen at run time.
 */
package cn.welbelor.discount;

/**
 * 远程服务调用地址类
 */
public class ServiceURLs {

	/**
	 * Not final, so it is not a compile-time constant. Each nested class copies the value current
	 * when that nested class is first initialized; changing it later affects createURL but not
	 * constants already built.
	 */
	public static String HOST_URL = "http://api.discount.example/index/f?fn=";

	/**
	 * Example: createURL("get_city_list") gives the same string as SETTINGS.QUERY_CITY_URL. A null
	 * uri would append the text "null".
	 */
	public static String createURL(String uri) {
		return HOST_URL + uri;
	}

	/**
	 * 品牌及商场服务URL
	 */
	public static final class BRAND {
		/**
		 * Each constant in the nested classes is HOST_URL plus a fixed function name.
		 */
		public static String QUERY_BRAND_URL = HOST_URL + "get_brand_list";

		public static String QUERY_HOT_BRAND_URL = HOST_URL + "get_hot_brand";

		public static String GET_BRAND_URL = HOST_URL + "get_brand_detail";
		
		public static String QUERY_FAVORITE_BRAND_URL = HOST_URL + "get_my_collection";
		
		public static String UPDATE_BRAND_TO_MY_NOTICE_URL = HOST_URL + "update_brand_to_my_notice";

		public static String QUERY_MARKET_URL = HOST_URL + "get_market_list";

		public static String GET_MARKET_URL = HOST_URL + "get_market_detail";

		public static String UPDATE_TO_MY_NOTICE_URL = HOST_URL + "update_to_my_notice";
		
		public static String GET_MY_NOTICE_URL = HOST_URL + "get_my_notice";
		
		public static String UPDATE_RECOMMEND_BRAND_NOTICE_URL = HOST_URL +"update_recommend_brand_notice";
	}
	
	/**
	 * 优惠券服务URL
	 */
	public static final class COUPON {
		public static String QUERY_COUPON_URL = HOST_URL + "get_discount_list";

		public static String GET_COUPON_URL = HOST_URL + "get_discount_detail";

		public static String GET_FOLLOW_COUPON_URL = HOST_URL + "get_my_discount_for_brand";
		
		public static String ADD_FAVORITE_URL = HOST_URL + "collect_discount";

		public static String CANCLE_FAVORITE_URL = HOST_URL + "cancel_collect_discount";
		
		public static String QUERY_FAVORITE_COUPON_URL = HOST_URL + "get_my_discount";
		
		public static String PRAISE_COUPON_URL = HOST_URL + "praise_to_a_discount";
		
		public static String GET_SHARE_CONTENT_URL = HOST_URL + "get_share_content";

		public static String GET_USER_NOTICE_URL = HOST_URL + "get_user_notice";
		
	}
	
	public static final class USER {
		
		public static String REGISTER_USER_URL = HOST_URL + "reg";
		
		public static String UPGRADE_USER_URL = HOST_URL + "user_upgrade";
		
		public static String SWITCH_USER_URL = HOST_URL + "switch_account";
	}

	/**
	 * 系统配置服务URL
	 */
	public static final class SETTINGS {
		public static String QUERY_CITY_URL = HOST_URL + "get_city_list";
		
		public static String GET_CURRENT_CITY_URL = HOST_URL + "get_current_city";

		public static String CHANGE_CITY_URL = HOST_URL + "change_city";

		public static String QUERY_SYSTEM_CONFIG_URL = HOST_URL + "get_sys_conf";

		public static String GET_ABOUT_CONTENT_URL = HOST_URL + "about_shengsheng";
		
	}
	
	public static final class PUSH {
		
		public static String GET_PUSH_LIST_URL = HOST_URL + "get_push_list";
		
	}

	public static final class SUBBRANCH {
		
		public static String QUERY_SUBBRANCH_URL = HOST_URL + "get_branch_shop";
		
	}
}
