/*
 * Schedules two daily repeating wake-up broadcasts that share one notification action. The first
 * fires at the user's chosen time, shifted by a per-id minute offset. The second first fires a
 * fixed number of minutes from now. Each PendingIntent is kept in a static field so a later call
 * can cancel it. Both schedule methods cancel their own alarm first and set a new one only when
 * helper.isNotify() is true, so calling them with notifications off just clears the alarm.
 */
package cn.welbelor.discount.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.welbelor.discount.Constants;
import cn.welbelor.discount.CouponApplicationHelper;

import com.syledex.core.android.lang.StringUtils;
import com.syledex.core.android.log.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AlarmWorker {
	
	private static final String TAG = AlarmWorker.class.getName();
	
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Null when this class has set no main alarm since loading, or after a cancel; cancelAlarm
	 * relies on this field, not on AlarmManager, to know what to cancel.
	 */
	private static PendingIntent alarmIntent;
	
	private static PendingIntent alarmIntentExtraHalfHour;
	
	private static AlarmWorker instance = new AlarmWorker();

    public static AlarmWorker getInstance() {
        return instance;
    }
	
	public void notifySchedule(Context context,CouponApplicationHelper helper) {
		
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		
        if (alarmIntent != null) {
            alarmManager.cancel(alarmIntent);
            alarmIntent = null;
        }
		boolean useNotify = helper.isNotify();
		if (!useNotify) {
			LogUtils.d(TAG, "do not use notify");
		}else {
			//根据ID随机分配时间
			Calendar trigger = getPushListCalendar(helper);
			//如果推送时间已过期，则在第二天推送
			if (trigger.before(Calendar.getInstance())) {
				// Example: a notify time of 09:00 with an offset of 30 gives 09:30 today; at 10:00
				// it is moved to 09:30 tomorrow, so the first firing is not in the past.
				trigger.add(Calendar.DATE, 1);
			}

			LogUtils.d(TAG, "The next alarm will be triggered at "
					+ dateFormat.format(trigger.getTime()));

			Intent intentToFire = new Intent("cn.welbelor.discount.notification");
			// Request code 0; the half-hour retry uses 1, so neither alarm replaces or cancels the other.
			alarmIntent = PendingIntent.getBroadcast(context, 0,
					intentToFire, 0);

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger
					.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);
		}
	}

	public void cancelAlarm(Context context) {
		if (alarmIntent != null) {
			
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			
			alarmManager.cancel(alarmIntent);
			alarmIntent = null;
		}
	}
	
	/**
	 * Returns today at the notify hour and minute plus the anonymity id mod 60 minutes, e.g. id
	 * "1234" with 20:15 gives 20:49; with no id the offset is 0.
	 */
	public Calendar getPushListCalendar(CouponApplicationHelper helper) {
			
			//分钟
			int otherMinitue = 0;
			if(StringUtils.isNotEmpty(helper.getAnonymityId())) {
				String id = helper.getAnonymityId();
				// The id must parse as an int or Integer.valueOf throws; a negative id gives a
				// negative offset, since Java's % keeps the dividend's sign.
				otherMinitue = Integer.valueOf(id)%60;
			}
			int notifyClock = helper.getNotifyHour();
			Calendar trigger = Calendar.getInstance();
			trigger.set(Calendar.HOUR_OF_DAY, notifyClock);
			trigger.set(Calendar.MINUTE, helper.getNotifyMinitue());
			trigger.set(Calendar.SECOND, 0);
			trigger.set(Calendar.MILLISECOND, 0);
			// add rather than set, so overflow rolls into the next hour or day: 23:50 plus 34
			// minutes gives 00:24 tomorrow.
			trigger.add(Calendar.MINUTE, otherMinitue);
			
			return trigger;
	}
	
	public void notifyScheduleExtraHalfHour(Context context,CouponApplicationHelper helper) {
		
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		
        if (alarmIntentExtraHalfHour != null) {
            alarmManager.cancel(alarmIntentExtraHalfHour);
            alarmIntentExtraHalfHour = null;
        }
		boolean useNotify = helper.isNotify();
		if (!useNotify) {
			LogUtils.d(TAG, "do not use notify");
		}else {
		
			//推送时间为延迟半个小时
			Calendar trigger = Calendar.getInstance();
			// Counted from now rather than from the notify time, and then repeated daily at that
			// clock time.
			trigger.add(Calendar.MINUTE, Constants.PUSH_LIST_EXTRATIME_MINUTE);
			
			LogUtils.d(TAG, "The next alarmExtraHalfHour will be triggered at "
					+ dateFormat.format(trigger.getTime()));

			Intent intentToFire = new Intent("cn.welbelor.discount.notification");
			alarmIntentExtraHalfHour = PendingIntent.getBroadcast(context, 1,
					intentToFire, 0);

			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger
					.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentExtraHalfHour);
		}
	}
	
	public void cancelAlarmExtraHalfHour(Context context) {
		if (alarmIntentExtraHalfHour != null) {
			
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			
			alarmManager.cancel(alarmIntentExtraHalfHour);
			alarmIntentExtraHalfHour = null;
		}
	}
}
