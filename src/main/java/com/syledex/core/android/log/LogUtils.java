/*
 * Static logging front end: while enabled, each call writes to the Android log and then, if a
 * LogWriter has been set, forwards the same level, tag and message to it. The enabled flag and the
 * writer are static, so one setting applies to every caller in the process. Level values passed on
 * are the android.util.Log priority constants.
 */
package com.syledex.core.android.log;

import android.util.Log;

public class LogUtils {

	/**
	 * Null until setLogWriter is called, so by default entries go only to the Android log.
	 */
	private static LogWriter writer;

	/**
	 * Starts true; setting it false suppresses both the Android log and the writer.
	 */
	private static boolean enabled = true;

	private LogUtils() {
		super();
	}

	/**
	 * With no writer set, entries are dropped here without error.
	 */
	private static void dispatch(int level, String tag, String message) {
		if (writer != null) {
			writer.writeLog(level, tag, message);
		}
	}

	private static void dispatchWithThrowable(int level, String tag, String message, Throwable tr) {
		if (writer != null) {
			writer.writeLog(level, tag, message, tr);
		}
	}

	public static void d(String tag, String message) {
		if (enabled) {
			Log.d(tag, message);
			dispatch(Log.DEBUG, tag, message);
		}
	}

	public static void d(String tag, String message, Throwable tr) {
		if (enabled) {
			Log.d(tag, message, tr);
			dispatchWithThrowable(Log.DEBUG, tag, message, tr);
		}
	}

	public static void e(String tag, String message) {
		if (enabled) {
			Log.e(tag, message);
			dispatch(Log.ERROR, tag, message);
		}
	}

	public static void e(String tag, String message, Throwable tr) {
		if (enabled) {
			Log.e(tag, message, tr);
			dispatchWithThrowable(Log.ERROR, tag, message, tr);
		}
	}

	public static void i(String tag, String message) {
		if (enabled) {
			Log.i(tag, message);
			dispatch(Log.INFO, tag, message);
		}
	}

	public static void i(String tag, String message, Throwable tr) {
		if (enabled) {
			Log.i(tag, message, tr);
			dispatchWithThrowable(Log.INFO, tag, message, tr);
		}
	}

	public static void setLogEnabled(boolean enabled) {
		LogUtils.enabled = enabled;
	}

	/**
	 * Passing null detaches the current writer.
	 */
	public static void setLogWriter(LogWriter writer) {
		LogUtils.writer = writer;
	}

	public static void v(String tag, String message) {
		if (enabled) {
			Log.v(tag, message);
			dispatch(Log.VERBOSE, tag, message);
		}
	}

	public static void v(String tag, String message, Throwable tr) {
		if (enabled) {
			Log.v(tag, message, tr);
			dispatchWithThrowable(Log.VERBOSE, tag, message, tr);
		}
	}

	public static void w(String tag, String message) {
		if (enabled) {
			Log.w(tag, message);
			dispatch(Log.WARN, tag, message);
		}
	}

	public static void w(String tag, String message, Throwable tr) {
		if (enabled) {
			Log.w(tag, message, tr);
			dispatchWithThrowable(Log.WARN, tag, message, tr);
		}
	}
}
