/*
 * Operations on brands and markets: paged and single queries, follow and unfollow updates that
 * return a boolean, a recommended-brand notice update, hot brands, and a user's paged collection.
 */
package cn.welbelor.discount.modules.brand.service;

import cn.welbelor.discount.modules.brand.Brand;

import java.util.List;

public interface BrandService {

	List<Brand> query(int page, int sex, int uid, int city_id);

	List<Brand> queryMarket(int page, int city, int user_id);

	Brand getBrand(int id, int uid);

	Brand getMarket(int marketID, int cityId);

	boolean updateToMyNotice(int id, int b_id, boolean isNotice);

	boolean updateBrandToMyNotice(int uid, int b_id, boolean isNotice);

	boolean UpdateRecommendBrandNotice(int id, int city_id, String b_ids);

	List<Brand> queryHotBrand();
	
	
	List<Brand> queryCollection(int userid, int page);

}
