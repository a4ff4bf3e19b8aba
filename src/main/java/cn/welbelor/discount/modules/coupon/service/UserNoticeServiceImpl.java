/*
 * Posts the user id and notice type, then turns the response array of integers into UserNotice
 * objects collected by a private handler.
 */
package cn.welbelor.discount.modules.coupon.service;

import cn.welbelor.discount.ServiceURLs;
import cn.welbelor.discount.modules.coupon.UserNotice;
import cn.welbelor.discount.service.CouponBaseServiceImpl;

import com.syledex.core.android.rpc.JsonResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class UserNoticeServiceImpl extends CouponBaseServiceImpl<UserNotice> implements
		UserNoticeService {

	@Override
	public List<UserNotice> query(int uid, int type) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(uid));
		param.put("type", String.valueOf(type));
		UserNoticeJsonResponseHandler handler = new UserNoticeJsonResponseHandler();
		sendPostRequest(ServiceURLs.COUPON.GET_USER_NOTICE_URL, param, handler);
	
		// The list starts empty, so a request whose array never reaches parseRecordset returns an
		// empty list, not null.
		return handler.notices;
	}

	private class UserNoticeJsonResponseHandler extends JsonResponseHandler {
		private List<UserNotice> notices = new ArrayList<UserNotice>();

		@Override
		public void parseRecordset(JSONArray jsonArray) throws Exception {
			for (int i = 0; i < jsonArray.length(); i++) {
				UserNotice n = new UserNotice();
				// Ids are 1-based positions and each integer becomes the PId, e.g. [12, 40] gives
				// (1, 12) and (2, 40).
				n.setId(i + 1);
				n.setPId(jsonArray.getInt(i));
				notices.add(n);
			}
		}

	}
}
