/*
 * Holds the app's saved settings in one shared instance backed by the default SharedPreferences:
 * coupon-service login and token, two social-account logins, city, notification time, guide and
 * push flags, about-page text and app version. setApplication must run first, because it loads
 * every key into fields; until then preferences is null and any setter throws
 * NullPointerException. Getters read only the in-memory fields. Each setter updates its field and
 * then commits that one key, so memory and disk stay in step. Several string getters substitute a
 * fallback for empty values, and cache or log clearing deletes directory entries before deferring
 * to the base class.
 */
package cn.welbelor.discount;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syledex.core.android.lang.ApplicationHelper;
import com.syledex.core.android.lang.StringUtils;
import com.syledex.core.android.log.LogUtils;

import java.io.File;

public class CouponApplicationHelper extends ApplicationHelper {
	/**
	 * Created when the class loads, before any Application exists, so reads return only field
	 * initializers until setApplication loads the stored values.
	 */
	private static CouponApplicationHelper instance = new CouponApplicationHelper();

	/**
	 * Null until getPreferences runs, and every setter dereferences it.
	 */
	private SharedPreferences preferences;

	private int DEFAULT_PAGE_SIZE = 8;
	/**
	 * Not persisted: each process start begins at 8, and setPageSize changes only the running
	 * value.
	 */
	private int pageSize = DEFAULT_PAGE_SIZE;

	/**
	 * Preference key names. Renaming a key makes its previously stored value unreachable, and the
	 * field then falls back to its load default in getPreferences.
	 */
	private String SETTING_APP_REGISTER = "setting_app_register";
	private String SETTING_UPGRADE = "setting_upgrade";
	private String SETTING_USERID = "setting_userid";
	private String SETTING_ANONYMITY_NAME = "setting_anonymity_name";
	private String SETTING_ANONYMITY_ID = "setting_anonymity_id";
	private String SETTING_USER_NAME = "setting_user_name";
	private String SETTING_COUPON_ACCESS_TOKEN = "setting_coupon_access_token";
	private String SETTING_EXPIRE_TIME = "setting_expire_time";
	private String SETTING_RECOMMEND_BRAND = "setting_recommend_brand";
	private String SETTING_CITYID = "setting_cityid";
	private String SETTING_CITY_NAME = "setting_city_name";
	private String SETTING_SINA_ID = "setting_sina_id";
	private String SETTING_SINA_LOGIN = "setting_sina_login";
	private String SETTING_SINA_NICKNAME = "setting_sina_nickname";
	private String SETTING_SINA_TOKEN = "setting_sina_token";
	private String SETTING_SINA_SECRET = "setting_sina_secret";
	private String SETTING_NOTIFICATION = "setting_notification";
	private String SETTING_NOTIFICATION_HOUR = "setting_notification_hour";
	private String SETTING_NOTIFICATION_MINITUE = "setting_notification_minitue";
	private String SETTING_ISTODAY_PUSH_FLAG = "setting_istoday_push_flag";
	private String SETTING_QQ_LOGIN = "setting_qq_login";
	private String SETTING_QQ_TOKEN = "setting_qq_token";
	private String SETTING_QQ_EXPIRES_IN = "setting_qq_expires_in";
	private String SETTING_QQ_OPENID = "setting_qq_openid";
	private String SETTING_QQ_NICKNAME = "setting_qq_nickname";
	private String SETTING_QQ_SEX = "setting_qq_sex";
	private String SETTING_QQ_AREA = "setting_qq_area";
	private String SETTING_QQ_AGE = "setting_qq_age";
	private String SETTING_SHARE_CONTENT = "setting_share_content";
	private String SETTING_ABOUT_TITLE = "setting_about_title";
	private String SETTING_ABOUT_QQ = "setting_about_qq";
	private String SETTING_ABOUT_EMAIL = "setting_about_email";
	private String SETTING_APPVERSION = "setting_appversion";

	private boolean appRegister;
	private boolean upgrade;
	/**
	 * Starts at 1, the same default getPreferences uses, so a fresh install reports 1 both before
	 * and after loading.
	 */
	private int userId = 1;
	private String userName;
	private String anonymityName;
	private String anonymityId;
	private String couponAccessToken;
	private long expireTime;
	/**
	 * Starts at 1, matching the load default in getPreferences.
	 */
	private int cityId = 1;
	private String cityName;
	private boolean recommendBrand;
	private boolean notify;
	private int notifyhour;
	private int notifyMinitue;
	private String sinaId;
	private boolean sinaLogin;
	private String sinaNickName;
	private String sinaToken;
	private String sinaSecret;
	private boolean qqLogin;
	private String qqToken;
	private int qqExpiresIn;
	private String qqOpenId;
	private String qqNickName;
	private String qqSex;
	private String qqArea;
	private int qqAge;
	private String shareContent;
	private String aboutTitle;
	private String aboutQQ;
	private String aboutEmail;
	private String appVersion;

	private String SETTING_GUIDE_FLAG = "setting_guide_flag";
	private String SETTING_GUIDE_FAVORITE_FLAG = "setting_guide_favorite_flag";
	private String SETTING_GUIDE_NOTICE_FLAG = "setting_guide_notice_flag";

	public boolean isGuideFlag() {
		return isGuideFlag;
	}

	public void setGuideFlag(boolean isGuideFlag) {
		this.isGuideFlag = isGuideFlag;
		// commit writes on the calling thread and its boolean result is ignored, so a failed write
		// leaves the field changed while the stored value stays old; every setter below follows
		// the same pattern.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_GUIDE_FLAG, isGuideFlag);
		editor.commit();
	}

	public boolean isGuideFavoriteFlag() {
		return isGuideFavoriteFlag;
	}

	public void setGuideFavoriteFlag(boolean isGuideFavoriteFlag) {
		this.isGuideFavoriteFlag = isGuideFavoriteFlag;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_GUIDE_FAVORITE_FLAG, isGuideFavoriteFlag);
		editor.commit();
	}

	public boolean isGuideNoticeFlag() {
		return isGuideNoticeFlag;
	}

	public void setGuideNoticeFlag(boolean isGuideNoticeFlag) {
		this.isGuideNoticeFlag = isGuideNoticeFlag;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_GUIDE_NOTICE_FLAG, isGuideNoticeFlag);
		editor.commit();
	}

	/**
	 * Loaded by getPreferences with a default of true, so a fresh install reports all three guide
	 * flags as set.
	 */
	private boolean isGuideFlag;
	private boolean isGuideFavoriteFlag;
	private boolean isGuideNoticeFlag;

	public boolean isTodayPushFlag() {
		return isTodayPushFlag;
	}

	public void setTodayPushFlag(boolean isTodayPushFlag) {
		this.isTodayPushFlag = isTodayPushFlag;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_ISTODAY_PUSH_FLAG, isTodayPushFlag);
		editor.commit();
	}

	/**
	 * Loaded with a default of false.
	 */
	private boolean isTodayPushFlag;

	/**
	 * Private, so getInstance is the only way to reach the shared state.
	 */
	private CouponApplicationHelper() {
	}

	/**
	 * Always the same object, and its fields are read and written with no synchronization.
	 */
	public static CouponApplicationHelper getInstance() {
		return instance;
	}

	@Override
	public void setApplication(Application application) {
		super.setApplication(application);
		// Loading happens after super.setApplication because getPreferences reads the inherited
		// context, both for the preferences file and for resource-based defaults.
		getPreferences();
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * No range check, so zero or negative sizes are kept as given.
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isAppRegister() {
		return appRegister;
	}

	public void setAppRegister(boolean appRegister) {
		this.appRegister = appRegister;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_APP_REGISTER, appRegister);
		editor.commit();
	}

	public boolean isUpgrade() {
		return upgrade;
	}

	public void setUpgrade(boolean upgrade) {
		this.upgrade = upgrade;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_UPGRADE, upgrade);
		editor.commit();
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SETTING_USERID, userId);
		editor.commit();
	}

	public String getAnonymityName() {
		LogUtils.d("coupon helper",
				String.format("anonymityName = %s", anonymityName));
		// The log line prints the raw field, which can be null, while the return value never is:
		// null or empty becomes an empty string.
		return StringUtils.isNotEmpty(anonymityName) ? anonymityName : "";
	}

	public void setAnonymityName(String anonymityName) {
		this.anonymityName = anonymityName;
		SharedPreferences.Editor editor = preferences.edit();
		// Passing null to putString removes the key, so the next load yields the empty-string
		// default; the other string setters behave the same way.
		editor.putString(SETTING_ANONYMITY_NAME, anonymityName);
		editor.commit();
	}

	public String getAnonymityId() {
		return StringUtils.isNotEmpty(anonymityId) ? anonymityId : "";
	}

	public void setAnonymityId(String anonymityId) {
		this.anonymityId = anonymityId;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_ANONYMITY_ID, anonymityId);
		editor.commit();
	}

	public String getUserName() {
		return StringUtils.isNotEmpty(userName) ? userName : "";
	}

	public void setUserName(String userName) {
		this.userName = userName;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_USER_NAME, userName);
		editor.commit();
	}

	public String getCouponAccessToken() {
		// An empty result cannot distinguish a token that was never stored from one that was
		// explicitly cleared.
		return StringUtils.isNotEmpty(couponAccessToken) ? couponAccessToken
				: "";
	}

	public void setCouponAccessToken(String couponAccessToken) {
		this.couponAccessToken = couponAccessToken;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_COUPON_ACCESS_TOKEN, couponAccessToken);
		editor.commit();
	}

	public long getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
		SharedPreferences.Editor editor = preferences.edit();
		// Stored exactly as given, and the load default is 0.
		editor.putLong(SETTING_EXPIRE_TIME, expireTime);
		editor.commit();
	}

	public boolean isRecommendBrand() {
		return recommendBrand;
	}

	public void setRecommendBrand(boolean recommendBrand) {
		this.recommendBrand = recommendBrand;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_RECOMMEND_BRAND, recommendBrand);
		editor.commit();
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SETTING_CITYID, cityId);
		editor.commit();
	}

	public String getCityName() {
		// Falls back to the default_city resource even though loading already uses it as the key's
		// default. The fallback covers an empty string passed to setCityName in this or an earlier
		// session.
		return StringUtils.isNotEmpty(cityName) ? cityName : context
				.getString(R.string.default_city);
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_CITY_NAME, cityName);
		editor.commit();
	}

	public String getSinaId() {
		// Returned unmodified, unlike most string getters: after setSinaId(null) it is null for
		// the rest of the session, and empty after the next load.
		return sinaId;
	}

	public void setSinaId(String sinaId) {
		this.sinaId = sinaId;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_SINA_ID, sinaId);
		editor.commit();
	}

	public boolean isSinaLogin() {
		return sinaLogin;
	}

	public void setSinaLogin(boolean sinaLogin) {
		this.sinaLogin = sinaLogin;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_SINA_LOGIN, sinaLogin);
		editor.commit();
	}

	public String getSinaNickName() {
		return StringUtils.isNotEmpty(sinaNickName) ? sinaNickName : "";
	}

	public void setSinaNickName(String sinaNickName) {
		this.sinaNickName = sinaNickName;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_SINA_NICKNAME, sinaNickName);
		editor.commit();
	}

	public String getSinaToken() {
		return StringUtils.isNotEmpty(sinaToken) ? sinaToken : "";
	}

	public void setSinaToken(String sinaToken) {
		this.sinaToken = sinaToken;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_SINA_TOKEN, sinaToken);
		editor.commit();
	}

	public String getSinaSecret() {
		return StringUtils.isNotEmpty(sinaSecret) ? sinaSecret : "";
	}

	public void setSinaSecret(String sinaSecret) {
		this.sinaSecret = sinaSecret;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_SINA_SECRET, sinaSecret);
		editor.commit();
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_NOTIFICATION, notify);
		editor.commit();
	}

	public int getNotifyHour() {
		return notifyhour;
	}

	public void setNotifyHour(int notifyHour) {
		notifyhour = notifyHour;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SETTING_NOTIFICATION_HOUR, notifyHour);
		editor.commit();
	}

	public int getNotifyMinitue() {
		return notifyMinitue;
	}

	public void setNotifyMinitue(int notifyMinitue) {
		this.notifyMinitue = notifyMinitue;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SETTING_NOTIFICATION_MINITUE, notifyMinitue);
		editor.commit();
	}

	public boolean isQqLogin() {
		return qqLogin;
	}

	public void setQqLogin(boolean qqLogin) {
		this.qqLogin = qqLogin;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(SETTING_QQ_LOGIN, qqLogin);
		editor.commit();
	}

	public String getQqToken() {
		// Like getSinaId, returns the raw field, so null is possible after setQqToken(null);
		// getQqOpenId behaves the same.
		return qqToken;
	}

	public void setQqToken(String qqToken) {
		this.qqToken = qqToken;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_QQ_TOKEN, qqToken);
		editor.commit();
	}

	public int getQQExpiresIn() {
		return qqExpiresIn;
	}

	public void setQQExpiresIn(int qqExpiresIn) {
		this.qqExpiresIn = qqExpiresIn;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SETTING_QQ_EXPIRES_IN, qqExpiresIn);
		editor.commit();
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_QQ_OPENID, qqOpenId);
		editor.commit();
	}

	public String getQqNickName() {
		return StringUtils.isNotEmpty(qqNickName) ? qqNickName : "";
	}

	public void setQqNickName(String qqNickName) {
		this.qqNickName = qqNickName;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_QQ_NICKNAME, qqNickName);
		editor.commit();
	}

	public String getQqSex() {
		// The default_qq_sex resource replaces an empty stored value, matching the default used
		// when the key is absent.
		return StringUtils.isNotEmpty(qqSex) ? qqSex : context
				.getString(R.string.default_qq_sex);
	}

	public void setQqSex(String qqSex) {
		this.qqSex = qqSex;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_QQ_SEX, qqSex);
		editor.commit();
	}

	public String getQqArea() {
		// Chains two fallbacks. An empty area yields getCityName, which yields default_city if the
		// city name is also empty, so an area of "" with a city of "" returns the default_city
		// string.
		return StringUtils.isNotEmpty(qqArea) ? qqArea : getCityName();
	}

	public void setQqArea(String qqArea) {
		this.qqArea = qqArea;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_QQ_AREA, qqArea);
		editor.commit();
	}

	public int getQqAge() {
		return qqAge;
	}

	public void setQqAge(int qqAge) {
		this.qqAge = qqAge;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(SETTING_QQ_AGE, qqAge);
		editor.commit();
	}

	public String getShareContent() {
		return StringUtils.isNotEmpty(shareContent) ? shareContent : "";
	}

	public void setShareContent(String shareContent) {
		// Null becomes an empty string before storing, so the key is written rather than removed
		// and this field is never null.
		if (shareContent == null) {
			shareContent = "";
		}
		this.shareContent = shareContent;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_SHARE_CONTENT, shareContent);
		editor.commit();
	}

	public String getAboutTitle() {
		return StringUtils.isNotEmpty(aboutTitle) ? aboutTitle : "";
	}

	public void setAboutTitle(String aboutTitle) {
		this.aboutTitle = aboutTitle;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_ABOUT_TITLE, aboutTitle);
		editor.commit();
	}

	public String getAboutQQ() {
		return StringUtils.isNotEmpty(aboutQQ) ? aboutQQ : "";
	}

	public void setAboutQQ(String aboutQQ) {
		this.aboutQQ = aboutQQ;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_ABOUT_QQ, aboutQQ);
		editor.commit();
	}

	public String getAboutEmail() {
		return StringUtils.isNotEmpty(aboutEmail) ? aboutEmail : "";
	}

	public void setAboutEmail(String aboutEmail) {
		this.aboutEmail = aboutEmail;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_ABOUT_EMAIL, aboutEmail);
		editor.commit();
	}

	public void getPreferences() {
		// Each key is read with its own default, which is what a fresh install or a removed key
		// produces.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		appRegister = preferences.getBoolean(SETTING_APP_REGISTER, false);
		upgrade = preferences.getBoolean(SETTING_UPGRADE, false);
		recommendBrand = preferences.getBoolean(SETTING_RECOMMEND_BRAND, false);
		userId = preferences.getInt(SETTING_USERID, 1);
		userName = preferences.getString(SETTING_USER_NAME, "");
		anonymityName = preferences.getString(SETTING_ANONYMITY_NAME, "");
		anonymityId = preferences.getString(SETTING_ANONYMITY_ID, "");
		couponAccessToken = preferences.getString(SETTING_COUPON_ACCESS_TOKEN,
				"");
		expireTime = preferences.getLong(SETTING_EXPIRE_TIME, 0);
		cityId = preferences.getInt(SETTING_CITYID, 1);
		cityName = preferences.getString(SETTING_CITY_NAME,
				context.getString(R.string.default_city));
		// Notifications default to on when the key is absent.
		notify = preferences.getBoolean(SETTING_NOTIFICATION, true);
		// The notify_clock resource must hold a decimal integer string. Otherwise Integer.valueOf
		// throws NumberFormatException and loading stops here, leaving every later field at its
		// previous value.
		notifyhour = preferences.getInt(SETTING_NOTIFICATION_HOUR,
				Integer.valueOf(context.getString(R.string.notify_clock)));
		notifyMinitue = preferences.getInt(SETTING_NOTIFICATION_MINITUE, 0);
		sinaId = preferences.getString(SETTING_SINA_ID, "");
		sinaLogin = preferences.getBoolean(SETTING_SINA_LOGIN, false);
		sinaNickName = preferences.getString(SETTING_SINA_NICKNAME, "");
		sinaToken = preferences.getString(SETTING_SINA_TOKEN, "");
		sinaSecret = preferences.getString(SETTING_SINA_SECRET, "");
		qqLogin = preferences.getBoolean(SETTING_QQ_LOGIN, false);
		qqToken = preferences.getString(SETTING_QQ_TOKEN, "");
		qqExpiresIn = preferences.getInt(SETTING_QQ_EXPIRES_IN, 0);
		qqOpenId = preferences.getString(SETTING_QQ_OPENID, "");
		qqNickName = preferences.getString(SETTING_QQ_NICKNAME, "");
		qqSex = preferences.getString(SETTING_QQ_SEX,
				context.getString(R.string.default_qq_sex));
		qqArea = preferences.getString(SETTING_QQ_AREA, "");
		qqAge = preferences.getInt(SETTING_QQ_AGE, 0);
		shareContent = preferences.getString(SETTING_SHARE_CONTENT, "");
		aboutTitle = preferences.getString(SETTING_ABOUT_TITLE, "");
		aboutQQ = preferences.getString(SETTING_ABOUT_QQ, "");
		aboutEmail = preferences.getString(SETTING_ABOUT_EMAIL, "");
		// The three guide flags default to true, while the today-push flag below defaults to
		// false.
		isGuideFlag = preferences.getBoolean(SETTING_GUIDE_FLAG, true);
		isGuideNoticeFlag = preferences
				.getBoolean(SETTING_GUIDE_NOTICE_FLAG, true);
		isGuideFavoriteFlag = preferences.getBoolean(
				SETTING_GUIDE_FAVORITE_FLAG, true);
		isTodayPushFlag = preferences.getBoolean(SETTING_ISTODAY_PUSH_FLAG,
				false);

		// Uses the same value that getAppVersion substitutes for an empty string, so a missing key
		// and an empty one both report 1.0.0.0.
		appVersion = preferences.getString(SETTING_APPVERSION, "1.0.0.0");
	}

	public String getAppVersion() {
		return StringUtils.isNotEmpty(appVersion) ? appVersion : "1.0.0.0";
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(SETTING_APPVERSION, appVersion);
		editor.commit();
	}

	/**
	 * Deletes the direct entries of the cache directory. File.delete fails quietly on a non-empty
	 * subdirectory; the base clearCache then deletes the directory with its nested content.
	 */
	@Override
	public void clearCache() {
		File file = getCacheDir();
		if (file.exists() && file.isDirectory()) {
			File[] files = file.listFiles();
			for (File fileCache : files) {
				fileCache.delete();
			}
		}
		// Runs even when the directory is missing or is not a directory.
		super.clearCache();
	}

	/**
	 * Deletes the direct entries of the log directory and ignores each result; a non-empty
	 * subdirectory survives File.delete, and super.clearLog runs afterwards in every case.
	 */
	@Override
	public void clearLog() {
		File logFile = getLogDir();
		if (logFile.exists() && logFile.isDirectory()) {
			File[] files = logFile.listFiles();
			for (File fileCache : files) {
				fileCache.delete();
			}
		}
		super.clearLog();
	}
}
