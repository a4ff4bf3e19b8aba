/*
 * Keeps user notices in one instance created when the class loads, grouped by kind: praise,
 * favorite, brand follow, market follow and circle follow. Each kind has a boolean flag, and every
 * kind but circle follow also has a list of UserNotice. All flags start false and all lists start
 * empty. Setters store the given list reference, with no copy.
 */
package cn.welbelor.discount.cache;

import cn.welbelor.discount.modules.coupon.UserNotice;

import java.util.ArrayList;
import java.util.List;

public class UserNoticeModel {
	/**
	 * Eagerly created, so getInstance is never null.
	 */
	private static UserNoticeModel instance = new UserNoticeModel();

	private UserNoticeModel() {
	}

	public static UserNoticeModel getInstance() {
		return instance;
	}

	/**
	 * Paired with praiseNotice; the two are set independently, so the flag and the list can
	 * disagree.
	 */
	private boolean getPraiseNotice;

	public boolean isGetPraiseNotice() {
		return getPraiseNotice;
	}

	public void setGetPraiseNotice(boolean getPraiseNotice) {
		this.getPraiseNotice = getPraiseNotice;
	}

	/**
	 * Starts empty; setPraiseNotice swaps in the caller's list object.
	 */
	private List<UserNotice> praiseNotice = new ArrayList<UserNotice>();;

	public void setPraiseNotice(List<UserNotice> notices) {
		this.praiseNotice = notices;
	}

	public List<UserNotice> getPraiseNotice() {
		return praiseNotice;
	}

	/**
	 * Field name starts with a capital letter, so its setter assigns it directly by name, without
	 * this.
	 */
	private boolean GetFavoriteNotice;

	public boolean isGetFavoriteNotice() {
		return GetFavoriteNotice;
	}

	public void setGetFavoriteNotice(boolean getFavoriteNotice) {
		GetFavoriteNotice = getFavoriteNotice;
	}

	private List<UserNotice> favoriteNotice = new ArrayList<UserNotice>();;

	public void setFavoriteNotice(List<UserNotice> notices) {
		this.favoriteNotice = notices;
	}

	public List<UserNotice> getFavoriteNotice() {
		return favoriteNotice;
	}

	/**
	 * Flag for brand-follow notices; it pairs with brandFollowNotice.
	 */
	private boolean getFollowBrand;

	public boolean isGetFollowBrand() {
		return getFollowBrand;
	}

	public void setGetFollowBrand(boolean getFollowBrand) {
		this.getFollowBrand = getFollowBrand;
	}

	private List<UserNotice> brandFollowNotice = new ArrayList<UserNotice>();;

	public List<UserNotice> getBrandFollowNotice() {
		return brandFollowNotice;
	}

	public void setBrandFollowNotice(List<UserNotice> notices) {
		this.brandFollowNotice = notices;
	}

	private boolean getFollowMarket;

	public boolean isGetFollowMarket() {
		return getFollowMarket;
	}

	public void setGetFollowMarket(boolean getFollowMarket) {
		this.getFollowMarket = getFollowMarket;
	}

	private List<UserNotice> marketFollowNotice = new ArrayList<UserNotice>();;

	public List<UserNotice> getMarketFollowNotice() {
		return marketFollowNotice;
	}

	public void setMarketFollowNotice(List<UserNotice> notices) {
		this.marketFollowNotice = notices;
	}

	/**
	 * Circle follow has only this flag; no circle notice list is kept.
	 */
	private boolean getFollowCircle;

	public boolean isGetFollowCircle() {
		return getFollowCircle;
	}

	public void setGetFollowCircle(boolean getFollowCircle) {
		this.getFollowCircle = getFollowCircle;
	}

}
