/*
 * Turns a user object in a JSON response from the coupon server into a User. The base handler gets
 * a blank entity from createNewItemInstance and hands it to the static parser, which fills it
 * field by field. Each key is copied only when it is present and its string form is non-empty, so
 * a missing or blank key leaves the User's default value in place.
 */
package cn.welbelor.discount.modules.user.service;

import cn.welbelor.discount.modules.user.User;
import cn.welbelor.discount.service.CouponBaseJsonResponseHandler;

import com.syledex.core.android.rpc.EntityJsonResponseHandler;

import java.util.Date;

import org.json.JSONObject;

public class UserResponseHandler extends
		CouponBaseJsonResponseHandler<User>{

	public UserResponseHandler() {
		super(parser);
	}
	
	@Override
	protected User createNewItemInstance() {
		return new User();
	}	
	
	/**
	 * Stateless, so a single static instance serves every handler.
	 */
	private static final EntityJsonResponseHandler.EntityParser<User> parser = new EntityJsonResponseHandler.EntityParser<User>() {
		
		@Override
		public void process(JSONObject jsonObject, User entity) throws Exception {
			if(jsonObject.has("device") && isNotEmpty(jsonObject.getString("device"))){
				// Checked as a string but read with getInt, so a non-numeric value makes getInt
				// throw out of process.
				entity.setDevice(jsonObject.getInt("device"));
			}
			if(jsonObject.has("anonymity_name") && isNotEmpty(jsonObject.getString("anonymity_name"))){
				entity.setAnonymityName(jsonObject.getString("anonymity_name"));
			}
			if(jsonObject.has("anonymity_id") && isNotEmpty(jsonObject.getString("anonymity_id"))){
				entity.setAnonymityId(jsonObject.getString("anonymity_id"));
			}
			if(jsonObject.has("qq_id") && isNotEmpty(jsonObject.getString("qq_id"))){
				entity.setQqId(jsonObject.getString("qq_id"));
			}
			if(jsonObject.has("sina_id") && isNotEmpty(jsonObject.getString("sina_id"))){
				entity.setSinaId(jsonObject.getString("sina_id"));
			}
			if(jsonObject.has("nickname") && isNotEmpty(jsonObject.getString("nickname"))){
				entity.setNickName(jsonObject.getString("nickname"));
			}
			if(jsonObject.has("access_token") && isNotEmpty(jsonObject.getString("access_token"))){
				entity.setAccessToken(jsonObject.getString("access_token"));
			}
			if(jsonObject.has("expire_time") && isNotEmpty(jsonObject.getString("expire_time"))){
				// expire_time is stored as the raw long, with no unit conversion.
				entity.setExpireTime(jsonObject.getLong("expire_time"));
			}
			if(jsonObject.has("last_logintime") && isNotEmpty(jsonObject.getString("last_logintime"))){
				// last_logintime is in seconds and Date wants milliseconds: 1700 becomes 1700000
				// ms; getLong keeps the product in long arithmetic.
				entity.setLastLongTime(new Date(jsonObject.getLong("last_logintime") * 1000));
			}
			if(jsonObject.has("ip_address") && isNotEmpty(jsonObject.getString("ip_address"))){
				entity.setIpAddress(jsonObject.getString("ip_address"));
			}
		}	
	};
}
