/*
 * Implements the city calls on top of the inherited query, getDetail and sendPostRequest helpers.
 * The list uses CityResponseHandler with no parameters, while the current-city lookup and the city
 * change both use CurrentCityResponserHandler and send their values as a string map. The change
 * call returns only the boolean that sendPostRequest reports.
 */
package cn.welbelor.discount.modules.settings.service;

import cn.welbelor.discount.ServiceURLs;
import cn.welbelor.discount.modules.settings.City;
import cn.welbelor.discount.service.CouponBaseServiceImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityServiceImpl extends CouponBaseServiceImpl<City> implements CityService {

	@Override
	public List<City> query() {
		CityResponseHandler responseHandler = new CityResponseHandler();
		return query(ServiceURLs.SETTINGS.QUERY_CITY_URL, null ,responseHandler);
	}

	@Override
	public City getCurrentCity(String longitude, String latitude,String userId) {
		CurrentCityResponserHandler responserHandler = new CurrentCityResponserHandler();
		// The coordinates go out exactly as the caller's strings, under the short keys lon and
		// lat.
		Map<String, String> param = new HashMap<String, String>();
		param.put("lon", longitude);
		param.put("lat", latitude);
		param.put("uid", userId);
		return getDetail(ServiceURLs.SETTINGS.GET_CURRENT_CITY_URL, param, responserHandler);
	}
	
	@Override
	public boolean changeCurrentCity(int userId, int cityId) {
		CurrentCityResponserHandler responserHandler = new CurrentCityResponserHandler();
		Map<String, String> param = new HashMap<String, String>();
		// Both ids are ints, so String.valueOf sends them as decimal text; userId 42 becomes "42".
		param.put("uid", String.valueOf(userId));
		param.put("city_id", String.valueOf(cityId));
		return sendPostRequest(ServiceURLs.SETTINGS.CHANGE_CITY_URL,param,responserHandler);
	}
	
}
