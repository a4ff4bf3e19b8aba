/*
 * Builds the request parameters for each user call and passes them, with an endpoint URL and a new
 * UserResponseHandler, to the inherited getDetail, whose User is returned. upgrade and switchUser
 * build the same parameter set and differ only in the URL. The type decides which platform fields
 * go in: Sina sends its id and nickname, and the QQ branch adds sex, area and age.
 */
package cn.welbelor.discount.modules.user.service;

import cn.welbelor.discount.ServiceURLs;
import cn.welbelor.discount.modules.user.User;
import cn.welbelor.discount.service.CouponBaseServiceImpl;

import com.syledex.core.android.log.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class UserServiceImpl extends CouponBaseServiceImpl<User> implements UserService {

	@Override
	public User register(String hash, String device) {
		// A new handler per call, so calls do not share a parsing object.
		UserResponseHandler responseHandler = new UserResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("device", device);
		param.put("key", hash);
		return this.getDetail(ServiceURLs.USER.REGISTER_USER_URL, param, responseHandler);

	}


	@Override
	public User upgrade(int type, int uid, String anonymityName,String accessToken,String accountToken,
			String nickName,String sex,String area,int age) {
		UserResponseHandler responseHandler = new UserResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", String.valueOf(type));
		// Any type other than USERTYPE_SINA, including unknown values, takes the QQ branch.
		if(type == UserService.USERTYPE_SINA){
			param.put("sina_id",accountToken);
			param.put("sina_nickname", nickName);
		}else{
			param.put("qq_openid", accountToken);
			param.put("qq_nickname", nickName);
			param.put("qq_sex", sex);
			param.put("qq_area", area);
			// Age is sent as text, so the 0 that Sina callers pass becomes "0" if it reaches this
			// branch.
			param.put("qq_age", String.valueOf(age));
		}		
		param.put("uid", String.valueOf(uid));
		param.put("anonymity_name", anonymityName);
		param.put("access_token", accessToken);
		// The logged string carries type, nickname, uid and anonymity name only; it is a debug
		// line, not the request that getDetail sends.
		LogUtils.d("upgrade", ServiceURLs.USER.UPGRADE_USER_URL + "&type=" + String.valueOf(type) + "&sina_nickname=" + nickName + "&uid=" 
		+ String.valueOf(uid) +"&anonymity_name=" + anonymityName);
		return this.getDetail(ServiceURLs.USER.UPGRADE_USER_URL, param, responseHandler);
	}


	@Override
	public User switchUser(int type, int uid, String anonymityName, String accessToken,
			String accountToken, String nickName, String sex, String area, int age) {
		UserResponseHandler responseHandler = new UserResponseHandler();
		Map<String, String> param = new HashMap<String, String>();
		param.put("type", String.valueOf(type));
		// Same branching as upgrade: the account token is the Sina id for Sina and the open id for
		// QQ.
		if(type == UserService.USERTYPE_SINA){
			param.put("sina_id",accountToken);
			param.put("sina_nickname", nickName);
		}else{
			param.put("qq_openid", accountToken);
			param.put("qq_nickname", nickName);
			param.put("qq_sex", sex);
			param.put("qq_area", area);
			param.put("qq_age", String.valueOf(age));
		}		
		param.put("uid", String.valueOf(uid));
		param.put("anonymity_name", anonymityName);
		param.put("access_token", accessToken);
		// The same debug line as in upgrade, built on the switch URL.
		LogUtils.d("upgrade", ServiceURLs.USER.SWITCH_USER_URL + "&type=" + String.valueOf(type) + "&sina_nickname=" + nickName + "&uid=" 
		+ String.valueOf(uid) +"&anonymity_name=" + anonymityName);
		return this.getDetail(ServiceURLs.USER.SWITCH_USER_URL, param, responseHandler);
	}
}
