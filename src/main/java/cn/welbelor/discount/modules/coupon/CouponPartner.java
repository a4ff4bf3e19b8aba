/*
 * Partner shop entity whose five string fields travel between activities as a Parcelable.
 * writeToParcel writes the fields in a fixed order, and CREATOR reads them back in that same
 * order. Parcel strings carry no names, so adding or moving a field means changing both places in
 * the same way. Only these five strings are written, so nothing held by the Entity superclass
 * crosses the parcel.
 */
package cn.welbelor.discount.modules.coupon;

import android.os.Parcel;
import android.os.Parcelable;

import com.syledex.core.android.lang.entity.Entity;

/** 参与优惠的店铺, 以Parcelable方式在Intent中传递 */
public class CouponPartner extends Entity implements Parcelable {

	private static final long serialVersionUID = 1L;

	private String area;
	private String tel;
	private String address;
	private String longitude;
	private String latitude;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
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

	/**
	 * Returns 0 because the parcel holds no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(area);
		dest.writeString(tel);
		dest.writeString(address);
		dest.writeString(longitude);
		dest.writeString(latitude);
	}

	public static final Parcelable.Creator<CouponPartner> CREATOR = new Parcelable.Creator<CouponPartner>() {

		public CouponPartner createFromParcel(Parcel source) {
			CouponPartner partner = new CouponPartner();
			// The read order must match the write order: area, tel, address, longitude, latitude.
			partner.setArea(source.readString());
			partner.setTel(source.readString());
			partner.setAddress(source.readString());
			partner.setLongitude(source.readString());
			partner.setLatitude(source.readString());
			return partner;
		}

		public CouponPartner[] newArray(int size) {
			return new CouponPartner[size];
		}
	};
}
