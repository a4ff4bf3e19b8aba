/*
 * Contract for listing cities, resolving the current city from coordinates and a user id, and
 * reporting whether switching a user's city succeeded.
 */
package cn.welbelor.discount.modules.settings.service;

import cn.welbelor.discount.modules.settings.City;

import java.util.List;

public interface CityService {
	public List<City> query();

	public City getCurrentCity(String longitude, String latitude, String userId);
	
	public boolean changeCurrentCity(int userId, int cityId);
}
