/*
 * Coupon entity filled through setters. It carries display text, shop contact details and
 * position, validity dates, the user's own favorite and praise flags, and images. Images arrive
 * one at a time through addCouponImage into a list that starts empty, while the partner shop list
 * stays null until setDiscountShopList is called. brandID, brandName, status and createTime have
 * setters only.
 */
package cn.welbelor.discount.modules.coupon;

import android.graphics.Bitmap;

import cn.welbelor.discount.view.CouponImage;

import com.syledex.core.android.lang.entity.Entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 优惠券实体类 */
public class Coupon extends Entity {

	private static final long serialVersionUID = 1L;

	private String merchantImgUrl;// 品牌小图Url
	private int brandID;
	private String brandName;
	private String title;
	private String detail;// 优惠内容
	private String discount;// 折扣, 对应ic_discount_%s图片
	/**
	 * A plain int with no range enforced here; a coupon whose rate was never set reports 0.
	 */
	private int rate;// 优惠力度
	private String shopName;
	private String telNumber;
	private String address;
	/**
	 * Coordinates are kept as the strings they arrive as, so a caller that needs numbers must
	 * parse them and handle null or malformed text.
	 */
	private String longitude;
	private String latitude;
	/**
	 * Either date may be null when not set, and nothing here checks that startDate comes before
	 * endDate.
	 */
	private Date startDate;
	private Date endDate;
	private int status;
	private Date createTime;
	/**
	 * 参与优惠的店铺描述, 以及店铺列表
	 */
	private String discountShop;
	/**
	 * Declared as an ArrayList, the type Intent.putParcelableArrayListExtra accepts, and its
	 * elements are Parcelable CouponPartner objects.
	 */
	private ArrayList<CouponPartner> discountShopList;
	private List<CouponImage> couponImages = new ArrayList<CouponImage>();
	/**
	 * Both flags default to false until they are set.
	 */
	private boolean favorite;// 是否收藏
	private boolean praise;// 是否已赞
	/**
	 * Holds the loaded image in memory; it is null until setBitmap is called.
	 */
	private Bitmap bitmap;
	/**
	 * 是否读取自缓存
	 */
	private boolean readCache;

	public String getMerchantImgUrl() {
		return merchantImgUrl;
	}

	public void setMerchantImgUrl(String merchantImgUrl) {
		this.merchantImgUrl = merchantImgUrl;
	}

	public void setBrandID(int brandID) {
		this.brandID = brandID;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public int getRate() {
		return rate;
	}

	public void setRate(int rate) {
		this.rate = rate;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getTelNumber() {
		return telNumber;
	}

	public void setTelNumber(String telNumber) {
		this.telNumber = telNumber;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getDiscountShop() {
		return discountShop;
	}

	public void setDiscountShop(String discountShop) {
		this.discountShop = discountShop;
	}

	/**
	 * Returns null until the list is set, unlike getCouponImages.
	 */
	public ArrayList<CouponPartner> getDiscountShopList() {
		return discountShopList;
	}

	public void setDiscountShopList(ArrayList<CouponPartner> discountShopList) {
		this.discountShopList = discountShopList;
	}

	public void addCouponImage(CouponImage image) {
		couponImages.add(image);
	}

	/**
	 * Returns the live list rather than a copy, so any change the caller makes shows up in this
	 * coupon.
	 */
	public List<CouponImage> getCouponImages() {
		return couponImages;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isPraise() {
		return praise;
	}

	public void setPraise(boolean praise) {
		this.praise = praise;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isReadCache() {
		return readCache;
	}

	public void setReadCache(boolean readCache) {
		this.readCache = readCache;
	}
}
