package cn.welbelor.discount;

/**
 * 定义基本常数值
 */
public class Constants {
	
	/** 系统基本数据缓存时间 */
	public static final int CACHE_PERIODMINUTE_NORMAL = 1800;
	/** 品牌列表缓存时间 */
	public static final int CACHE_PERIODMINUTE_BRANDLIST = 1800;
	/** 优惠列表缓存时间 */
	public static final int CACHE_PERIODMINUTE_COUPONLIST = 60;
	/** 优惠详情缓存时间 */
	public static final int CACHE_PERIODMINUTE_COUPON_DETAIL = 1800;
	/** 优惠关注列表的缓存时间 */
	public static final int CACHE_PERIODMINUTE_FOLLOWLIST = 5;
	/** 优惠收藏列表的缓存时间 */
	public static final int CACHE_PERIODMINUTE_FAVLIST = 5;
	
	/** 城市定位更新状态-成功 */
	public static final String CITY_LOCATION_STATUS_SUCC = "01";
	/** 城市定位更新状态-未开通 */
	public static final String CITY_LOCATION_STATUS_NOOPEN = "02";
	/** 城市定位更新状态-定位失败 */
	public static final String CITY_LOCATION_STATUS_FAIL = "03";
	
	/** 路线搜索返回结果 */
	public static final int ROUTE_SEARCH_RESULT = 2002;
	/** 路线搜索失败 */
	public static final int ROUTE_SEARCH_ERROR = 2004;
	/** 路线搜索参数没有数据 */
	public static final int ROUTE_NOLOCATION_ERROR = 2309;
	
	/** 当通知列表为空时拓展的时间范围 ： 单位分钟 */
	public static final int PUSH_LIST_EXTRATIME_MINUTE = 30;
	/** 拓展上一天通知列表截止时间 */
	public static final int PUSH_LIST_EXTRATIME_END = 22;
}
