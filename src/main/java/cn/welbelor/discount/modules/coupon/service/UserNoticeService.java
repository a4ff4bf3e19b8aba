/*
 * Contract for a user's notices of one type; NOTICE_BRAND, NOTICE_CIRCLE and NOTICE_MARKET are the
 * type codes for query.
 */
package cn.welbelor.discount.modules.coupon.service;

import cn.welbelor.discount.modules.coupon.UserNotice;

import java.util.List;

public interface UserNoticeService {

	public static final int NOTICE_CIRCLE = 1;
	public static final int NOTICE_BRAND = 0;
	public static final int NOTICE_MARKET = 2;

	public List<UserNotice> query(int uid, int type);
}
