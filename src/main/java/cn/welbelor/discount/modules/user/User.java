/*
 * User entity for anonymous or third-party login. It holds the anonymous name and id, the qqId and
 * sinaId fields, the nickname, the access token with its expireTime, and login details. device,
 * qqId, sinaId, lastLongTime and ipAddress have setters only, so this class never hands them back.
 */
package cn.welbelor.discount.modules.user;

import com.syledex.core.android.lang.entity.Entity;

import java.util.Date;

/** 用户实体类 */
public class User extends Entity {

	private static final long serialVersionUID = 1L;

	private int device;
	private String anonymityName;
	private String anonymityId;
	private String qqId;
	private String sinaId;
	private String nickName;
	private String accessToken;
	/**
	 * A plain long whose unit is set by whoever calls setExpireTime; nothing here compares it with
	 * the clock, and 0 means it was never set.
	 */
	private long expireTime;
	private Date lastLongTime;// 最后登录时间
	private String ipAddress;

	public void setDevice(int device) {
		this.device = device;
	}

	public String getAnonymityName() {
		return anonymityName;
	}

	public void setAnonymityName(String anonymityName) {
		this.anonymityName = anonymityName;
	}

	public String getAnonymityId() {
		return anonymityId;
	}

	public void setAnonymityId(String anonymityId) {
		this.anonymityId = anonymityId;
	}

	public void setQqId(String qqId) {
		this.qqId = qqId;
	}

	public void setSinaId(String sinaId) {
		this.sinaId = sinaId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}

	public void setLastLongTime(Date lastLongTime) {
		this.lastLongTime = lastLongTime;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
}
