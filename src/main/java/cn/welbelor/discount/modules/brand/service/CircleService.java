/*
 * Declares one query returning the Circle list for a given user id.
 */
package cn.welbelor.discount.modules.brand.service;

import cn.welbelor.discount.modules.brand.Circle;

import java.util.List;

public interface CircleService {
	public List<Circle> queryMyCircle(int uid);
}
