/*
 * Contract for fetching the share message as a CouponShare.
 */
package cn.welbelor.discount.modules.coupon.service;

import cn.welbelor.discount.modules.coupon.CouponShare;

public interface CouponShareService {
	public CouponShare getShareMessage();
}
