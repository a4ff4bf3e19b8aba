/*
 * Entity holding one int pId; a record whose pId was never set reports 0, so 0 cannot be told
 * apart from unset.
 */
package cn.welbelor.discount.modules.coupon;

import com.syledex.core.android.lang.entity.Entity;

/**
 * 本地记录的收藏、赞、关注, pId为对应优惠券、品牌或商圈的id
 */
public class UserNotice extends Entity {

	private static final long serialVersionUID = 1L;

	private int pId;

	public int getPId() {
		return pId;
	}

	public void setPId(int pId) {
		this.pId = pId;
	}
}
