/*
 * Single shared SQLiteOpenHelper for coupon.db, whose NOTICE table holds ID, TYPE and PID. The
 * first getInstance in a process copies a bundled coupon.db from assets into the databases folder
 * when no file is there, then opens the helper at VERSION. executeSql and executeQuerySql work on
 * the static dbHelper rather than this, so getInstance must run first. close clears that static,
 * so the next getInstance builds a new helper.
 */
package cn.welbelor.discount.utils;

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

public class SqliteDBHelper extends SQLiteOpenHelper
{
	public static final int VERSION = 2;
	private static final String TAG=SqliteDBHelper.class.getSimpleName();
	private static String DB_PATH=null;  
	public static String DB_COUPON="coupon.db";
	private static SqliteDBHelper dbHelper =null;
	
	public SqliteDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Runs only when the opened file has no database yet, for example after a failed asset
		// copy.
		db.execSQL("CREATE TABLE [NOTICE]([ID] INTEGER PRIMARY KEY,[TYPE] INTEGER,[PID] INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// A version change drops NOTICE with all saved notices and recreates it empty.
		db.execSQL("DROP TABLE IF EXISTS NOTICE");
		onCreate(db);
	}
	
	@Override
	public synchronized void close() 
	{
		super.close();
		dbHelper = null;
	}
	
	private static void copyDataBase(Context context) throws IOException
	{
		InputStream input =  context.getAssets().open(DB_COUPON);  
		String outFileName = DB_PATH+DB_COUPON;  
		OutputStream output = new FileOutputStream(outFileName);  
		try
		{
			IOUtils.copy(input, output);
		}
		finally
		{
			IOUtils.closeQuietly(input);
			IOUtils.closeQuietly(output);
		}
	} 
	
	public static SqliteDBHelper getInstance(Context context)
	{
		if(dbHelper==null)
		{
			LogUtils.d(TAG, "dbHelper = null");
			// DB_PATH is set once per process, so after close() the existence check and asset copy
			// are not repeated.
			if(DB_PATH==null)
			{
				DB_PATH = "data/data/" +context.getPackageName()+"/databases/"; 
				File dbFolder=new File(DB_PATH);
				if(!dbFolder.exists())
				{
					dbFolder.mkdir();
				}
				File dbFile=new File(dbFolder,DB_COUPON);
				if(!dbFile.exists())
				{
					try
					{
						copyDataBase(context);
					}
					catch (IOException e) 
					{
						LogUtils.e(TAG, "IOException", e);
						// A partly copied file is dropped, so the helper creates the table afresh.
						dbFile.delete();
					}
				}
			}
			dbHelper=new SqliteDBHelper(context, DB_COUPON, null, VERSION);
		}
		return dbHelper;
	}
	
	public interface QueryCallBack
	{
		void query(Cursor cursor);
	}

	public void executeSql(String sql,Object[] param)
	{
		// Uses the static singleton rather than this instance.
		SQLiteDatabase db=dbHelper.getWritableDatabase();
		if(param==null)
		{
			db.execSQL(sql);
		}
		else
		{
			db.execSQL(sql, param);
		}
	}
	
	public void executeQuerySql(String sql,String[] param,QueryCallBack callBack)
	{
		SQLiteDatabase db=null;
		try
		{
			db=dbHelper.getWritableDatabase();
		}
		catch (Exception e) 
		{
			// Falls back to a readable handle when a writable one cannot be opened.
			db=dbHelper.getReadableDatabase();
		}
		Cursor cursor=db.rawQuery(sql, param);
		try
		{
			if(callBack!=null)
			{
				callBack.query(cursor);
			}
		}
		finally
		{
			// The cursor is closed once the callback returns, so a callback must finish reading
			// inside query.
			cursor.close();
		}
	}
}
