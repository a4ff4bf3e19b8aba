/*
 * Implements the coupon calls on CouponBaseServiceImpl. Each method builds a string parameter map
 * and a fresh CouponResponseHandler, then passes them to the base query, getDetail or
 * sendPostRequest with a service URL and, where given, a cache strategy and a period in minutes.
 * Both favorite queries also mark each returned coupon id in UserNoticeModel's favorite notice.
 * praiseCoupon removes the cached detail, which works only because detailParam builds the same map
 * that get uses.
 */
package cn.welbelor.discount.modules.coupon.service;

import cn.welbelor.discount.Constants;
import cn.welbelor.discount.ServiceURLs;
import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.modules.coupon.Coupon;
import cn.welbelor.discount.service.CouponBaseServiceImpl;
import cn.welbelor.discount.utils.CouponUtils;

import com.syledex.core.android.log.LogUtils;
import com.syledex.core.android.rpc.RpcBaseServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponServiceImpl extends CouponBaseServiceImpl<Coupon> implements CouponService {
	@Override
	protected int getCachePeriodInMinutes() {
		return Constants.CACHE_PERIODMINUTE_COUPONLIST;
	}

	@Override
	public List<Coupon> query(int page, int order, int city_id, int id) {
		CouponResponseHandler responseHandler = new CouponResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("page", String.valueOf(page));
		// ORDER_BY_RATE sends "rate"; ORDER_BY_CREATION_TIME and any other value send "newest".
		if (order == CouponService.ORDER_BY_RATE) {
			param.put("order", "rate");
		} else {
			param.put("order", "newest");
		}
		param.put("city_id", String.valueOf(city_id));
		// The id argument is sent under the key "uid".
		param.put("uid", String.valueOf(id));
		LogUtils.d(this.getClass().getName(), "ServiceURLs.COUPON.QUERY_COUPON_URL = "+ServiceURLs.COUPON.QUERY_COUPON_URL);
		return query(ServiceURLs.COUPON.QUERY_COUPON_URL, param, responseHandler);
	}

	// The detail request's parameters, which are also its cache key.
	private Map<String, String> detailParam(int id, int uid) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(id));
		param.put("uid", String.valueOf(uid));
		return param;
	}

	@Override
	public Coupon get(int id,int uid) {
		CouponResponseHandler responseHandler = new CouponResponseHandler();
		Map<String, String> param = detailParam(id, uid);
		// The detail request passes its own cache period instead of using the list period.
		Coupon coupon = getDetail(ServiceURLs.COUPON.GET_COUPON_URL, param, responseHandler,
				Constants.CACHE_PERIODMINUTE_COUPON_DETAIL);
		// Flags the coupon with whether getCacheFile() is non-null right after getDetail returns.
		coupon.setReadCache(getCacheFile() != null);
		return coupon;
	}

	@Override
	public boolean addFollow(int id,int uid) {
		CouponResponseHandler responseHandler = new CouponResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(id));
		param.put("uid", String.valueOf(uid));
		return sendPostRequest(ServiceURLs.COUPON.ADD_FAVORITE_URL, param, responseHandler);
	}

	@Override
	public List<Coupon> queryFavorite(int id, int page) {
		CouponResponseHandler responseHandler = new CouponResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("page", String.valueOf(page));
		// Favorite queries send the user as "id", not "uid".
		param.put("id", String.valueOf(id));
		// Reads the cache first.
		List<Coupon> couponList = query(ServiceURLs.COUPON.QUERY_FAVORITE_COUPON_URL, param,
				responseHandler,
				RpcBaseServiceImpl.ReadCacheStrategy.READ_CACHE_FIRST , Constants.CACHE_PERIODMINUTE_FAVLIST);

		// Notices are marked only when getCacheFile() is null and the list exists; e.g. coupons 3
		// and 7 call setNotice for 3, then for 7. Both paths return the same list.
		if (getCacheFile() == null && couponList != null) {
			UserNoticeModel un = UserNoticeModel.getInstance();
			for (Coupon c : couponList) {
				CouponUtils.setNotice(un.getFavoriteNotice(), c.getId(), true);
			}
			return couponList;
		}
		return couponList;
	}

	@Override
	public List<Coupon> queryFavoriteReadCacheOnlyOffline(int id, int page) {
		CouponResponseHandler responseHandler = new CouponResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("page", String.valueOf(page));
		param.put("id", String.valueOf(id));
		List<Coupon> couponList = query(ServiceURLs.COUPON.QUERY_FAVORITE_COUPON_URL, param,
				responseHandler,
				RpcBaseServiceImpl.ReadCacheStrategy.READ_CACHE_ONLY_OFFLINE, Constants.CACHE_PERIODMINUTE_FAVLIST);

		// Unlike queryFavorite, this marks notices for any non-null list, whatever getCacheFile()
		// returns.
		if (couponList != null) {
			UserNoticeModel un = UserNoticeModel.getInstance();
			for (Coupon c : couponList) {
				CouponUtils.setNotice(un.getFavoriteNotice(), c.getId(), true);
			}
			return couponList;
		}
		return couponList;
	}
	
	@Override
	public List<Coupon> queryFollowCoupon(int page, int id) {
		CouponResponseHandler responseHandler = new CouponResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("page", String.valueOf(page));
		param.put("id", String.valueOf(id));
		
		// Uses READ_CACHE_ONLY_OFFLINE with the follow-list period and, unlike the favorite
		// queries, marks no notices.
		return query(ServiceURLs.COUPON.GET_FOLLOW_COUPON_URL, param,
				responseHandler, RpcBaseServiceImpl.ReadCacheStrategy.READ_CACHE_ONLY_OFFLINE,
				Constants.CACHE_PERIODMINUTE_FOLLOWLIST);

	}
	
	@Override
	public boolean praiseCoupon(int id) {
		CouponResponseHandler responseHandler = new CouponResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(id));

		boolean praised = sendPostRequest(ServiceURLs.COUPON.PRAISE_COUPON_URL, param, responseHandler);
		// The cached detail still holds the old strength; dropping it lets the refresh that follows
		// fetch the new one.
		if (praised) {
			// The key uses helper.getUserId(), so the removed entry matches only a detail fetched
			// by get with that same uid.
			deleteCacheByRequestUrl(ServiceURLs.COUPON.GET_COUPON_URL, detailParam(id, helper.getUserId()));
		}
		return praised;
	}

	@Override
	public boolean cancelFollow(int id,int uid) {
		CouponResponseHandler responseHandler = new CouponResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(id));
		param.put("uid", String.valueOf(uid));
		// Sends the same id and uid keys as addFollow, but to the cancel URL.
		return sendPostRequest(ServiceURLs.COUPON.CANCLE_FAVORITE_URL, param, responseHandler);
	}
}
