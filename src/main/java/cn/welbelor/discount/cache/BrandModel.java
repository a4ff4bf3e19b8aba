/*
 * Holds brand screen state in one instance created when the class loads: the brand, market,
 * followed brand and followed market lists, a selected brand, a followed brand, and a refresh
 * flag. Each list setter keeps the caller's list itself rather than a copy, and each reset method
 * clears whichever list is held at that moment.
 */
package cn.welbelor.discount.cache;

import cn.welbelor.discount.modules.brand.Brand;

import java.util.ArrayList;
import java.util.List;

public class BrandModel {
	/**
	 * Created eagerly in the static initializer, so getInstance never returns null and needs no
	 * lazy check.
	 */
	private static BrandModel instance = new BrandModel();

	private BrandModel() {
	}

	public static BrandModel getInstance() {
		return instance;
	}

	private List<Brand> brands = new ArrayList<Brand>();
	private Brand selectedBrand;

	public void setBrands(List<Brand> brands) {
		// Stores the reference given, so a later resetBrandList empties the caller's list too;
		// passing null makes resetBrandList throw.
		this.brands = brands;
	}

	public List<Brand> getBrands() {
		return brands;
	}

	public void resetBrandList() {
		brands.clear();
	}

	public Brand getSelectedBrand() {
		return selectedBrand;
	}

	public void setSelectedBrand(Brand selectedBrand) {
		this.selectedBrand = selectedBrand;
	}

	public void resetSelectedBrand() {
		// Clearing to null means getSelectedBrand callers must handle the no-selection case.
		this.selectedBrand = null;
	}

	private boolean dataUpdate;// 用于数据被修改后通知查询最新数据

	public boolean isDataUpdate() {
		return dataUpdate;
	}

	public void setDataUpdate(boolean dataUpdate) {
		this.dataUpdate = dataUpdate;
	}

	private List<Brand> followBrands = new ArrayList<Brand>();

	public void setFollowBrands(List<Brand> brands) {
		// Same reference semantics as setBrands: resetFollowBrandList clears this exact list
		// object.
		this.followBrands = brands;
	}

	public List<Brand> getFollowBrands() {
		return followBrands;
	}

	public void resetFollowBrandList() {
		this.followBrands.clear();
	}

	private List<Brand> markets = new ArrayList<Brand>();

	public void setMarkets(List<Brand> markets) {
		this.markets = markets;
	}

	public List<Brand> getMarkets() {
		return markets;
	}

	public void resetMarketList() {
		this.markets.clear();
	}

	private List<Brand> followMarkets = new ArrayList<Brand>();

	public void setFollowMarkets(List<Brand> markets) {
		this.followMarkets = markets;
	}

	public List<Brand> getFollowMarkets() {
		return followMarkets;
	}

	public void resetFollowMarketList() {
		this.followMarkets.clear();
	}

	private Brand followBrand;

	public Brand getFollowBrand() {
		return followBrand;
	}

	public void setFollowBrand(Brand followBrand) {
		this.followBrand = followBrand;
	}

}
