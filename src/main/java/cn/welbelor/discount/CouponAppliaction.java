/*
 * On startup the app registers itself with the shared helper. It can replace ServiceURLs.HOST_URL
 * with the HOST_URL manifest meta-data, then sets up logging from the LOG_ENABLED meta-data.
 */
package cn.welbelor.discount;

import android.app.Application;

import com.syledex.core.android.lang.ApplicationUtils;
import com.syledex.core.android.log.FileLogWriter;
import com.syledex.core.android.log.LogUtils;

public class CouponAppliaction extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		//初始化CouponApplicationHelper
		CouponApplicationHelper helper = CouponApplicationHelper.getInstance();
		// This must run before setSystemLogStatus, which asks the helper for getLogDir.
		helper.setApplication(this);
		
		// The API address may be set in the manifest (meta-data HOST_URL).
		String hostUrl = (String)new ApplicationUtils(getApplicationContext()).readMeta("HOST_URL");
		// If the meta-data is absent, the HOST_URL already in ServiceURLs is kept.
		if (hostUrl != null) {
			ServiceURLs.HOST_URL = hostUrl;
		}
		
		//日志开关控制
		setSystemLogStatus();
	}
	
	/**
	 * 根据LOG_ENABLED配置判断是否开启系统日志，
	 * 开启时同时输出log文件
	 */
	private void setSystemLogStatus() {
		//程序当前的日志配置
		Boolean logEnabled = (Boolean)new ApplicationUtils(getApplicationContext()).readMeta("LOG_ENABLED");
		
		// If LOG_ENABLED is absent, the logging settings are left unchanged.
		if (logEnabled != null) {
			LogUtils.setLogEnabled(logEnabled.booleanValue());
			
			// When logging is on, logs are also written to coupon.log in the helper's log
			// directory.
			if (logEnabled) {
				CouponApplicationHelper helper = CouponApplicationHelper.getInstance();
				FileLogWriter logWriter = new FileLogWriter(helper.getLogDir(), "coupon.log");
				LogUtils.setLogWriter(logWriter);
			}
		}
	}
}
