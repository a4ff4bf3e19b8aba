/*
 * Lists system config entries by passing the config URL, no parameters and a new
 * SystemConfigResponseHandler to the inherited query.
 */
package cn.welbelor.discount.modules.settings.service;

import cn.welbelor.discount.ServiceURLs;
import cn.welbelor.discount.modules.settings.SystemConfig;
import cn.welbelor.discount.service.CouponBaseServiceImpl;

import java.util.List;

public class SystemConfigServiceImpl extends CouponBaseServiceImpl<SystemConfig> implements SystemConfigService {

	@Override
	public List<SystemConfig> query() {
		SystemConfigResponseHandler responseHandler = new SystemConfigResponseHandler();
		return query(ServiceURLs.SETTINGS.QUERY_SYSTEM_CONFIG_URL, null ,responseHandler);
	}
}
