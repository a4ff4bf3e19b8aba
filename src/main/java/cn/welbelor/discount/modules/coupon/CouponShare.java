/*
 * Entity holding a single share message text, which is set by the caller and read back unchanged.
 */
package cn.welbelor.discount.modules.coupon;

import com.syledex.core.android.lang.entity.Entity;

/** 分享内容 */
public class CouponShare extends Entity {

	private static final long serialVersionUID = 1L;

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
