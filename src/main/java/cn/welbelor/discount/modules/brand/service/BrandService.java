package cn.welbelor.discount.modules.brand.service;

import cn.welbelor.discount.modules.brand.Brand;

import java.util.List;

/**
 * Markets are returned as Brand objects as well. They are told apart from brands by their
 * brandType.
 */
public interface BrandService {

	List<Brand> query(int page, int type, int readFlag, int brandType);

	List<Brand> queryMarket(int page, int readFlag, int circleId);

	Brand getBrand(int id, int readFlag);

	Brand getMarket(int id, int readFlag);

	boolean updateToMyNotice(int brandId, int turnId, boolean isGoto);

	boolean updateBrandToMyNotice(int brandId, int turnId, boolean isGoto);

	boolean UpdateRecommendBrandNotice(int type, int brandId, String brandName);

	List<Brand> queryHotBrand();
	
	
	List<Brand> queryCollection(int s,int n);

}
