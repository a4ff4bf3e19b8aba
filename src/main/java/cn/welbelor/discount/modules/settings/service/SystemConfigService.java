/*
 * Contract for listing every system configuration entry.
 */
package cn.welbelor.discount.modules.settings.service;

import cn.welbelor.discount.modules.settings.SystemConfig;

import java.util.List;

public interface SystemConfigService {
	public List<SystemConfig> query();
}
