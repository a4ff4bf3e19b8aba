/*
 * Fetches the push list by sending the user id as "id" and the city id as "city_id" to the
 * push-list URL. The request bypasses the cache, and the reply is parsed with a fresh
 * NotifyResponseHandler.
 */
package cn.welbelor.discount.modules.notify.service;

import cn.welbelor.discount.ServiceURLs;
import cn.welbelor.discount.modules.notify.Notify;
import cn.welbelor.discount.service.CouponBaseServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 通知模块服务实现 */
public class NotifyServiceImpl extends CouponBaseServiceImpl<Notify> implements
		NotifyService {

	@Override
	public List<Notify> query(int uid, int cityId) {
		NotifyResponseHandler responseHandler = new NotifyResponseHandler();

		Map<String, String> param = new HashMap<String, String>();
		param.put("id", String.valueOf(uid));
		param.put("city_id", String.valueOf(cityId));

		return queryWithoutCache(ServiceURLs.PUSH.GET_PUSH_LIST_URL, param,
				responseHandler);
	}

}
