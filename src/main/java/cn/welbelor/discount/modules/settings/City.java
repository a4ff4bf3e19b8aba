/*
 * City entity used for city search and for location results; longitude, latitude and status stay
 * the strings they were received as.
 */
package cn.welbelor.discount.modules.settings;

import com.syledex.core.android.lang.entity.Entity;

/** 城市实体类 */
public class City extends Entity {

	private static final long serialVersionUID = 1L;

	private String name;
	private String pName;// 上级名称, 城市检索时先匹配
	private String longitude;
	private String latitude;
	/**
	 * 定位结果: 01 定位成功, 02 城市未开通
	 */
	private String status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * status is a String, so codes such as "01" keep their leading zero; compare them with equals,
	 * not as numbers.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
