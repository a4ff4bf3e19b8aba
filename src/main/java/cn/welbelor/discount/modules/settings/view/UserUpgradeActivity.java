/*
 * Lets the user link the anonymous coupon account to a Sina Weibo or QQ login, then asks the
 * coupon server to upgrade or switch the account. The Sina path runs UMSnsService OAuth, and its
 * listener stores the token and nickname in the shared CouponApplicationHelper. The QQ path chains
 * a broadcast receiver for the access token, an open id callback and a nickname callback, each
 * storing its result in the helper. Both paths end in upgradeAccount, which records the platform
 * and runs upgradeUserWorker. The worker reads the credentials back from the helper, so every
 * helper setter for the platform must run before upgradeAccount.
 */
package cn.welbelor.discount.modules.settings.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.user.User;
import cn.welbelor.discount.modules.user.service.UserService;
import cn.welbelor.discount.modules.user.service.UserServiceImpl;

import com.syledex.android.mvc.KaKaDroidActivity;
import com.syledex.android.sns.QQSnsHelper;
import com.syledex.core.android.lang.StringUtils;
import com.syledex.core.android.log.LogUtils;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import org.json.JSONException;
import org.json.JSONObject;

public class UserUpgradeActivity extends CouponActivity {

	/**
	 * Platform constant from SettingsActivity, set by upgradeAccount and read later by the
	 * worker's execute and callback.
	 */
	private int shareTo;
	private CouponApplicationHelper helper;
	private UserService userService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.user_upgrade_layout);
		// Singleton holding the login state that the OAuth steps, the worker and backToWhenSuccess
		// share.
		helper = CouponApplicationHelper.getInstance();
		userService = new UserServiceImpl();
		
		this.setModuleTitle(R.string.user_login);
		this.showTopLeftButton(getString(R.string.settings_title));
		// Must exist before upgradeByQQ runs, since that method and the QQ callbacks use it
		// without a null check.
		this.qqSnsHelper = new QQSnsHelper(UserUpgradeActivity.this, getString(R.string.qq_app_id), getString(R.string.qq_callback));
	}
	
	public void upgradeBySina(View view){
		// Writing off a Sina account that is already logged in forces a fresh OAuth, so the stored
		// token and nickname come from the account signing in now.
		if(helper.isSinaLogin()){
			UMSnsService.writeOffAccount(this, UMSnsService.SHARE_TO.SINA);
		}
		
		UMSnsService.oauthSina(this, listener);	
	}
	
	public void upgradeByQQ(View view){
		
		// Registered before auth so the token broadcast is caught; the failure paths and the
		// nickname callback unregister it.
		this.qqSnsHelper.registerBroadcastReceiver(this.qqAuthReceiver);
		this.qqSnsHelper.auth();
	}
	
	private void backToWhenSuccess(int shareTo,String nickName,String userName){
		Intent intent = new Intent();
		intent.putExtra("SHARE_TO", shareTo);
		intent.putExtra("NICK_NAME", nickName);
		intent.putExtra("USER_NAME", userName);
		// UPGRADE tells the caller whether this was a first upgrade: with isUpgrade false the
		// extra is true, and with it already true the extra is false (a switch).
		if(helper.isUpgrade()){
			intent.putExtra("UPGRADE", false);
		}else{
			intent.putExtra("UPGRADE", true);
		}
		// Set only after the check above, so the extra reflects the state before this call.
		helper.setUpgrade(true);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private void upgradeAccount(int shareTo){
		// Stored before executeTask because the worker reads the field, not a parameter.
		this.shareTo = shareTo;
		this.executeTask(upgradeUserWorker);
		
	}
	
	@Override
	protected void handleUnknownException(Exception e) {
		// Also called directly by the Sina listener when fetching the nickname fails.
		super.handleUnknownException(e);
		makeToast(getString(R.string.upgrade_error));
	}
	
	private UMSnsService.OauthCallbackListener listener = new UMSnsService.OauthCallbackListener() {
		@Override
		public void onError(UMSNSException e,
				UMSnsService.SHARE_TO shareTo) {

		}

		@Override
		public void onComplete(Bundle value, UMSnsService.SHARE_TO shareTo) {
			// The token is read from UMSnsService, not from the value bundle; without a non-empty
			// "key" the previously stored Sina token stays in the helper.
			JSONObject token = UMSnsService.getAccessToken(UserUpgradeActivity.this, UMSnsService.SHARE_TO.SINA);
			try {
				if(token.has("key") && StringUtils.isNotEmpty(token.getString("key")))
					helper.setSinaToken(token.getString("key"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			LogUtils.d("Coupon", "sina token received");
			try {
				// 获取新浪用户信息
				if(shareTo == UMSnsService.SHARE_TO.SINA){
					String nickName = UMSnsService.getUserNickname(UserUpgradeActivity.this, UMSnsService.SHARE_TO.SINA);
					// Nickname and login flag go into the helper first, because the worker reads
					// getSinaNickName from it.
					helper.setSinaNickName(nickName);
					helper.setSinaLogin(true);
					upgradeAccount(SettingsActivity.SHARETO_SINA);
				}
			} catch (UMSNSException e) {
				handleUnknownException(e);
			}
		}
	};
	
	private QQSnsHelper qqSnsHelper;
	private BroadcastReceiver qqAuthReceiver  = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle exts = intent.getExtras();
			String accessToken = exts.getString("access_token");			
			String expiresIn = exts.getString("expires_in");
			// An empty token counts as failure; the receiver is dropped here, while on success it
			// stays registered until the nickname callback ends.
			if(StringUtils.isEmpty(accessToken)){
				makeToast(getString(R.string.qq_auth_error));
				UserUpgradeActivity.this.unregisterReceiver(qqAuthReceiver);
			}else{
				helper.setQqToken(accessToken);
				// expires_in arrives as a string extra and is converted with Integer.valueOf
				// before storing.
				helper.setQQExpiresIn(Integer.valueOf(expiresIn));
				qqSnsHelper.getOpenId(accessToken, getQQOpenIdCallback);
				
			}
		}
		
	};
	
	private Handler.Callback getQQOpenIdCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Returning true below marks each message as handled by this callback.
			if(msg.obj instanceof QQSnsHelper.QQSnsError){
				QQSnsHelper.QQSnsError error = (QQSnsHelper.QQSnsError) msg.obj;
				makeToast(error.getMessage());
				UserUpgradeActivity.this.unregisterReceiver(qqAuthReceiver);
			}else if(msg.obj instanceof OpenId){
				OpenId openId = (OpenId) msg.obj;
				helper.setQqOpenId(openId.getOpenId());
				helper.setQqLogin(true);
				// The nickname request reuses the token stored by the receiver together with the
				// open id just received.
				qqSnsHelper.getQQNickName(helper.getQqToken(),openId.getOpenId(), getQQNickNameCallback);
				
			}
			return true;
		}
	};
	
	private Handler.Callback getQQNickNameCallback = new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if(msg.obj instanceof QQSnsHelper.QQSnsError){
				QQSnsHelper.QQSnsError error = (QQSnsHelper.QQSnsError) msg.obj;
				makeToast(error.getMessage());
			}else if(msg.obj instanceof UserInfo){
				UserInfo userInfo = (UserInfo) msg.obj;
				helper.setQqNickName(userInfo.getNickName());
				upgradeAccount(SettingsActivity.SHARETO_QQ);
			}
			// Runs for both error and success, ending the QQ flow that upgradeByQQ started.
			UserUpgradeActivity.this.unregisterReceiver(qqAuthReceiver);
			return true;
		}
	};
	private KaKaDroidActivity.AsyncWorker<User> upgradeUserWorker = new KaKaDroidActivity.AsyncWorker<User>() {

		@Override
		public User execute() throws Exception {
			// Once upgraded, the account is switched instead.
			if(helper.isUpgrade()){
				// Sina sends its token as the account token with null sex and area and age 0; QQ
				// sends the open id plus the stored sex, area and age.
				return shareTo == SettingsActivity.SHARETO_SINA ? userService.switchUser(UserService.USERTYPE_SINA, helper.getUserId(),  helper.getAnonymityName(), helper.getCouponAccessToken(), helper.getSinaToken(), helper.getSinaNickName(), null, null, 0) : 
					userService.switchUser(UserService.USERTYPE_QQ, helper.getUserId(),  helper.getAnonymityName(), helper.getCouponAccessToken(), helper.getQqOpenId(), helper.getQqNickName(), helper.getQqSex(), helper.getQqArea(), helper.getQqAge());
			}
			
			return shareTo == SettingsActivity.SHARETO_SINA ? userService.upgrade(UserService.USERTYPE_SINA, helper.getUserId(),  helper.getAnonymityName(), helper.getCouponAccessToken(), helper.getSinaToken(), helper.getSinaNickName(), null, null, 0) : 
				userService.upgrade(UserService.USERTYPE_QQ, helper.getUserId(),  helper.getAnonymityName(), helper.getCouponAccessToken(), helper.getQqOpenId(), helper.getQqNickName(), helper.getQqSex(), helper.getQqArea(), helper.getQqAge());

		}

		@Override
		public void callback(User result) throws Exception {
			// A null user only shows a toast, and the activity stays open for another try. A switch
			// answers with the other account's user, whose id and token the later requests carry.
			if(result != null){
				helper.setUserName(result.getNickName());
				helper.setUserId(result.getId());
				helper.setAnonymityName(result.getAnonymityName());
				helper.setAnonymityId(result.getAnonymityId());
				helper.setCouponAccessToken(result.getAccessToken());
				if(shareTo == SettingsActivity.SHARETO_SINA){
					backToWhenSuccess(shareTo, helper.getSinaNickName(), result.getNickName());
				}else{
					backToWhenSuccess(shareTo, helper.getQqNickName(), result.getNickName());
				}
			}else{
				makeToast(getString(R.string.upgrade_error));
			}

		}
	};
}
