/*
 * Robolectric tests of the first launch: splash registration and push time, the brand picker, the
 * coupon tab's lists, and the path taken with no network. setUp starts the local API server. Each
 * test then uses AppHost to launch the app and follow the screens it starts, checking views
 * against the server's data and CouponApplicationHelper's stored values. The start test rebuilds
 * the device key and registers it again through UserServiceImpl, expecting to get back the user
 * the splash created.
 */
package cn.welbelor.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import apistub.ApiServer;
import cn.welbelor.discount.modules.coupon.Coupon;
import cn.welbelor.discount.modules.coupon.UserNotice;
import cn.welbelor.discount.modules.coupon.service.UserNoticeService;
import cn.welbelor.discount.modules.coupon.service.UserNoticeServiceImpl;
import cn.welbelor.discount.modules.user.User;
import cn.welbelor.discount.modules.user.service.UserServiceImpl;
import cn.welbelor.discount.utils.CouponUtils;
import cn.welbelor.discount.view.PullToRefreshListView;

import com.syledex.core.android.lang.DigitalUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class StartTest {

    /**
     * The tests read stored values through this object, such as user id, token, push time, version
     * and share text.
     */
    private final CouponApplicationHelper helper = CouponApplicationHelper.getInstance();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    // Jobs 1, 3: the splash registers and sets the push time, Finish opens the five tabs, back asks to exit, a second start opens the main screen.
    @Test
    public void start() throws Exception {
        // Copies the default API data with "20:00" replaced by "21:30", so the push time
        // registration gives differs from the helper's default hour of 20.
        File data = File.createTempFile("data", ".json");
        Files.writeString(data.toPath(), Files.readString(Paths.get(ApiServer.DEFAULT_DATA)).replace("20:00", "21:30"));
        // The property is set only around this startServer call and cleared right after, so later
        // server starts use the default data.
        System.setProperty("api.data", data.getPath());
        AppHost.startServer();
        System.clearProperty("api.data");
        Activity nav = AppHost.firstRun();
        String mac = CouponUtils.getLocalMacAddress(AppHost.app());
        // The key is the md5 of the UUID followed by the MAC, or a fixed MAC text when none is
        // found. Registering it again must return the same user the splash registered, as the
        // three checks below require.
        String key = DigitalUtils.md5(CouponUtils.getUUID(AppHost.app()) + (mac == null ? "00:00:00:00:00:00" : mac));
        User user = new UserServiceImpl().register(key, "android");
        assertEquals(user.getId().intValue(), helper.getUserId());
        assertEquals(user.getAnonymityName(), helper.getAnonymityName());
        assertEquals(user.getAccessToken(), helper.getCouponAccessToken());
        // 21 and 30 come from the edited 21:30.
        assertEquals(21, helper.getNotifyHour());
        assertEquals(30, helper.getNotifyMinitue());
        assertEquals("优惠 | 品牌 | 关注 | 收藏 | 设置 |", AppHost.describe(nav.findViewById(R.id.main_tab_group)));

        // Back is sent as a down event and an up event. This only opens the exit dialog; the
        // navigation screen is not finishing until the positive button is pressed.
        nav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        nav.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(nav.getString(R.string.exit_msg_zht), shadowOf(exit).getMessage());
        assertFalse(nav.isFinishing());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // After OK, it is the tab host's current child activity that finishes.
        assertTrue(AppHost.tabs(nav).getCurrentActivity().isFinishing());

        // A second launch, now that the device is registered, leads straight to
        // NavigationActivity.
        AppHost.launch();
        assertTrue(AppHost.follow() instanceof NavigationActivity);
    }

    // Job 2: hot brands all checked, located city shown, a tap toggles, select-all clears, Finish sends the checked ids.
    @Test
    public void brandPicker() throws Exception {
        // The position is set before launch, and the picker's city line must then read 当前城市：北京.
        AppHost.locate(39.91, 116.40);
        AppHost.launch();
        Activity picker = AppHost.follow();
        View finish = picker.findViewById(R.id.finish_button);
        // Waits up to 15000 ms for Finish to become visible before the grid is read.
        AppHost.waitFor(() -> finish.getVisibility() == View.VISIBLE, 15000);
        ViewGroup grid = picker.findViewById(R.id.recommend_brand_list_view);
        assertEquals("当前城市：北京", ((TextView) picker.findViewById(R.id.current_city_text_view)).getText().toString());
        // All nine cells start checked. A tap clears the first cell (011111111), and select-all
        // then clears all nine.
        assertEquals("111111111", checks(grid));
        grid.getChildAt(0).performClick();
        assertEquals("011111111", checks(grid));
        picker.findViewById(R.id.all_check_change).performClick();
        AppHost.settle();
        assertEquals("000000000", checks(grid));
        // Only the first two cells are checked before Finish. The server then holds brand notices
        // 105 and 109 for the user, in query order.
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        finish.performClick();
        AppHost.settle();
        StringBuilder followed = new StringBuilder();
        for (UserNotice notice : new UserNoticeServiceImpl().query(helper.getUserId(), UserNoticeService.NOTICE_BRAND)) {
            followed.append(notice.getPId()).append(' ');
        }
        assertEquals("105 109 ", followed.toString());
        assertTrue(AppHost.follow() instanceof NavigationActivity);
    }

    // Job 4: newest coupons of the city with days left and badges, the strength order, pull-up loads page 2 of each order, share text and daily alarm.
    @Test
    public void couponList() throws Exception {
        Activity nav = AppHost.firstRun();
        Activity coupons = AppHost.tabs(nav).getCurrentActivity();
        ListView time = ((PullToRefreshListView) coupons.findViewById(R.id.coupon_time_list_view)).getRefreshableView();
        // ids() skips position 0, so these are the eight time-ordered coupons after it.
        assertEquals("303 305 301 306 308 304 309 307 ", ids(time));
        assertEquals("ZARA全场7折 | 新光天地 | 剩余 13 天 |", AppHost.describe(row(time, 1)));
        assertEquals(R.drawable.ic_discount_70, badge(row(time, 1)));
        // The strength order shows a separate list view with its own order, 306 first.
        coupons.findViewById(R.id.coupon_order_by_rate).performClick();
        AppHost.settle();
        PullToRefreshListView rate = coupons.findViewById(R.id.coupon_rate_list_view);
        ListView rateList = rate.getRefreshableView();
        assertEquals("306 303 311 304 301 309 308 302 ", ids(rateList));
        // setSelection(4) followed by settle() lays out row 4, so that row() can reach it as a
        // child view.
        rateList.setSelection(4);
        AppHost.settle();
        assertEquals("H&M会员5折专场 | 西单 | 今天结束 |", AppHost.describe(row(rateList, 4)));
        assertEquals(R.drawable.ic_discount_50, badge(row(rateList, 4)));

        // Pulling up the rate list appends page 2: four more ids after the first eight, twelve in
        // all.
        AppHost.pullUp(rate);
        AppHost.settle();
        assertEquals("306 303 311 304 301 309 308 302 305 310 307 312 ", ids(rateList));
        coupons.findViewById(R.id.coupon_order_by_time).performClick();
        // The time list, switched back to, also loads its second page; count minus the row at
        // position 0 gives 12.
        AppHost.pullUp((PullToRefreshListView) coupons.findViewById(R.id.coupon_time_list_view));
        AppHost.settle();
        assertEquals(12, time.getCount() - 1);
        assertEquals("我在优惠券发现了好券，快来看看：", helper.getShareContent());
        // A scheduled alarm must exist after the first run, namely the daily push.
        assertNotNull(shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    // Job 1, init chain rule: without network the splash stops its chain at the network step, shows the dialog, and OK closes it.
    @Test
    public void noNetwork() throws Exception {
        // With no active network, the splash must stop before registering: it shows the
        // open_network dialog, sets the not_network tip and starts no screen.
        shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity splash = AppHost.launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.open_network), shadowOf(dialog).getMessage());
        assertEquals(splash.getString(R.string.not_network), ((TextView) splash.findViewById(R.id.initialization_tip)).getText().toString());
        assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
        assertEquals("registration step never ran", "1.0.0.0", helper.getAppVersion());
        assertFalse(splash.isFinishing());
        // Only the dialog's OK finishes the splash.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(splash.isFinishing());
    }

    /**
     * Gives one digit per child, 1 where checked_image is visible and 0 otherwise. For example,
     * nine cells with only the first unchecked give "011111111".
     */
    private static String checks(ViewGroup grid) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.append(grid.getChildAt(i).findViewById(R.id.checked_image).getVisibility() == View.VISIBLE ? 1 : 0);
        }
        return out.toString();
    }

    /**
     * Starts at position 1, so the row at position 0 is left out; each id is followed by a space.
     */
    private static String ids(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 1; i < list.getCount(); i++) {
            out.append(((Coupon) list.getItemAtPosition(i)).getId()).append(' ');
        }
        return out.toString();
    }

    /**
     * getChildAt counts only laid-out rows, so the adapter position is shifted by the first
     * visible position. A row that is not on screen gives null.
     */
    private static View row(ListView list, int position) {
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Reads the resource id the badge drawable was created from, through its Robolectric shadow,
     * so it can be compared with R.drawable values such as ic_discount_70.
     */
    private static int badge(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.discount_image)).getDrawable()).getCreatedFromResId();
    }
}
