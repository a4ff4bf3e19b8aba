/*
 * Appends each entry as one tab-separated line to a file in the given directory, opening and
 * closing the file on every write. The throwable variant adds a stack trace after the message and
 * then goes through the plain write. Failures are reported only to the Android log and never reach
 * the caller.
 */
package com.syledex.core.android.log;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLogWriter implements LogWriter {

	private static final String TAG = FileLogWriter.class.getName();

	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	private String fileName;

	private File logDirectory;

	/**
	 * Uses app.log as the file name.
	 */
	public FileLogWriter(File logDirectory) {
		super();
		this.fileName = "app.log";
		this.logDirectory = logDirectory;
	}

	public FileLogWriter(File logDirectory, String fileName) {
		super();
		this.fileName = fileName;
		this.logDirectory = logDirectory;
	}

	/**
	 * Maps an android.util.Log priority to one letter; any other value, such as Log.ASSERT, gives
	 * an empty string.
	 */
	private String levelName(int level) {
		String levelName = "";
		switch (level) {
		case Log.ERROR:
			levelName = "E";
			break;
		case Log.DEBUG:
			levelName = "D";
			break;
		case Log.VERBOSE:
			levelName = "V";
			break;
		case Log.WARN:
			levelName = "W";
			break;
		case Log.INFO:
			levelName = "I";
			break;
		}

		return levelName;
	}

	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}
		Throwable t = tr;
		// Walks the whole cause chain, so a host-lookup failure nested at any depth is written
		// with no stack trace.
		while (t != null) {
			if (t instanceof UnknownHostException) {
				return "";
			}
			t = t.getCause();
		}
		StringWriter sw = new StringWriter();
		tr.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	@Override
	public void writeLog(int level, String tag, String message) {

		FileWriter writer = null;
		try {
			// A new SimpleDateFormat is built on each call because that class is not thread-safe
			// to share.
			String logMessage = String.format("Level: %s \t Time: %s \t Tag: %s \t Message: %s \n", levelName(level), new SimpleDateFormat(DATE_FORMAT).format(new Date()), tag, message);
			// The true flag appends instead of truncating; a missing directory makes this throw,
			// which is caught below.
			writer = new FileWriter(new File(logDirectory, fileName), true);
			writer.write(logMessage);
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public void writeLog(int level, String tag, String message, Throwable t) {
		// String.valueOf turns a null message into the text null, and the newline puts the trace
		// on its own lines.
		StringBuilder messageBuilder = new StringBuilder(String.valueOf(message)).append('\n');
		messageBuilder.append(getStackTraceString(t));
		writeLog(level, tag, messageBuilder.toString());
	}
}
