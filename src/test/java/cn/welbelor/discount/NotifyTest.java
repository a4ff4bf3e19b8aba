/*
 * Drives the daily push-notification flow end to end: the coupon list or a boot schedules a
 * repeating alarm, the alarm's broadcast reaches NotifyReceiver, and it fetches the push list,
 * posts notifications and sets today's push flag. The time zone is moved so that the local time is
 * a chosen hour, and expected alarm times are built with at() in that same zone. The push URL and
 * default time zone are static, so setUp saves them and tearDown puts them back. deliver() runs
 * the receiver directly and joins its worker thread so assertions see the finished check.
 */
package cn.welbelor.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import cn.welbelor.discount.modules.coupon.view.CouponDetailActivity;
import cn.welbelor.discount.modules.notify.service.NotifyReceiver;
import cn.welbelor.discount.service.AlarmWorker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppTestRunner.class)
public class NotifyTest {

    /**
     * Captured once at class load, before any clock() call changes the default.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    private String pushUrl;
    private CouponApplicationHelper helper = CouponApplicationHelper.getInstance();
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        pushUrl = ServiceURLs.PUSH.GET_PUSH_LIST_URL;
        alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) AppHost.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every test starts at local noon, so push hours like 9 are already past and 20 is still
        // ahead.
        clock(12);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(ZONE);
        ServiceURLs.PUSH.GET_PUSH_LIST_URL = pushUrl;
    }

    // job 15: the coupon list schedules the daily alarm at push time + minute offset; its broadcast posts each notice, each opening its own coupon
    @Test
    public void dailyNoticeOpensItsCoupon() throws Exception {
        AppHost.locate(39.91, 116.40);
        AppHost.firstRun();
        ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The alarm is set for today at 20 plus a minute offset of 880001 % 60 = 41, so 20:41,
        // repeating daily.
        assertEquals(at(0, 20, 880001 % 60), alarm.triggerAtTime);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        alarm.operation.send();
        // The push check runs off the main thread, so the test polls the flag for up to 10000 ms.
        AppHost.waitFor(() -> helper.isTodayPushFlag(), 10000);
        assertEquals(3, shadowOf(notifications).size());
        for (Notification notice : shadowOf(notifications).getAllNotifications()) {
            notice.contentIntent.send();
            Activity detail = AppHost.follow();
            assertTrue(detail instanceof CouponDetailActivity);
            // Each notification must open the detail screen for its own coupon, whose title
            // matches the notification text.
            assertEquals(shadowOf(notice).getContentText(), ((TextView) detail.findViewById(R.id.coupon_title)).getText());
        }
    }

    // job 15: a general (non-detail) notice opens the main screen
    @Test
    public void generalNoticeOpensMainScreen() throws Exception {
        helper.setRecommendBrand(true);
        AppHost.launch();
        AppHost.follow();
        deliver();
        Notification notice = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("优惠券", shadowOf(notice).getContentTitle());
        notice.contentIntent.send();
        assertTrue(AppHost.follow() instanceof NavigationActivity);
    }

    // job 15: an unreachable push list after push time schedules the half-hour retry; the retry's success posts and cancels it, the daily alarm stays
    @Test
    public void unreachableRetriesHalfHourly() throws Exception {
        AppHost.locate(39.91, 116.40);
        AppHost.firstRun();
        helper.setNotifyHour(9);
        // Port 1 refuses connections, so the push-list fetch fails.
        ServiceURLs.PUSH.GET_PUSH_LIST_URL = "http://127.0.0.1:1/index/f?fn=get_push_list";
        long now = Calendar.getInstance().getTimeInMillis();
        deliver();
        // At noon with push hour 9 the push is overdue, so a retry alarm lands 30 minutes from now
        // and sorts first.
        assertEquals(30, (triggers().get(0) - now) / 60000);
        // The daily alarm stays at tomorrow 9:41 (push hour plus the 41-minute offset).
        assertEquals(at(1, 9, 41), (long) triggers().get(1));
        assertFalse(helper.isTodayPushFlag());
        ServiceURLs.PUSH.GET_PUSH_LIST_URL = pushUrl;
        // The next scheduled alarm is the retry; firing it with the URL restored posts the three
        // notices and leaves only the daily alarm.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        AppHost.waitFor(() -> helper.isTodayPushFlag(), 10000);
        assertEquals(3, shadowOf(notifications).size());
        assertEquals(List.of(at(1, 9, 41)), triggers());
    }

    // rule: push calendar adds the id's minutes with roll-over; no retry before push time nor from 22:00
    @Test
    public void pushCalendarAndRetryWindow() throws Exception {
        helper.setAnonymityId("1234");
        helper.setNotifyHour(23);
        helper.setNotifyMinitue(50);
        // 23:50 plus the 34-minute offset for this id (1234 % 60) rolls over midnight to 00:24
        // tomorrow.
        assertEquals(at(1, 0, 24), AlarmWorker.getInstance().getPushListCalendar(helper).getTimeInMillis());
        ServiceURLs.PUSH.GET_PUSH_LIST_URL = "http://127.0.0.1:1/index/f?fn=get_push_list";
        helper.setNotifyHour(20);
        deliver();
        // At noon, push time 20:50 + 34 = 21:24 is still ahead, so the failure schedules no retry;
        // only today's daily alarm remains.
        assertEquals(List.of(at(0, 21, 24)), triggers());
        clock(22);
        helper.setNotifyHour(9);
        deliver();
        // From 22:00 no retry is made either; the daily alarm moves to tomorrow at 9:50 + 34 =
        // 10:24.
        assertEquals(List.of(at(1, 10, 24)), triggers());
    }

    // job 15: boot schedules again; connectivity sets offline / online and fires the missed push once
    @Test
    public void bootAndConnectivity() throws Exception {
        helper.setNotifyHour(9);
        AppHost.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.settle();
        // At noon, push hour 9 has passed, so boot schedules tomorrow at 9:00.
        assertEquals(List.of(at(1, 9, 0)), triggers());
        ConnectivityManager connectivity = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.settle();
        // A null active network means offline.
        assertFalse(helper.isOnlineMode());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Coming back online sets online mode and fires the missed push.
        AppHost.waitFor(() -> helper.isTodayPushFlag(), 10000);
        assertTrue(helper.isOnlineMode());
        AppHost.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.settle();
        // A third connectivity broadcast after today's push must not fire again, so exactly one
        // notify broadcast is recorded.
        assertEquals(1, shadowOf(AppHost.app()).getBroadcastIntents().stream().filter(i -> NotifyReceiver.NOTIFY_ACTION.equals(i.getAction())).count());
    }

    /** Puts the phone in the time zone where it is now the given hour. */
    private static void clock(int hour) {
        // Adding 36 keeps the sum positive before % 24, and subtracting 12 gives an offset from
        // -12 to 11; for example, at UTC 3 and hour 12, (12 - 3 + 36) % 24 - 12 = 9, giving GMT+9.
        int offset = (hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
    }

    /** Today plus days at the hour and minute, in ms. */
    private static long at(int days, int hour, int minute) {
        // Uses the current default zone, so it must be called after clock() to match the app's
        // times.
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DATE, days);
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        time.set(Calendar.SECOND, 0);
        time.set(Calendar.MILLISECOND, 0);
        return time.getTimeInMillis();
    }

    private List<Long> triggers() {
        List<Long> times = new ArrayList<Long>();
        shadowOf(alarms).getScheduledAlarms().forEach(a -> times.add(a.triggerAtTime));
        // Sorting puts the earliest trigger first, so a 30-minute retry comes before the next
        // day's alarm.
        times.sort(null);
        return times;
    }

    /** The alarm's broadcast, handed to NotifyReceiver as the system does, waiting for its check to end. */
    private void deliver() throws Exception {
        NotifyReceiver receiver = new NotifyReceiver();
        receiver.onReceive(AppHost.app(), new Intent(NotifyReceiver.NOTIFY_ACTION));
        ((Thread) ReflectionHelpers.getField(receiver, "checkNotifyThread")).join();
        AppHost.settle();
    }
}
