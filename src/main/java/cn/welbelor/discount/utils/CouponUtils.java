/*
 * Static helpers for location, bitmap bytes, a device-derived id, version name, day counts and
 * brand follow state, plus the notice records kept in the NOTICE table. saveNoticeToDB wipes that
 * table and rewrites it from the four lists of a UserNoticeModel, tagging each row with a type
 * code. getUserNoticeFromDB reads the rows of one type back through SqliteDBHelper. During that
 * read the shared noticeCallback appends into the static notices field, so the query and the
 * callback depend on that field. checkNotice and setNotice then test and edit such lists in
 * memory, matching on PId.
 */
package cn.welbelor.discount.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.modules.brand.Brand;
import cn.welbelor.discount.modules.brand.Circle;
import cn.welbelor.discount.modules.coupon.UserNotice;

import com.syledex.core.android.lang.GeoService;
import com.syledex.core.android.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CouponUtils 
{
	public static boolean push=false;
	/**
	 * Codes stored in the TYPE column: saveNoticeToDB writes them and getUserNoticeFromDB filters
	 * on them.
	 */
	public static int NOTICETYPE_FAVORITE=1;//折扣收藏
	public static int NOTICETYPE_PRAISE=2;//折扣点赞
	public static int NOTICETYPE_FOLLOW_BRAND=3;//品牌关注
	public static int NOTICETYPE_FOLLOW_MARKET=4;//商场关注
	/**
	 * Replaced by a fresh list on each getUserNoticeFromDB call before noticeCallback fills it, so
	 * a list returned earlier is not touched by later reads.
	 */
	private static List<UserNotice> notices;

	
	
	public static Location getLocation(Context context)
	{
		// The context is handed to GeoService before the current location is asked for.
		GeoService.setContext(context);
		return GeoService.getCurrentLocation();
	}
	
	public static byte[] getBitmapByteArray(Bitmap bitmap)
	{
		if(bitmap==null)
		{
			return null;
		}
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output; a null
		// bitmap returns null before this point.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
		return bos.toByteArray();
	}

	/** 由设备号、SIM卡序列号和ANDROID_ID组合成的uuid */
	public static String getUUID(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// Concatenating with "" turns a null id into the text "null", so the hashCode calls below
		// never receive null.
		String tmDevice = "" + tm.getDeviceId();// 设备号
		String tmSerial = "" + tm.getSimSerialNumber();// SIM卡序列号
		String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		// The high 64 bits come from the ANDROID_ID hash; the low 64 bits put the device id hash
		// in the upper half and OR in the SIM serial hash.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		String uniqueId = deviceUuid.toString();
		LogUtils.d("debug", "uuid=" + uniqueId);
		return uniqueId;
	}
	
	public static String getLocalMacAddress(Context context)
	{
	    WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo info = wifi.getConnectionInfo();
	    return info.getMacAddress();
	}
	
	public static List<UserNotice> getUserNoticeFromDB(Context context,int type)
	{
		notices=new ArrayList<UserNotice>();
		SqliteDBHelper sqliteDBHelper=SqliteDBHelper.getInstance(context);
		try
		{
			// Ordering by id keeps the order in which saveNoticeToDB inserted the rows.
			String sql="select * from [NOTICE] where [TYPE]="+String.valueOf(type)+" order by id";
			// Any exception is swallowed, so a failed read returns whatever notices were gathered,
			// possibly an empty list.
			sqliteDBHelper.executeQuerySql(sql, null, CouponUtils.noticeCallback);
		}
		catch (Exception e) 
		{
		}
		return notices;
	}
	
	/**
	 * Shared by every read and writes into the static notices field, which getUserNoticeFromDB
	 * must reset before each query.
	 */
	private static SqliteDBHelper.QueryCallBack noticeCallback=new SqliteDBHelper.QueryCallBack() 
	{
		@Override
		public void query(Cursor cursor) 
		{
			// Ids are renumbered from 1 for each read rather than taken from the ID column, so
			// three favorite rows get ids 1, 2 and 3.
			int id=1;
			while(cursor.moveToNext())
			{
				UserNotice notice=new UserNotice();
				notice.setId(id);
				// With select * the columns follow the table layout ID, TYPE, PID, so index 2 is
				// PID.
				notice.setPId(cursor.getInt(2));
				++id;
				CouponUtils.notices.add(notice);
			}			
		}
	};
	
	/**
	 * Linear scan that stops at the first notice whose PId equals id; an empty list gives false.
	 */
	public static boolean checkNotice(List<UserNotice> notices,int id)
	{		
		boolean result=false;
		for(int i=0;i<notices.size();++i)
		{
			UserNotice notice=notices.get(i);
			if(notice.getPId()==id)
			{
				result=true;
				break;
			}
		}
		return result;
	}
	
	public static void setNotice(List<UserNotice> notices,int id,boolean checked)
	{
		// Checking adds a notice carrying only the PId, and only if none has that PId yet, so the
		// list holds no duplicates from this path.
		if(checked)
		{
			boolean exists=false;
			for(int i=0;i<notices.size();++i)
			{
				UserNotice notice=notices.get(i);
				if(notice.getPId()==id)
				{
					exists=true;
					break;
				}
			}
			if(!exists)
			{
				UserNotice notice=new UserNotice();
				notice.setPId(id);
				notices.add(notice);				
			}
		}
		else
		{
			for(int i=0;i<notices.size();++i)
			{
				UserNotice notice=notices.get(i);
				if(notice.getPId()==id)
				{					
					notices.remove(i);
				}
			}
		}
	}
	
	/**
	 * Synchronized so two saves cannot interleave their delete and inserts. All rows are deleted,
	 * then favorites, praises, brand follows and market follows are inserted in that order under
	 * one running ID. For example, two favorites and one praise give IDs 1 and 2 with type 1 and
	 * ID 3 with type 2.
	 */
	public static synchronized void saveNoticeToDB(Context context,UserNoticeModel noticeModel)
	{
		SqliteDBHelper sqliteDBHelper=SqliteDBHelper.getInstance(context);
		try
		{
			String sql="delete from [NOTICE]";
			sqliteDBHelper.executeSql(sql, null);
			int index=1;
			List<UserNotice> notices=noticeModel.getFavoriteNotice();
			for(int i=0;i<notices.size();++i)
			{
				sql="insert into [NOTICE] values(";
				sql+=String.valueOf(index)+",";
				sql+=String.valueOf(NOTICETYPE_FAVORITE)+",";
				sql+=String.valueOf(notices.get(i).getPId())+")";

				sqliteDBHelper.executeSql(sql, null);
				++index;
			}
			notices=noticeModel.getPraiseNotice();
			for(int i=0;i<notices.size();++i)
			{
				sql="insert into [NOTICE] values(";
				sql+=String.valueOf(index)+",";
				sql+=String.valueOf(NOTICETYPE_PRAISE)+",";
				sql+=String.valueOf(notices.get(i).getPId())+")";
				sqliteDBHelper.executeSql(sql, null);
				++index;
			}		

			notices=noticeModel.getBrandFollowNotice();
			for(int i=0;i<notices.size();++i)
			{
				sql="insert into [NOTICE] values(";
				sql+=String.valueOf(index)+",";
				sql+=String.valueOf(NOTICETYPE_FOLLOW_BRAND)+",";
				sql+=String.valueOf(notices.get(i).getPId())+")";
				sqliteDBHelper.executeSql(sql, null);	
				++index;
			}

			notices=noticeModel.getMarketFollowNotice();
			for(int i=0;i<notices.size();++i)
			{
				sql="insert into [NOTICE] values(";
				sql+=String.valueOf(index)+",";
				sql+=String.valueOf(NOTICETYPE_FOLLOW_MARKET)+",";
				sql+=String.valueOf(notices.get(i).getPId())+")";			
				sqliteDBHelper.executeSql(sql, null);
				++index;
			}
			// Closing also clears the helper singleton, so the next getInstance builds a new
			// helper.
			sqliteDBHelper.close();
		}
		catch (Exception e) 
		{
		}
	}
	
	/**
	 * A brand counts as followed when any of its circles is followed; a brand with no circles is
	 * set to not followed.
	 */
	public static void checkBrandFollowed(Brand brand)
	{
		List<Circle> circles=brand.getCircles();
		for(int i=0;i<circles.size();++i)
		{
			Circle circle=circles.get(i);
			if(circle.isFollow())
			{
				brand.setFollow(true);
				return;
			}
		}
		brand.setFollow(false);
	}
	
	public static String getAppVersionName(Context context) 
	{
		String versionName = "";
		try 
		{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
			context.getPackageName(), 0);
			versionName = packageInfo.versionName;
			// A missing or empty version name, or a failed package lookup, yields "".
			if (versionName == null || versionName.length() <= 0) 
			{
			return "";
			}
		} 
		catch (Exception e) 
		{

		}
		return versionName;
	}
	
	public static long calculateDayDiffs(Date startdate,Date enddate)
	{
		// Both dates are cut to midnight before subtracting, so only calendar days count: 23:00 on
		// the 1st to 01:00 on the 2nd gives 1. A parse failure gives 0. The span is rounded, as a
		// day with a daylight-saving change is an hour short or long.
		SimpleDateFormat formatter=new SimpleDateFormat("yyyyMMdd");
		long dayDiffs=0l;
		try 
		{
			startdate=formatter.parse(formatter.format(startdate));
			enddate=formatter.parse(formatter.format(enddate));
			// The sign follows the argument order: an enddate before startdate gives a negative
			// count.
			dayDiffs= Math.round((enddate.getTime()-startdate.getTime())/(1000*60*60*24.0));
		} 
		catch (ParseException e) 
		{
			e.printStackTrace();
		}
		return dayDiffs;
	}
}
