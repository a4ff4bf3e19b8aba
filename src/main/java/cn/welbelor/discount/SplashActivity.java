/*
 * Runs the startup chain behind the splash screen. Four initialization components are registered
 * in onCreate, then initApplication starts them; each one's description is shown while it runs and
 * cleared when it finishes. The components share state through fields and the
 * CouponApplicationHelper singleton. The first decides whether brand recommendations are needed,
 * the second records online mode and can stop the chain, the third registers the device when
 * online, and the fourth reads the push time from system config. On completion the app opens the
 * recommended-brand list or NavigationActivity.
 */
package cn.welbelor.discount;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.modules.settings.SystemConfig;
import cn.welbelor.discount.modules.settings.service.SystemConfigService;
import cn.welbelor.discount.modules.settings.service.SystemConfigServiceImpl;
import cn.welbelor.discount.modules.user.User;
import cn.welbelor.discount.modules.user.service.UserService;
import cn.welbelor.discount.modules.user.service.UserServiceImpl;
import cn.welbelor.discount.modules.welcome.view.RecommendBrandListActivity;
import cn.welbelor.discount.utils.CouponUtils;

import com.syledex.android.app.view.AppInitializationComponent;
import com.syledex.android.mvc.DefaultSplashActivity;
import com.syledex.core.android.lang.ApplicationUtils;
import com.syledex.core.android.lang.DigitalUtils;
import com.syledex.core.android.lang.NetworkingDetector;
import com.syledex.core.android.log.LogUtils;

import java.util.List;

public class SplashActivity extends DefaultSplashActivity {

	private ProgressBar progressBar;

	private TextView initializationTip;

	private String TAG = getClass().getName();

	private CouponApplicationHelper helper;

	private UserService memberService;

	private SystemConfigService configService;
	
	private UserNoticeModel noticeModel;
	
	/**
	 * Set by injectionWorker and read by networkDetector and initApplicationCompleted, so it must
	 * be decided before either of them uses it.
	 */
	private boolean showRecommendBrandActivity = false;

	private AppInitializationComponent injectionWorker = new AppInitializationComponent() {

		@Override
		public String getDescription() {
			return "系统初始化...";
		}

		@Override
		public boolean performInitialization() {
			showRecommendBrandActivity = !helper.isRecommendBrand();
			
			return true;
		}

		@Override
		public void breakInitChain() {
		}

	};
	private AppInitializationComponent networkDetector = new AppInitializationComponent() {

		@Override
		public String getDescription() {
			return "加载中...";
		}

		@Override
		public boolean performInitialization() {
			// Stops the chain only when offline while recommendations are still needed. Offline
			// with showRecommendBrandActivity true gives false; offline with it false, or any
			// online case, gives true.
			boolean canContinue = false;
			NetworkingDetector networkingDetector = new NetworkingDetector(SplashActivity.this);
			
			helper.setOnlineMode(networkingDetector.hasAvailableNetworking());
			if (helper.isOnlineMode() || !showRecommendBrandActivity) {
				canContinue = true;
			}
			if (helper.isOnlineMode()) {
				noticeModel.setGetFollowBrand(false);
				noticeModel.setGetFollowMarket(false);
			}
			
			return canContinue;
		}

		@Override
		public void breakInitChain() {
			// Hides the progress bar, shows the no-network text and a dialog whose OK button
			// finishes the splash instead of moving on.
			progressBar.setVisibility(View.GONE);
			initializationTip.setText(R.string.not_network);
			AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
			builder.setIcon(R.drawable.icon36).setMessage(R.string.open_network)
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
						}
					}).show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_layout);

		helper = CouponApplicationHelper.getInstance();
		memberService = new UserServiceImpl();
		configService = new SystemConfigServiceImpl();
		noticeModel = UserNoticeModel.getInstance();

		initializationTip = (TextView) findViewById(R.id.initialization_tip);
		progressBar = (ProgressBar) findViewById(R.id.splash_processor);

		// Order matters: networkDetector reads showRecommendBrandActivity set by injectionWorker,
		// and checkAppRegister reads the online mode that networkDetector stores. The components
		// declared below onCreate are already built here, because field initializers run when the
		// activity is constructed.
		addInitializationComponent(injectionWorker);
		addInitializationComponent(networkDetector);
		addInitializationComponent(checkAppRegister);
		addInitializationComponent(downloadSystemConfigComponent);

		initApplication();
	}

	private AppInitializationComponent checkAppRegister = new AppInitializationComponent() {

		@Override
		public boolean performInitialization() {
			ApplicationUtils appUtil = new ApplicationUtils(SplashActivity.this);
			// The version is stored on every run, online or not.
			helper.setAppVersion(appUtil.getAppVersionName());

			// Registration is attempted only when online and not yet registered; otherwise nothing
			// is sent and the chain continues.
			if (helper.isOnlineMode() && !helper.isAppRegister()) {
				String uuid = CouponUtils.getUUID(SplashActivity.this);
				String macAddress = CouponUtils.getLocalMacAddress(SplashActivity.this);
				LogUtils.d("splash activity", "uuid = " + uuid);
				LogUtils.d("splash activity", "mac = " + macAddress);
				if (macAddress == null)
					macAddress = "00:00:00:00:00:00";

				// The registration key is the MD5 of the UUID followed by the MAC string, sent
				// with the platform name "android".
				String hash = DigitalUtils.md5(uuid + macAddress);
				LogUtils.d("coupon splash activity", "check app register hash = " + hash);
				User user = memberService.register(hash, "android");
				// A null user leaves the registered flag false, so a later run of this component
				// tries again. The user id is only overwritten when the server returned one.
				if (user != null) {
					helper.setAppRegister(true);
					if (user.getId() != null) {
						helper.setUserId(user.getId());
					}
					helper.setAnonymityName(user.getAnonymityName());
					helper.setAnonymityId(user.getAnonymityId());
					helper.setCouponAccessToken(user.getAccessToken());
					helper.setExpireTime(user.getExpireTime());
				} else {
					helper.setAppRegister(false);
				}
			}
			return true;
		}

		@Override
		public String getDescription() {
			return "加载中...";
		}

		@Override
		public void breakInitChain() {
		}
	};
	
	private AppInitializationComponent downloadSystemConfigComponent = new AppInitializationComponent() {

		@Override
		public boolean performInitialization() {
			try {
				List<SystemConfig> configs = configService.query();
				if (configs != null && configs.size() > 0) {
					SystemConfig systemConfig = null;
					for (int i = 0; i < configs.size(); i++) {
						systemConfig = configs.get(i);
						if ("push_time".equals(systemConfig.getType())) {
							// Example: a push_time value of "09:30" splits into hour 9 and minute
							// 30. A value without a colon or with non-numeric parts throws, and
							// the exception is logged below.
							String[] time = systemConfig.getValue().split("\\:");
							helper.setNotifyHour(Integer.valueOf(time[0]));
							helper.setNotifyMinitue(Integer.valueOf(time[1]));
						}
					}
				}
			} catch (Exception e) {
				LogUtils.e(TAG, "get system config error : " + e.getMessage());
			}
			// Always true, so a failed or empty config download never stops startup; the previous
			// notify time is simply kept.
			return true;
		}

		@Override
		public String getDescription() {
			return "加载中...";
		}

		@Override
		public void breakInitChain() {
		}
	};

	@Override
	protected void handleUnknownException(Exception e) {
		super.handleUnknownException(e);
		LogUtils.e(TAG, "exception = " + e.getMessage());
	}

	@Override
	protected void initializingComponent(AppInitializationComponent comp) {
		// Shows each component's own description while it runs.
		initializationTip.setText(comp.getDescription());
	}

	@Override
	protected void initializationComponentDone(AppInitializationComponent comp) {
		initializationTip.setText("");
	}

	/**
	 * 应用程序初始化完毕后，进入程序的控制界面
	 */
	private void initApplicationCompleted() {
		// Goes to the recommendation list when isRecommendBrand() was false, and to the tabbed
		// main screen otherwise.
		Class<?> activityClass = showRecommendBrandActivity ? RecommendBrandListActivity.class
				: NavigationActivity.class;
		startActivity(new Intent(this, activityClass));
		// Finishing removes the splash from the back stack, so Back from the next screen does not
		// return here.
		finish();
	}

	@Override
	protected void initializationCompleted() {
		initApplicationCompleted();
	}
}
