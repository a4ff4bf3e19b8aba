/*
 * Renders and edits the app's settings screen, using the shared CouponApplicationHelper as the
 * store for notification, Sina and QQ binding, account and About state. onCreate fills the views
 * from that stored state, and click handlers named in the layout change it. QQ binding runs as a
 * chain: qqRegister registers qqAuthReceiver and starts auth, the receiver stores the token and
 * asks for the open id, getQQOpenIdCallback stores it and asks for the nickname, and
 * getQQNickNameCallback updates the views and unregisters the receiver. Sina binding goes through
 * the Umeng OAuth listener, account switching comes back through onActivityResult with request
 * code 2, and About data is loaded by a background worker.
 */
package cn.welbelor.discount.modules.settings.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import cn.welbelor.discount.CouponActivity;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.settings.About;
import cn.welbelor.discount.modules.settings.service.AboutService;
import cn.welbelor.discount.modules.settings.service.AboutServiceImpl;
import cn.welbelor.discount.service.AlarmWorker;

import com.syledex.android.mvc.KaKaDroidActivity.AsyncWorker;
import com.syledex.android.sns.QQSnsHelper;
import com.syledex.android.sns.QQSnsHelper.QQSnsError;
import com.syledex.core.android.lang.StringUtils;
import com.syledex.core.android.log.LogUtils;
import com.feedback.UMFeedbackService;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengUpdateListener;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.bean.UserInfo;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.OauthCallbackListener;
import com.umeng.api.sns.UMSnsService.SHARE_TO;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;

import org.json.JSONObject;

/**
 * 设置activity
 * @defgroup Settings 设置活动
 * @ingroup ModuleView
 */
public class SettingsActivity extends CouponActivity implements OnCheckedChangeListener
{

	private static final String TAG = SettingsActivity.class.getName();
	/**
	 * onActivityResult compares the "SHARE_TO" extra against these codes; any value other than
	 * SHARETO_SINA updates the QQ row.
	 */
	public static int SHARETO_SINA = 1;
	public static int SHARETO_QQ = 2;
	/**
	 * Assigned in initComponent, so every handler assumes onCreate has already called it.
	 */
	private CouponApplicationHelper helper;
	private CheckBox push;
	private Button sinaBindButton;
	private TextView sinaUser;

	private Button qqBindButton;
	private TextView qqUser;
	private TextView userName;
	private View userLayout;
	private View userInfo;
	private Button upgrade;
	private AboutService aboutService;
	private AlarmWorker alarmWorker;
	private QQSnsHelper qqSnsHelper;
	/**
	 * Second step of QQ binding, called with the result of getOpenId. An error shows its message
	 * and unregisters the receiver, ending the chain. An OpenId is stored, the login flag is set,
	 * and the nickname is requested with the token the receiver saved before this step.
	 */
	private Callback getQQOpenIdCallback = new Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			LogUtils.d("getQQOpenIdCallback", "handleMessage");
			if (msg.obj instanceof QQSnsError)
			{
				QQSnsError error = (QQSnsError) msg.obj;
				makeToast(error.getMessage());
				unregisterReceiver(qqAuthReceiver);
			} else if (msg.obj instanceof OpenId)
			{
				OpenId openId = (OpenId)msg.obj;
				helper.setQqOpenId(openId.getOpenId());
				helper.setQqLogin(true);
				qqSnsHelper.getQQNickName(helper.getQqToken(), openId.getOpenId(), getQQNickNameCallback);
			}
			return true;
		}
	};
	
	/**
	 * Last step of QQ binding: a UserInfo sets the stored nickname, label and button. The receiver
	 * is unregistered for both an error and a UserInfo result.
	 */
	private Callback getQQNickNameCallback = new Callback(){

		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.obj instanceof QQSnsError)
			{
				QQSnsError error = (QQSnsError) msg.obj;
				makeToast(error.getMessage());
			} else if (msg.obj instanceof UserInfo)
			{
				UserInfo userInfo = (UserInfo) msg.obj;
				helper.setQqNickName(userInfo.getNickName());
				qqUser.setText(userInfo.getNickName());
				qqBindButton.setText(getString(R.string.unregister));
				qqBindButton.setSelected(true);
			}
			unregisterReceiver(qqAuthReceiver);
			return true;
		}
	};

	@Override
	public void onCreate(android.os.Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run first, because every later line here reads the views and helper it assigns.
		initComponent();
		setModuleTitle(R.string.settings_title);
		setFirstLevelActivity(true);
		qqSnsHelper = new QQSnsHelper(this, getString(R.string.qq_app_id), getString(R.string.qq_callback));
		// 初始化设置界面
		push.setChecked(helper.isNotify());
		// The listener is attached only after setChecked restores the saved value, so loading the
		// screen does not call onCheckedChanged and reschedule or cancel the alarm.
		push.setOnCheckedChangeListener(this);
		// 绑定按钮正确显示
		sinaBindButton.setSelected(helper.isSinaLogin());
		sinaBindButton.setText(helper.isSinaLogin() ? getString(R.string.unregister) : getString(R.string.register));
		if (helper.isSinaLogin())
		{
			sinaUser.setText(helper.getSinaNickName());
		}

		qqBindButton.setSelected(helper.isQqLogin());
		qqBindButton.setText(helper.isQqLogin() ? getString(R.string.unregister) : getString(R.string.register));
		if (helper.isQqLogin())
		{
			qqUser.setText(helper.getQqNickName());
		}

		// The account section appears only for an app-registered user. An upgraded user sees the
		// user name and the upgrade button is hidden; an anonymous user sees the anonymity id and
		// a button labelled upgrade.
		if (helper.isAppRegister())
		{
			userInfo.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.VISIBLE);
			if (helper.isUpgrade())
			{
				upgrade.setText(R.string.switch_user);
				userName.setText(String.valueOf(helper.getUserName()));
				upgrade.setVisibility(View.GONE);
			} else
			{
				upgrade.setText(R.string.upgrade);
				userName.setText(String.valueOf(helper.getAnonymityId()));
				LogUtils.d("Coupon setting activituy", String.valueOf(helper.getUserId()));
			}
		}
		else
		{
			userInfo.setVisibility(View.GONE);
			userLayout.setVisibility(View.GONE);
		}
		// Starts the background About fetch; the screen does not wait for it.
		getAboutContent();
	}

	/**
	 * First step after QQ auth returns. An empty access_token ends the chain with a toast and
	 * unregisters the receiver. Otherwise the token and expires_in are stored and the open id is
	 * requested, so expires_in must parse as a decimal integer whenever a token is present.
	 */
	private BroadcastReceiver qqAuthReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Bundle exts = intent.getExtras();
			String accessToken = exts.getString("access_token");
			String expiresIn = exts.getString("expires_in");
			LogUtils.d("qqAuthReceiver", "accessToken");
			if (StringUtils.isEmpty(accessToken))
			{
				makeToast(getString(R.string.qq_auth_error));
				unregisterReceiver(qqAuthReceiver);
			} else
			{
				helper.setQqToken(accessToken);
				helper.setQQExpiresIn(Integer.valueOf(expiresIn));
				qqSnsHelper.getOpenId(accessToken, getQQOpenIdCallback);
			}
		}
		
	};
	
	private void initComponent()
	{
		setContentView(R.layout.settings_layout);
		sinaBindButton = (Button) findViewById(R.id.sina_register);
		push = (CheckBox) findViewById(R.id.push_button);
		sinaUser = (TextView) findViewById(R.id.sina_user_name);
		qqBindButton = (Button) findViewById(R.id.qq_register);
		qqUser = (TextView) findViewById(R.id.qq_user_name);
		userInfo = findViewById(R.id.user_information_text);
		userName = (TextView) findViewById(R.id.user_information);
		userLayout = findViewById(R.id.user_information_layout);
		upgrade = (Button) findViewById(R.id.upgrade_button);
		helper = CouponApplicationHelper.getInstance();
		aboutService = new AboutServiceImpl();
		alarmWorker = AlarmWorker.getInstance();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Clears the listener set in checkUpdate, so a check result that arrives after the screen
		// stops neither shows a dialog nor a toast here.
		MobclickAgent.setUpdateListener(null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause()
	{

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume()
	{
		
	}

	/**
	 * 新浪绑定处理
	 * @param view
	 */
	public void sinaRegister(View view)
	{
		// When bound, the Umeng account is cleared along with the label, button and flag; when not
		// bound, OAuth starts and the result arrives in listener.
		if (helper.isSinaLogin())
		{
			UMSnsService.writeOffAccount(SettingsActivity.this, SHARE_TO.SINA);
			sinaUser.setText("");
			sinaBindButton.setText(getString(R.string.register));
			sinaBindButton.setSelected(false);
			helper.setSinaLogin(false);
		} else
		{
			UMSnsService.oauthSina(this, listener);
		}
	}
	
	public void qqRegister(View view)
	{
		// Unbinding only resets the views and the login flag; the stored token, open id and
		// nickname stay in the helper. Binding registers the receiver before auth, so the
		// broadcast that auth sends can reach it.
		if (helper.isQqLogin())
		{
			qqBindButton.setText(getString(R.string.register));
			qqBindButton.setSelected(false);
			qqUser.setText("");
			helper.setQqLogin(false);
		} else
		{
			qqSnsHelper.registerBroadcastReceiver(qqAuthReceiver);
			qqSnsHelper.auth();
		}
	}

	/**
	 * 关注App
	 * @param view
	 */
	public void followApp(View view)
	{
		// When Sina is bound, posts a friendships/create request for the app's Sina uid using the
		// stored token; failures are only logged. When not bound, it starts Sina binding instead,
		// and the null view is harmless because sinaRegister does not read it.
		if (helper.isSinaLogin())
		{
			Weibo weibo = Weibo.getInstance();
			WeiboParameters parameters = new WeiboParameters();
			parameters.add("uid", getString(R.string.app_sina_id));
			AccessToken accessToken = new AccessToken(helper.getSinaToken(), getString(R.string.sina_secret));
			weibo.setAccessToken(accessToken);
			String result;
			try
			{
				result = weibo.request(this, "https://api.weibo.com/2/friendships/create.json", parameters, "POST",
						weibo.getAccessToken());
				LogUtils.d(TAG, result);
			} catch (Exception e)
			{
				LogUtils.e(TAG, e.getMessage());
			}
		} else
		{
			sinaRegister(null);
		}
	}

	public void clearCache(View view)
	{
		// The cache and log are cleared only from the positive button; cancel just closes the
		// dialog.
		new AlertDialog.Builder(this).setIcon(R.drawable.icon36).setMessage(R.string.clear_notice)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						helper.clearCache();
						helper.clearLog();
						makeToast(getString(R.string.clear_ok));
					}
				}).setNegativeButton(getString(R.string.cancel), null).show();
	}

	/**
	 * 帐号切换/升级点击事件
	 * @param view
	 */
	public void changeAccount(View view)
	{
		Intent intent = new Intent(this, UserUpgradeActivity.class);
		// When this screen is hosted inside a parent activity, the request is launched from the
		// parent, so the result goes to the parent rather than straight to this activity.
		if(getParent() != null)
		{
			getParent().startActivityForResult(intent, 2);
		}
		else
		{
			startActivityForResult(intent, 2);
		}
	}
	
	public void aboutClick(View view)
	{
		startActivity(new Intent(this, AboutActivity.class));
	}

	public void feedback(View view)
	{
		UMFeedbackService.openUmengFeedbackSDK(this);
	}
	public void maybelike(View view)
	{
		startActivity(new Intent(this, MaybeLikeActivity.class));
	}
	public void checkUpdate(View view)
	{
		// Automatic popup is turned off so that onUpdateListener decides whether to show the
		// update dialog or the no-update toast.
		MobclickAgent.update(this);
		MobclickAgent.updateAutoPopup = false;
		MobclickAgent.setUpdateListener(onUpdateListener);
	}
	

	/**
	 * 服务设置处理
	 */
	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked)
	{
		// The choice is saved first; checking schedules notifications from the helper's settings
		// and unchecking cancels the alarm.
		helper.setNotify(checked);
		if (checked)
		{
			alarmWorker.notifySchedule(this, helper);
		} else
		{
			alarmWorker.cancelAlarm(this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Request code 2 matches changeAccount. A missing SHARE_TO extra defaults to SHARETO_SINA,
		// so the Sina row is updated in that case.
		if(requestCode == 2 && resultCode == Activity.RESULT_OK)
		{
			int shareTo = intent.getIntExtra("SHARE_TO", SHARETO_SINA);
			String nickName = intent.getStringExtra("NICK_NAME");
			String userNickName = intent.getStringExtra("USER_NAME");
			boolean upgrade = intent.getBooleanExtra("UPGRADE", false);
			userName.setText(userNickName);
			if(upgrade)
			{
				makeToast(getString(R.string.upgrade_success));
			}
			else
			{
				makeToast(getString(R.string.switch_success));
			}
			this.upgrade.setText(R.string.switch_user);
			// Overwrites the USER_NAME extra set above with the name stored in the helper.
			userName.setText(helper.getUserName());
			if(shareTo == SHARETO_SINA)
			{
				sinaUser.setText(nickName);
				sinaBindButton.setText(getString(R.string.unregister));
				sinaBindButton.setSelected(true);
			}
			else
			{
				qqUser.setText(nickName);
				qqBindButton.setText(getString(R.string.unregister));
				qqBindButton.setSelected(true);
			}
		}
	}

	// 新浪授权回调监听器
	private OauthCallbackListener listener = new OauthCallbackListener()
	{

		@Override
		public void onComplete(Bundle value, SHARE_TO platform)
		{
			// The Sina token is read before the platform check, but only a SINA completion changes
			// any state.
			JSONObject token = UMSnsService.getAccessToken(SettingsActivity.this, SHARE_TO.SINA);
			try
			{
				if (platform == SHARE_TO.SINA)
				{
					LogUtils.d(TAG, "access token = " + token.toString());
					// Key and secret are each saved only when present and non-empty, so a missing
					// field keeps the earlier stored value.
					if (token.has("key") && StringUtils.isNotEmpty(token.getString("key")))
					{
						helper.setSinaToken(token.getString("key"));
					}
					if (token.has("secret") && StringUtils.isNotEmpty(token.getString("secret")))
					{
						helper.setSinaSecret(token.getString("secret"));
					}
					sinaUser.setText(UMSnsService.getUserNickname(SettingsActivity.this, SHARE_TO.SINA));
					sinaBindButton.setText(getString(R.string.unregister));
					sinaBindButton.setSelected(true);
					helper.setSinaLogin(true);
				}
			} catch (Exception e)
			{
				// An exception thrown before the last line of the block leaves the login flag
				// unset, so the screen keeps showing Sina as unbound.
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UMSNSException e, SHARE_TO platform)
		{

		}
	};


	// 自动升级监听器
	private UmengUpdateListener onUpdateListener = new UmengUpdateListener()
	{
		@Override
		public void onUpdateReturned(int ret)
		{
			// Return 0 shows the update dialog, 1 shows the up-to-date toast, and any other code
			// does nothing.
			switch (ret)
			{// 如果能升级
			case 0:
				MobclickAgent.showUpdateDialog(SettingsActivity.this);
				break;
				// 如果不能升级
			case 1:
				makeToast(getString(R.string.not_new_version));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 获取关于信息数据
	 */
	private void getAboutContent()
	{
		executeTask(searchAboutContentWorker);
	}

	/**
	 * 异步获取About信息数据的回调
	 */
	private AsyncWorker<About> searchAboutContentWorker = new AsyncWorker<About>(){

		@Override
		public About execute() throws Exception
		{
			About about = null;
			try
			{
				// Any failure is swallowed here and yields null, which callback treats as no data.
				about = aboutService.getAbout();
			} catch (Exception e)
			{
			}
			return about;
		}

		@Override
		public void callback(About data) throws Exception
		{
			// The stored About title, QQ and email are replaced only when the fetch succeeded;
			// after a failure the earlier values stay.
			if (data != null)
			{
				helper.setAboutTitle(data.getTitle());
				helper.setAboutQQ(data.getQq());
				helper.setAboutEmail(data.getEmail());
			}
		}
	};
	
}
