/*
 * Contract for fetching the notices for a user id and a city id.
 */
package cn.welbelor.discount.modules.notify.service;

import cn.welbelor.discount.modules.notify.Notify;

import java.util.List;

/** 通知模块服务接口 */
public interface NotifyService {

	List<Notify> query(int uid, int cityId);

}
