/*
 * Handles the notification alarm and the system boot broadcast. After boot it only asks
 * AlarmWorker to reschedule reminders. On the notification alarm it starts a background thread
 * that clears today's push flag, reschedules, checks the network and, when online, fetches the
 * user's notices for their city and posts one status-bar notification per notice. State is shared
 * through CouponApplicationHelper (push flag, online mode, user and city ids). A successful fetch
 * sets the flag and cancels the half-hour retry alarm, while a failed one schedules or cancels
 * that retry depending on the time.
 */
package cn.welbelor.discount.modules.notify.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.welbelor.discount.Constants;
import cn.welbelor.discount.CouponApplicationHelper;
import cn.welbelor.discount.NavigationActivity;
import cn.welbelor.discount.R;
import cn.welbelor.discount.modules.coupon.view.CouponDetailActivity;
import cn.welbelor.discount.modules.notify.Notify;
import cn.welbelor.discount.service.AlarmWorker;

import com.syledex.core.android.lang.NetworkingDetector;
import com.syledex.core.android.log.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NotifyReceiver extends BroadcastReceiver {
	private static final String TAG = NotifyReceiver.class.getName();

	/**
	 * Set in onReceive before the thread starts, then read by the thread's run.
	 */
	private Context mContext;

	private NotifyService notifyService;

	private CouponApplicationHelper helper;

	private AlarmWorker alarmWorker;

	// 用户通知监听广播
	public static final String NOTIFY_ACTION = "cn.welbelor.discount.notification";
	// 应用内部broadcast监听启动完成广播
	public static final String APPLICATION_BOOT_COMPLETED = "cn.isheng.discount.boot_completed";
	// 系统启动完成广播
	public static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";

	private List<Notify> notifies = new ArrayList<Notify>();

	/**
	 * 自定义接收器
	 * */
	@Override
	public void onReceive(Context context, Intent intent) {

		LogUtils.i(TAG, "receiver notification");

		// The collaborators are fetched again on every broadcast, before either branch uses them.
		notifyService = new NotifyServiceImpl();
		helper = CouponApplicationHelper.getInstance();
		alarmWorker = AlarmWorker.getInstance();
		helper.getPreferences();

		this.mContext = context;

		if (NOTIFY_ACTION.equals(intent.getAction())) {
			// The check, including the remote notice query, runs off the receiver's thread.
			checkNotifyThread.start();
		} else if (ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			alarmWorker.notifySchedule(context, helper);
		}

	}

	private Thread checkNotifyThread = new Thread() {
		public void run() {
			// 检查通知并重新安排提醒
			checkNotify(mContext);

			super.run();
		}
	};

	private void checkNotify(Context context) {

		// 置当天push标志位false
		helper.setTodayPushFlag(false);

		// 重新安排提醒
		alarmWorker.notifySchedule(context, helper);

		NetworkingDetector detector = new NetworkingDetector(context);
		helper.setOnlineMode(detector.hasAvailableNetworking());

		// When offline nothing more happens: the push flag stays false and the half-hour retry
		// alarm is left as it was.
		if (helper.isOnlineMode()) {
			try {
				notifies = notifyService.query(helper.getUserId(),
						helper.getCityId());
			} catch (Exception e) {
				// A failed query schedules the half-hour retry only while the current time is
				// after the push-list trigger time and before hour PUSH_LIST_EXTRATIME_END today.
				// Outside that window the retry is cancelled, and in both cases the push flag
				// stays false.
				Calendar triggerBegin = alarmWorker
						.getPushListCalendar(helper);

				Calendar triggerEnd = Calendar.getInstance();
				// Only the hour is replaced, so the end time keeps the current minutes and
				// seconds.
				triggerEnd.set(Calendar.HOUR_OF_DAY, Constants.PUSH_LIST_EXTRATIME_END);

				if (Calendar.getInstance().before(triggerEnd)
						&& Calendar.getInstance().after(triggerBegin)) {
					alarmWorker.notifyScheduleExtraHalfHour(context, helper);
				} else {
					alarmWorker.cancelAlarmExtraHalfHour(context);
				}

				return;
			}

			if (notifies != null && notifies.size() > 0) {
				// Each notice of the list gets its own notification id (1, 2, ...) and its own
				// PendingIntent request code, so all of them stay visible and open their own item.
				for (int i = 0; i < notifies.size(); i++) {
					// 声明Notification对象
					Notification notification;
					// 【Notification】
					// 1、创建通知
					Notify notify = notifies.get(i);
					notification = new Notification(R.drawable.ic_about,
							notify.getTitle(), System.currentTimeMillis());
					// 2、添加声音
					notification.defaults |= Notification.DEFAULT_SOUND;
					// 3、FLAG_AUTO_CANCEL 该通知能被状态栏的清除按钮给清除掉
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					// 4、添加标题、内容、intent
					CharSequence contentTitle = notify.getTitle();
					CharSequence contentText = notify.getContent();

					Intent notificationIntent;
					// Detail notices open the coupon detail screen with the notice id as item id.
					// Every other type opens the navigation screen.
					if (notify.getType() == Notify.TYPE_DETAIL) {
						notificationIntent = new Intent(context,
								CouponDetailActivity.class);
						notificationIntent.putExtra(
								CouponDetailActivity.KEY_ITEMID, notify.getId());
					} else {
						notificationIntent = new Intent(context,
								NavigationActivity.class);
					}

					// FLAG_UPDATE_CURRENT: otherwise an earlier notice's PendingIntent, and its item id, is reused.
					PendingIntent contentIntent = PendingIntent.getActivity(
							context, i, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(context, contentTitle,
							contentText, contentIntent);

					// 【NotificationManager】
					// 5、获取通知管理器
					NotificationManager nm = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);

					// 6、显示通知
					nm.notify(i + 1, notification);
				}
			}

			// 置当天push标志位true
			helper.setTodayPushFlag(true);

			// 取消每半小时的检查
			alarmWorker.cancelAlarmExtraHalfHour(context);
		}
	}

}
