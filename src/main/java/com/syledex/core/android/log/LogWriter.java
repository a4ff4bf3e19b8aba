/*
 * Receives entries forwarded by LogUtils; level carries an android.util.Log priority constant.
 */
package com.syledex.core.android.log;

public interface LogWriter {

	public void writeLog(int level, String tag, String message);

	public void writeLog(int level, String tag, String message, Throwable t);
}
