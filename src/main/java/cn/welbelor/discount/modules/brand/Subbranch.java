/*
 * Holds one branch location: its name, address, ids of the owning circle and brand, phone number
 * and content text. Only the phone getter guards against null, turning it into an empty string.
 */
package cn.welbelor.discount.modules.brand;

import com.syledex.core.android.lang.entity.Entity;

public class Subbranch  extends Entity{

	private static final long serialVersionUID = -2595990019485272798L;

	public Subbranch() {
	}

	public Subbranch(int id) {
		super(id);
	}

	private String name;
	private String address;
	private int circleID;
	private int brandID;
	/**
	 * Starts as an empty string; setTelphoneNumber(null) can still store null, which
	 * getTelphoneNumber turns back into an empty string.
	 */
	private String telphoneNumber="";

	public String getName() {
		// Unlike the phone number, name, address and content can come back null.
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getCircleID() {
		return circleID;
	}

	public void setCircleID(int circleID) {
		this.circleID = circleID;
	}

	public int getBrandID() {
		return brandID;
	}

	public void setBrandID(int brandID) {
		this.brandID = brandID;
	}

	public String getTelphoneNumber() {
		if(telphoneNumber==null) telphoneNumber="";
		return telphoneNumber;
	}

	public void setTelphoneNumber(String telphoneNumber) {
		this.telphoneNumber = telphoneNumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	private String  content;
	
	

}
