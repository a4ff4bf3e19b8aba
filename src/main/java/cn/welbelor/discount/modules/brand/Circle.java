/*
 * Brand-area entity filled field by field through setters, with images appended one at a time
 * through addImage. The image list starts empty and is never null, so addImage needs no setup.
 * brandID is an Integer and may be null, so unboxing it into an int throws NullPointerException.
 * type, cityId, rank, content and smallLogo have setters only, so this class never hands them
 * back.
 */
package cn.welbelor.discount.modules.brand;

import cn.welbelor.discount.view.CouponImage;

import com.syledex.core.android.lang.entity.Entity;

import java.util.ArrayList;
import java.util.List;

/** 商圈实体类 */
public class Circle extends Entity {

	private static final long serialVersionUID = 1L;

	private int baId;// ba id
	private Integer brandID;// 所属品牌id
	private String name;
	private int type;
	private int cityId;
	private int rank;
	private String content;
	private String smallLogo;
	private boolean follow;// 是否关注
	private List<CouponImage> images = new ArrayList<CouponImage>();

	public int getBaId() {
		return baId;
	}

	public void setBaId(int baId) {
		this.baId = baId;
	}

	public Integer getBrandID() {
		return brandID;
	}

	public void setBrandID(Integer brandID) {
		this.brandID = brandID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSmallLogo(String smallLogo) {
		this.smallLogo = smallLogo;
	}

	public boolean isFollow() {
		return follow;
	}

	public void setFollow(boolean follow) {
		this.follow = follow;
	}

	public void addImage(CouponImage image) {
		images.add(image);
	}
}
