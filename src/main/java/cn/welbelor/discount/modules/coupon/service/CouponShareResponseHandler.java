/*
 * Fills a CouponShare from JSON by copying "message" only when the key exists and isNotEmpty
 * accepts it, leaving the field unset otherwise. The static parser goes to the base handler, and
 * createNewItemInstance supplies the blank CouponShare.
 */
package cn.welbelor.discount.modules.coupon.service;

import cn.welbelor.discount.modules.coupon.CouponShare;
import cn.welbelor.discount.service.CouponBaseJsonResponseHandler;

import com.syledex.core.android.rpc.EntityJsonResponseHandler;

import org.json.JSONObject;

public class CouponShareResponseHandler extends CouponBaseJsonResponseHandler<CouponShare> {
	private static EntityJsonResponseHandler.EntityParser<CouponShare> pojoParser = new EntityJsonResponseHandler.EntityParser<CouponShare>() {
		@Override
		public void process(JSONObject jsonObject, CouponShare couponShare) throws Exception {
			if (jsonObject.has("message") && isNotEmpty(jsonObject.getString("message"))) {
				couponShare.setMessage(jsonObject.getString("message"));
			}
		}
	};

	public CouponShareResponseHandler() {
		super(pojoParser);
	}

	@Override
	protected CouponShare createNewItemInstance() {
		return new CouponShare();
	}
}
