/*
 * Hosts the main screen: a TabHost whose five tabs each run an embedded activity (new-coupon list,
 * brand list, follow list, favorite-coupon list and settings) through a LocalActivityManager, with
 * a group of radio buttons acting as the visible tab bar. Checking a radio button switches the tab
 * by its tag. The host's lifecycle callbacks are forwarded to whichever embedded activity is
 * current. While resumed, it listens on the shared event manager for ToggleTabBarEvent to show or
 * hide the button bar, and on creation it starts MobclickAgent error reporting and its update
 * check.
 */
package cn.welbelor.discount;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.event.CouponEventManager;
import cn.welbelor.discount.event.EventListener;
import cn.welbelor.discount.modules.brand.view.BrandListActivity;
import cn.welbelor.discount.modules.brand.view.FollowListActivity;
import cn.welbelor.discount.modules.coupon.view.CouponListActivity;
import cn.welbelor.discount.modules.settings.view.SettingsActivity;

import com.syledex.android.widgets.TabHostBuilder;
import com.mobclick.android.MobclickAgent;
import com.mobclick.android.UmengUpdateListener;

public class NavigationActivity extends CouponActivity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener, EventListener<NavigationActivity.ToggleTabBarEvent> {

	private TabHost tabHost;

	private RadioButton couponTab, brandTab, followTab, favoriteTab, settingsTab;

	/**
	 * Created by TabHostBuilder in onCreate; it maps each tab tag to the running embedded
	 * activity, which getCurrentActivity and onActivityResult look up by the current tag.
	 */
	private LocalActivityManager localActivityManager;

	private Intent couponIntent;

	private Intent brandIntent;

	private Intent followIntent;

	private Intent favoriteIntent;

	private Intent settingsIntent;

	private RadioGroup mainTabGroup;

	private UserNoticeModel noticeModel;

	private CouponEventManager globalEventManager = CouponEventManager.getInstance();

	/**
	 * Sent through CouponEventManager: true shows the bottom radio group and false hides it. The
	 * flag is fixed once built.
	 */
	public static class ToggleTabBarEvent {
		private boolean showTabBar;

		public ToggleTabBarEvent(boolean showTabBar) {
			super();
			this.showTabBar = showTabBar;
		}

		public boolean isShowTabBar() {
			return showTabBar;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.navigation_layout);

		// Must run before setupTabHost and the listener wiring below, which all use the views
		// found here and would otherwise get null.
		initComponent();

		localActivityManager = TabHostBuilder.setupTabHost(this, savedInstanceState, tabHost);

		couponIntent = new Intent(this, CouponListActivity.class);
		couponIntent.putExtra(CouponListActivity.KEY_COUPONTYPE, CouponListActivity.COUPON_LIST_TYPE_NEW);

		brandIntent = new Intent(this, BrandListActivity.class);

		followIntent = new Intent(this, FollowListActivity.class);

		// The favorite tab reuses CouponListActivity; only the KEY_COUPONTYPE extra tells it apart
		// from the new-coupon tab.
		favoriteIntent = new Intent(this, CouponListActivity.class);
		favoriteIntent.putExtra(CouponListActivity.KEY_COUPONTYPE, CouponListActivity.COUPON_LIST_TYPE_FAVORITE);

		settingsIntent = new Intent(this, SettingsActivity.class);

		couponTab.setOnCheckedChangeListener(this);
		// Only the coupon tab also gets a click listener. Clicking an already checked radio button
		// fires no checked-change, so onClick still switches to coupon_tab.
		couponTab.setOnClickListener(this);
		brandTab.setOnCheckedChangeListener(this);
		followTab.setOnCheckedChangeListener(this);
		favoriteTab.setOnCheckedChangeListener(this);
		settingsTab.setOnCheckedChangeListener(this);

		// These tags must match the strings in onCheckedChanged and onClick, or setCurrentTabByTag
		// finds no tab. The first tab added becomes current, so the coupon list shows first.
		tabHost.addTab(tabHost.newTabSpec("coupon_tab").setIndicator(getString(R.string.bottom_coupon))
				.setContent(couponIntent));
		tabHost.addTab(tabHost.newTabSpec("brand_tab").setIndicator(getString(R.string.bottom_brand))
				.setContent(brandIntent));
		tabHost.addTab(tabHost.newTabSpec("follow_tab").setIndicator(getString(R.string.bottom_follow))
				.setContent(followIntent));
		tabHost.addTab(tabHost.newTabSpec("favorite_tab").setIndicator(getString(R.string.bottom_favorite))
				.setContent(favoriteIntent));
		tabHost.addTab(tabHost.newTabSpec("settings_tab").setIndicator(getString(R.string.bottom_setting))
				.setContent(settingsIntent));

		// 友盟接入
		MobclickAgent.onError(this);
		MobclickAgent.update(this);
		MobclickAgent.setUpdateOnlyWifi(false);
		// With auto popup off, the listener below decides whether a dialog appears.
		MobclickAgent.updateAutoPopup = false;
		MobclickAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int status) {
				// Only status 0 opens the update dialog; every other status is ignored.
				switch (status) {
				case 0:
					MobclickAgent.showUpdateDialog(NavigationActivity.this);
					break;
				default:
					break;
				}
			}
		});
	}

	private void initComponent() {
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		couponTab = (RadioButton) findViewById(R.id.tab_coupon);
		brandTab = (RadioButton) findViewById(R.id.tab_brand);
		followTab = (RadioButton) findViewById(R.id.tab_attention);
		favoriteTab = (RadioButton) findViewById(R.id.tab_favorite);
		settingsTab = (RadioButton) findViewById(R.id.tab_settings);
		mainTabGroup = (RadioGroup) findViewById(R.id.main_tab_group);
		noticeModel = UserNoticeModel.getInstance();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Forwarded after super. getCurrentActivity resolves through the current tab tag, so only
		// the visible embedded activity receives these calls; the other lifecycle overrides below
		// work the same way.
		getCurrentActivity().onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton view, boolean checked) {
		// Unchecked callbacks are ignored, so only the newly selected button switches the tab.
		if (checked) {
			switch (view.getId()) {
			case R.id.tab_coupon:
				tabHost.setCurrentTabByTag("coupon_tab");
				break;
			case R.id.tab_brand:
				tabHost.setCurrentTabByTag("brand_tab");
				break;
			case R.id.tab_attention:
				tabHost.setCurrentTabByTag("follow_tab");
				break;
			case R.id.tab_favorite:
				tabHost.setCurrentTabByTag("favorite_tab");
				break;
			case R.id.tab_settings:
				tabHost.setCurrentTabByTag("settings_tab");
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed and removed again in onPause, so a paused navigation
		// screen does not react to tab-bar toggles.
		globalEventManager.registerObserver(ToggleTabBarEvent.class, this);
		getCurrentActivity().onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		globalEventManager.unregisterObserver(ToggleTabBarEvent.class, this);
		getCurrentActivity().onPause();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		getCurrentActivity().onRestart();
	}

	@Override
	public void onStop() {
		super.onStop();
		getCurrentActivity().onStop();
	}

	@Override
	public void onClick(View v) {
		tabHost.setCurrentTabByTag("coupon_tab");
	}

	@Override
	public void onEvent(ToggleTabBarEvent event) {
		// GONE rather than INVISIBLE, so the hidden bar gives up its layout space to the tab
		// content.
		int visibility = event.isShowTabBar() ? View.VISIBLE : View.GONE;
		mainTabGroup.setVisibility(visibility);
	}

	private CouponActivity getCurrentActivity() {
		// The cast requires every tab's activity to be a CouponActivity.
		return (CouponActivity) localActivityManager.getActivity(tabHost.getCurrentTabTag());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		final Activity subActivity = localActivityManager.getActivity(tabHost.getCurrentTabTag());

		// Only the settings tab receives results. Results that arrive while any other tab is
		// current, or when the lookup is null, go nowhere.
		if (subActivity != null && subActivity instanceof SettingsActivity) {
			((SettingsActivity) subActivity).onActivityResult(requestCode, resultCode, data);
		}
	}

}
