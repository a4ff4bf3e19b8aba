/*
 * Contract for coupon lists, coupon detail, following, favorites and praise; the order argument of
 * query takes ORDER_BY_CREATION_TIME or ORDER_BY_RATE.
 */
package cn.welbelor.discount.modules.coupon.service;

import cn.welbelor.discount.modules.coupon.Coupon;

import java.util.List;

public interface CouponService {
	public static final int ORDER_BY_CREATION_TIME = 0;
	public static final int ORDER_BY_RATE = 1;

	public List<Coupon> query(int page, int order, int city_id, int id);

	public Coupon get(int id, int uid);

	public boolean addFollow(int id, int uid);

	public List<Coupon> queryFavorite(int id, int page);

	public List<Coupon> queryFavoriteReadCacheOnlyOffline(int id, int page);

	public boolean cancelFollow(int id, int uid);

	public boolean praiseCoupon(int id);
	
	public List<Coupon> queryFollowCoupon(int page, int id);
}
