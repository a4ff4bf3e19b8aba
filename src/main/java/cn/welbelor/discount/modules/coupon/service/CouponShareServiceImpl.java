/*
 * Fetches the share content with getDetail on the share URL, passing no parameters, a
 * CouponShareResponseHandler and no explicit cache period.
 */
package cn.welbelor.discount.modules.coupon.service;

import cn.welbelor.discount.ServiceURLs;
import cn.welbelor.discount.modules.coupon.CouponShare;
import cn.welbelor.discount.service.CouponBaseServiceImpl;

public class CouponShareServiceImpl extends CouponBaseServiceImpl<CouponShare> implements
		CouponShareService {

	@Override
	public CouponShare getShareMessage() {
		CouponShareResponseHandler responseHandler = new CouponShareResponseHandler();
		return getDetail(ServiceURLs.COUPON.GET_SHARE_CONTENT_URL, null, responseHandler);
	}
}
