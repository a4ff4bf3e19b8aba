/*
 * Holds the application context and package name, and derives per-package cache and log folders
 * under external storage. It creates them on demand or deletes them. setApplication must run
 * first, because packageName fills the paths. An online-mode flag is stored alongside.
 */
package com.syledex.core.android.lang;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class ApplicationHelper {
    /**
     * Not assigned in this class, so getCacheDir and clearCache rebuild the File from the path on
     * every call.
     */
    private File cacheDir;
    protected Context context;
    private File logDir;
    private String packageName;
    private boolean onlineMode = true;

    /**
     * Returns the given directory, or the path after creating it, or null when mkdirs fails.
     */
    private File ensureDirectory(File dir, String path) {
	if (dir == null) {
	    dir = new File(path);
	    if (!dir.exists()) {
		if (!dir.mkdirs()) {
		    dir = null;
		}
	    }
	}
	return dir;
    }

    /**
     * Deletes a folder with its content. The result is not checked.
     */
    private void deleteFile(File file, String path) {
	if (file == null) {
	    file = new File(path);
	}
	if (file.exists()) {
	    FileUtils.deleteQuietly(file);
	}
    }

    public void clearCache() {
	deleteFile(cacheDir, getCachFolderPath());
    }

    public void clearLog() {
	deleteFile(logDir, getLogFolderPath());
    }

    /**
     * For example, package "com.example.app" gives
     * "<external>/Android/data/com.example.app/cache/". Before setApplication, the segment reads
     * "null".
     */
    protected String getCachFolderPath() {
	return String.format(Environment.getExternalStorageDirectory().getAbsolutePath()
	    + "/Android/data/%s/cache/", packageName);
    }

    protected String getLogFolderPath() {
	return String.format(Environment.getExternalStorageDirectory().getAbsolutePath()
	    + "/Android/data/%s/log/", packageName);
    }

    public File getCacheDir() {
	return ensureDirectory(cacheDir, getCachFolderPath());
    }

    public File getLogDir() {
	return ensureDirectory(logDir, getLogFolderPath());
    }

    public boolean isOnlineMode() {
	return onlineMode;
    }

    public void setApplication(Application application) {
	this.context = application.getApplicationContext();
	this.packageName = this.context.getPackageName();
    }

    public void setOnlineMode(boolean onlineMode) {
	this.onlineMode = onlineMode;
    }

}
