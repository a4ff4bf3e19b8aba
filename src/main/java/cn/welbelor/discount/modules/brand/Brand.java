/*
 * Carries one brand or one market, told apart by brandType, with a separate type field that
 * defaults to circle. getName and getDetail turn a stored null into an empty string, so these two
 * getters never return null. Circles, coupons and brand images are built up through add methods,
 * and their getters return the live lists.
 */
package cn.welbelor.discount.modules.brand;

import android.graphics.Bitmap;

import cn.welbelor.discount.modules.coupon.Coupon;
import cn.welbelor.discount.view.CouponImage;

import com.syledex.core.android.lang.entity.Entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Brand extends Entity {

	private static final long serialVersionUID = 2480828647420652988L;
	/**
	 * Values for brandType; a new Brand is BRAND_TYPE_BRAND until setBrandType changes it.
	 */
	public static int BRAND_TYPE_BRAND = 0;
	public static int BRAND_TYPE_MARKET = 1;

	/**
	 * Values for type; a new Brand starts as TYPE_CIRCLE.
	 */
	public static int TYPE_CIRCLE = 1;
	public static int TYPE_MARKET = 2;

	public Brand() {
	}

	public Brand(int id) {
		super(id);
	}

	public int getBaId() {
		return baId;
	}

	public void setBaId(int baId) {
		this.baId = baId;
	}

	public String getName() {
		// setName(null) is allowed; the null is replaced here on first read and written back to
		// the field.
		if (name == null) {
			name = "";
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSexType() {
		return sexType;
	}

	public void setSexType(int sexType) {
		this.sexType = sexType;
	}

	public String getLogoSmallImg() {
		return logoSmallImg;
	}

	public void setLogoSmallImg(String logoSmallImg) {
		this.logoSmallImg = logoSmallImg;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public void setRecommend(boolean recommend) {
		this.recommend = recommend;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public int getFansCount() {
		return fansCount;
	}

	public void setFansCount(int fansCount) {
		this.fansCount = fansCount;
	}

	private int baId;// ba id
	/**
	 * Starts as an empty string, but setName can still store null, which getName then turns into
	 * an empty string.
	 */
	private String name = "";// 品牌名称
	private int sexType;// 适应性别
	private String logoSmallImg;// 品牌图片Url
	private boolean recommend;// 是否推荐
	private Date createTime;// 创建时间
	private int status;// 状态
	/**
	 * 是否订阅
	 */
	private boolean follow;
	/**
	 * 排序
	 */
	private int sort;
	/**
	 * 人气
	 */
	private int fansCount;
	/**
	 * 是否收藏
	 */
	private boolean favorite;

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	private String detail;

	public String getDetail() {
		// Detail has no initial value, so this check turns the default null into an empty string
		// the first time it is read.
		if (detail == null) {
			detail = "";
		}
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	/**
	 * Both lists start empty and are filled only through addCircle and addCoupon; there is no
	 * setter or clear method.
	 */
	private List<Circle> circles = new ArrayList<Circle>();
	private List<Coupon> coupons = new ArrayList<Coupon>();

	public void addCircle(Circle circle) {
		this.circles.add(circle);
	}

	public List<Circle> getCircles() {
		return circles;
	}

	public void addCoupon(Coupon coupon) {
		this.coupons.add(coupon);
	}

	public List<Coupon> getCoupons() {
		return coupons;
	}

	/**
	 * Holds a decoded image in memory alongside the logoSmallImg URL; it is not filled from the
	 * URL anywhere in this class.
	 */
	private Bitmap bitmap;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Filled one entry per image by addBrandImage; getBrandImages returns the live list.
	 */
	private List<CouponImage> brandImages = new ArrayList<CouponImage>();

	public void addBrandImage(CouponImage image) {
		brandImages.add(image);
	}

	public List<CouponImage> getBrandImages() {
		return brandImages;
	}

	private int brandType = BRAND_TYPE_BRAND;

	public int getBrandType() {
		return brandType;
	}

	public void setBrandType(int brandType) {
		this.brandType = brandType;
	}

	private int type = TYPE_CIRCLE;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Set by callers to mark whether this brand's data came from the cache; it defaults to false.
	 */
	private boolean isReadCache;

	public boolean isReadCache() {
		return isReadCache;
	}

	public void setReadCache(boolean isReadCache) {
		this.isReadCache = isReadCache;
	}

}
