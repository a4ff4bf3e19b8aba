/*
 * Holds coupon screen state in one instance created when the class loads: the coupon, followed
 * coupon and favorite coupon lists, a selected coupon, and a data-updated flag. List setters store
 * the given reference, so a reset clears the caller's list as well.
 */
package cn.welbelor.discount.cache;

import cn.welbelor.discount.modules.coupon.Coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponModel {
	/**
	 * Created when the class loads, so every caller shares this object and its lists.
	 */
	private static CouponModel instance = new CouponModel();

	private CouponModel() {
	}

	public static CouponModel getInstance() {
		return instance;
	}

	private List<Coupon> coupons = new ArrayList<Coupon>();
	private Coupon selectedCoupon;

	public void setCoupons(List<Coupon> coupons) {
		// Replaces the reference; a null argument here makes resetCouponList throw.
		this.coupons = coupons;
	}

	public List<Coupon> getCoupons() {
		return coupons;
	}

	public void resetCouponList() {
		coupons.clear();
	}

	public Coupon getSelectedCoupon() {
		return selectedCoupon;
	}
	public void setSelectedCoupon(Coupon selectedCoupon) {
		this.selectedCoupon = selectedCoupon;
	}
	public void resetSelectedCoupon() {
		this.selectedCoupon =null;
	}
	
	private List<Coupon> followCoupons = new ArrayList<Coupon>();
	public void setFollowCoupons(List<Coupon> coupons) {
		this.followCoupons = coupons;
	}

	public List<Coupon> getFollowCoupons() {
		return followCoupons;
	}

	public void resetFollowCouponList() {
		followCoupons.clear();
	}
	private List<Coupon> favoriteCoupons = new ArrayList<Coupon>();
	public void setFavoriteCoupons(List<Coupon> coupons) {
		// Stores the caller's list; resetFavoriteCouponList then clears that same list.
		this.favoriteCoupons = coupons;
	}

	public List<Coupon> getFavoriteCoupons() {
		return favoriteCoupons;
	}

	public void resetFavoriteCouponList() {
		favoriteCoupons.clear();
	}
	
	/**
	 * Defaults to false; it stays set until someone calls setDataUpdated(false).
	 */
	private boolean dataUpdated;
	public boolean isDataUpdated() {
		return dataUpdated;
	}

	public void setDataUpdated(boolean dataUpdated) {
		this.dataUpdated = dataUpdated;
	}

}
