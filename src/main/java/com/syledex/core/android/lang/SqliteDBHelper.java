/*
 * Provides one shared SQLiteOpenHelper for the process and seeds its database file from the
 * same-named asset when no file exists yet. getInstance works out the databases folder once,
 * creates it, copies the asset if needed, then builds the helper. Queries run through
 * executeQuerySql, which passes the cursor to a callback; other statements go through executeSql.
 * close clears the shared helper so the next getInstance builds a new one.
 */
package com.syledex.core.android.lang;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syledex.core.android.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

public class SqliteDBHelper extends SQLiteOpenHelper {

	private static final String TAG = SqliteDBHelper.class.getSimpleName();
	public static final int VERSION = 2;
	private static SqliteDBHelper instance = null;
	private static String databasePath = null;

	/**
	 * Writes to databasePath + databaseName, so databasePath must already be set, as getInstance
	 * does before calling this; an asset that cannot be opened throws IOException to the caller.
	 */
	private static void copyDatabaseFromAssets(Context context, String databaseName) throws IOException {
		InputStream is = context.getAssets().open(databaseName);
		String out = databasePath + databaseName;
		OutputStream os = new FileOutputStream(out);

		try {
			IOUtils.copy(is, os);
		} finally {
			IOUtils.closeQuietly(is);
			os.close();
		}
	}

	/**
	 * Synchronized on the class, so concurrent first calls build only one helper; once an instance
	 * exists, the context and databaseName arguments are ignored.
	 */
	public static synchronized SqliteDBHelper getInstance(Context context, String databaseName) {
		if (instance == null) {
			LogUtils.d(TAG, "dbHelper = null");
			// databasePath is never reset, not even by close, so the folder and asset checks run
			// only on the first creation in a process.
			if (databasePath == null) {
				// The trailing slash lets copyDatabaseFromAssets append the file name directly.
				databasePath = "data/data/" + context.getPackageName() + "/databases/";
				File dbFolder = new File(databasePath);
				if (!dbFolder.exists()) {
					// mkdir creates only the last folder level.
					dbFolder.mkdir();
				}
				File dbFile = new File(dbFolder,databaseName);
				// An existing database file is never overwritten by the asset.
				if(!dbFile.exists()){
					try {
						copyDatabaseFromAssets(context, databaseName);
					} catch (IOException e) {
						// A failed copy is only logged; the helper is still created below.
						LogUtils.e(TAG,"IOException", e);
					}
				}
			}

			// SQLiteOpenHelper opens the file lazily and compares its stored version with VERSION,
			// which decides whether onCreate or onUpgrade runs.
			instance = new SqliteDBHelper(context, databaseName, null, VERSION);
		}
		return instance;
	}

	public SqliteDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Resetting instance makes the next getInstance call construct a fresh helper.
	 */
	@Override
	public synchronized void close() {
		super.close();
		instance = null;
	}

	/**
	 * If opening for writing throws, the query falls back to a read-only handle. The cursor is
	 * closed as soon as the callback returns, so the callback must read everything it needs before
	 * returning. A null callback still runs the query.
	 */
	public void executeQuerySql(String sql, String[] args, QueryCallBack callBack) {
		SQLiteDatabase db;
		try {
			db = getWritableDatabase();
		} catch (Exception e) {
			db = getReadableDatabase();
		}
		Cursor c = db.rawQuery(sql, args);
		if (callBack != null) {
			callBack.query(c);
		}
		c.close();
	}

	/**
	 * Null args runs the statement with no bind arguments; otherwise each element binds to a ?
	 * placeholder in order.
	 */
	public void executeSql(String sql, Object[] args) {
		SQLiteDatabase db = getWritableDatabase();
		if (args == null) {
			db.execSQL(sql);
		} else {
			db.execSQL(sql, args);
		}
	}

	public interface QueryCallBack {
		public void query(Cursor c);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the opened database reports version 0, which includes a freshly created
		// empty file.
		db.execSQL("CREATE TABLE [NOTICE]([ID] INTEGER PRIMARY KEY,[TYPE] INTEGER,[PID] INTEGER)");
	}

	/**
	 * Empty, so a version change leaves the schema as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
