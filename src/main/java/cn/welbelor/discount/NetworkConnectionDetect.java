/*
 * Reacts to connectivity-change broadcasts by recording online or offline mode in the shared
 * CouponApplicationHelper. When a network is present and today's push flag is false, it broadcasts
 * the notification action only if the scheduled push time has already passed. If the flag is true,
 * it asks AlarmWorker to schedule.
 */
package cn.welbelor.discount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.welbelor.discount.service.AlarmWorker;

import com.syledex.core.android.log.LogUtils;

import java.util.Calendar;

/**
 * 网络连接状态检测
 */
public class NetworkConnectionDetect extends BroadcastReceiver {

	private String TAG = getClass().getName();

	private String ACTION_CONNECTIVITY_CHANGE = ConnectivityManager.CONNECTIVITY_ACTION;

	private CouponApplicationHelper helper;
	
	private AlarmWorker alarmWorker;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.i(TAG, "NetworkConnectionDetect : handleReceive");
		
		helper = CouponApplicationHelper.getInstance();
		alarmWorker = AlarmWorker.getInstance();

		if (ACTION_CONNECTIVITY_CHANGE.equals(intent.getAction())) {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			// A null active network means offline; any non-null network, of any type, counts as
			// online.
			if (netinfo != null) {
				LogUtils.d(TAG, "network connected ,network type = " + netinfo.getTypeName());
				helper.getPreferences();
				helper.setOnlineMode(true);
				
				if(!helper.isTodayPushFlag()) {
					Calendar target = alarmWorker.getPushListCalendar(helper);
					// Example: if getPushListCalendar gives 09:00 and it is now 10:15, the time is
					// past and the notification action is broadcast at once; at 08:00 nothing is
					// sent here.
					if(target.before(Calendar.getInstance())) {
						Intent push_intent = new Intent("cn.welbelor.discount.notification");
						context.sendBroadcast(push_intent);
					}
				} else {
					alarmWorker.notifySchedule(context, helper);
				}
			} else {
				LogUtils.d(TAG, "network disconnected");
				helper.setOnlineMode(false);
			}
		}
	}

}
