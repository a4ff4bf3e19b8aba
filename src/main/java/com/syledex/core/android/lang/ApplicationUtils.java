package com.syledex.core.android.lang;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.syledex.core.android.log.LogUtils;

/**
 * Utilities for accessing Android application.
 * 
 */
public class ApplicationUtils {
    private Context context;
    private PackageManager packageManager;
    private ApplicationInfo applicationInfo;

    /**
     * The context is kept to look up this application's own package.
     */
    public ApplicationUtils(Context context) {
	this.context = context;
	this.packageManager = context.getPackageManager();
    }

    /**
     * Get the version code of application.
     * 
     * @return the versionCode of application.
     */
    public int getAppVersionCode() {
	try {
	    PackageInfo packageInfo = packageManager
		    .getPackageInfo(context.getPackageName(), 0);
	    return packageInfo.versionCode;
	} catch (Exception e) {
	    LogUtils.e("VersionInfo", "Exception", e);
	    throw new SystemException(e);
	}
    }

    /**
     * Gets the version name of application.
     * 
     * @return Version name of application.
     */
    public String getAppVersionName() {
	// Same failure rule as getAppVersionCode.
	try {
	    PackageInfo packageInfo = packageManager
		    .getPackageInfo(context.getPackageName(), 0);
	    return packageInfo.versionName;
	} catch (Exception e) {
	    LogUtils.e("VersionInfo", "Exception", e);
	    throw new SystemException(e);
	}
    }

    /**
     * Reads the value in the meta-data section of AndroidManifest.xml file, and return it.
     * @param key Meta-data key.
     * @return Meta-data value. Returns <code>null</code> if can't find the value.
     */
    public Object readMeta(String key) {
	// ApplicationInfo is loaded once with GET_META_DATA and then reused.
	try {
	    if (applicationInfo == null) {
		applicationInfo = context.getPackageManager()
			.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	    }
	    // metaData is null when the manifest has no meta-data at all. The resulting exception is
	    // wrapped as SystemException rather than returning null.
	    return applicationInfo.metaData.get(key);
        } catch (Exception e) {
	    throw new SystemException(e);
        }
    }
}
