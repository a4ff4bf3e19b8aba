/*
 * Declares the coupon server's user account calls: anonymous registration, upgrading the account
 * to a Sina or QQ login, and switching to one. The type constants pick which platform's fields are
 * sent.
 */
package cn.welbelor.discount.modules.user.service;

import cn.welbelor.discount.modules.user.User;

public interface UserService {
	
	public final static int USERTYPE_QQ = 1;
	public final static int USERTYPE_SINA = 2;
	/**
	 * API 注册（或登陆）分享独发用户账号 
	 * @param hash(用户GUI)
	 * @param device(设备)
	 */
	User register(String hash, String device);
	
	/**
	 * API 升级用户账号 
	 */
	User upgrade(int type,int uid, String anonymityName,String accessToken,String accountToken,
			String nickName,String sex,String area,int age);
	
	/**
	 * API 切换用户账号
	 */
	User switchUser(int type,int uid, String anonymityName,String accessToken,String accountToken,
			String nickName,String sex,String area,int age);
	
}
