/*
 * Exercises the coupon screens and the coupon helper rules. The list, detail, favorites, praise,
 * sharing and city choice are tested through the UI, and notice storage, day counting and the city
 * filter are tested directly. Each test gets a fresh ApiServer. setUp also resets the static model
 * flags, closes the SQLite helper and clears the posts and pictures recorded by the share classes,
 * because these are static and would otherwise carry from one test to the next. UI tests reach the
 * main screen through AppHost.firstRun, find tab activities by their LocalActivityManager tag, and
 * open coupons at index plus one to skip the pull-to-refresh header.
 */
package cn.welbelor.discount;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import cn.welbelor.discount.cache.CouponModel;
import cn.welbelor.discount.cache.UserNoticeModel;
import cn.welbelor.discount.modules.coupon.UserNotice;
import cn.welbelor.discount.modules.settings.City;
import cn.welbelor.discount.modules.settings.view.CityListAdapter;
import cn.welbelor.discount.utils.CouponUtils;
import cn.welbelor.discount.utils.SqliteDBHelper;
import cn.welbelor.discount.view.PullToRefreshListView;

import com.syledex.core.android.lang.DateTimeFormat;
import com.tencent.tauth.TencentOpenAPI;
import com.umeng.api.sns.UMSnsService;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import apistub.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class CouponTest {

    /**
     * Kept so the share test can build the expected image URL from this server's port.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        // The singleton models outlive a test, so their flags are reset here and no test inherits
        // another's notice or update state.
        UserNoticeModel.getInstance().setGetFavoriteNotice(false);
        UserNoticeModel.getInstance().setGetPraiseNotice(false);
        CouponModel.getInstance().setDataUpdated(false);
        // Closes the singleton database helper so no handle from a previous test stays open.
        SqliteDBHelper.getInstance(AppHost.app()).close();
        // These recorded lists are static, and the share test compares them by their exact
        // contents.
        UMSnsService.posted.clear();
        UMSnsService.pictures.clear();
        TencentOpenAPI.posted.clear();
        TencentOpenAPI.images.clear();
    }

    // Job 5: the detail shows the coupon's fields; a tapped image opens the viewer there; the partner row lists the shops.
    @Test
    public void detail() throws Exception {
        ListView list = list(tab(AppHost.firstRun(), "coupon_tab"));
        Activity detail = open(list, 0);
        assertEquals("ZARA全场7折", AppHost.text(detail, R.id.coupon_title));
        assertEquals("58", AppHost.text(detail, R.id.coupon_rate));
        assertEquals("周末全场7折，会员再享积分翻倍。", AppHost.text(detail, R.id.coupon_detail));
        // The expected dates are worked out from today, so the served coupon must run from
        // yesterday to 13 days ahead for this to hold.
        assertEquals(detail.getString(R.string.detail_duration, DateTimeFormat.formatDate(day(-1)),
                DateTimeFormat.formatDate(day(13))), AppHost.text(detail, R.id.coupon_duration));
        assertEquals(detail.getString(R.string.detail_left_days, 13L), AppHost.text(detail, R.id.coupon_left));
        assertEquals("朝阳区建国路87号", AppHost.text(detail, R.id.address));
        assertEquals("010-65300004", AppHost.text(detail, R.id.telphone_number));
        detail.findViewById(R.id.relativeLayout5).performClick();
        // Tapping the phone row starts a tel: intent; getNextStartedActivity consumes it, so a
        // later follow does not pick it up.
        assertEquals("tel:010-65300004", shadowOf(AppHost.app()).getNextStartedActivity().getDataString());
        ((Gallery) detail.findViewById(R.id.coupon_gallery)).performItemClick(null, 1, 0);
        Gallery large = AppHost.follow().findViewById(R.id.large_gallery);
        assertEquals(2, large.getCount());
        assertEquals(1, large.getSelectedItemPosition());

        // Index 3 is the fourth coupon; its shop row is hidden and a partner row lists its shops
        // instead.
        Activity partner = open(list, 3);
        assertEquals(View.GONE, partner.findViewById(R.id.relativeLayout4).getVisibility());
        assertEquals("3家门店通用", AppHost.text(partner, R.id.partner_tv));
        partner.findViewById(R.id.relativeLayoutPartner).performClick();
        ViewGroup shops = AppHost.follow().findViewById(R.id.coupon_detail_partner_li);
        assertEquals(3, shops.getChildCount());
        assertEquals("东城区王府井大街138号", text(shops.getChildAt(0), R.id.coupon_detail_item_addr));
    }

    // Jobs 5, 7: favoriting registers an unregistered device first and lists the coupon in the favorites tab; unfavoriting drops it.
    @Test
    public void favorite() throws Exception {
        Activity nav = AppHost.firstRun();
        ListView list = list(tab(nav, "coupon_tab"));
        // Marks the device unregistered, so favoriting has to register first, and the flag turning
        // true shows that it did.
        CouponApplicationHelper.getInstance().setAppRegister(false);
        Activity detail = open(list, 0);
        detail.findViewById(R.id.favorite_button).performClick();
        // Waits on the toast, because registering and favoriting run in the background.
        AppHost.waitFor(() -> detail.getString(R.string.favorite_success).equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertTrue(CouponApplicationHelper.getInstance().isAppRegister());
        back(detail, nav);

        // The tab radio is clicked here, because tab() only looks an activity up by its tag and
        // does not switch.
        nav.findViewById(R.id.tab_favorite).performClick();
        Activity favorites = tab(nav, "favorite_tab");
        ListView favs = list(favorites);
        // getCount includes the header: 2 means one favorite, and 1 after unfavoriting means none,
        // which gives the list the no-data background.
        assertEquals(2, favs.getCount());
        Activity again = open(favs, 0);
        assertEquals("ZARA全场7折", AppHost.text(again, R.id.coupon_title));
        again.findViewById(R.id.favorite_button).performClick();
        assertEquals(detail.getString(R.string.unfavorite_success), ShadowToast.getTextOfLatestToast());
        back(again, nav);
        assertEquals(1, favs.getCount());
        assertEquals(R.drawable.nodata_coupon_fav_bg,
                shadowOf(favorites.findViewById(R.id.coupon_time_list_view).getBackground()).getCreatedFromResId());
    }

    // Job 5: praise raises the strength by one, once; the list's coupon then opens with the new strength.
    @Test
    public void praise() throws Exception {
        Activity nav = AppHost.firstRun();
        ListView list = list(tab(nav, "coupon_tab"));
        Activity detail = open(list, 0);
        detail.findViewById(R.id.praise_button).performClick();
        // Praise raises the strength from 58 to 59, and the second click leaves it at 59.
        AppHost.waitFor(() -> AppHost.text(detail, R.id.coupon_rate).equals("59"), 10000);
        detail.findViewById(R.id.praise_button).performClick();
        AppHost.settle();
        assertEquals("59", AppHost.text(detail, R.id.coupon_rate));
        back(detail, nav);
        // Position 1 is index 0 after the header; the reopened coupon keeps the praised strength.
        list.performItemClick(null, 1, 0);
        Activity again = AppHost.follow();
        assertEquals("59", AppHost.text(again, R.id.coupon_rate));
    }

    // Job 6: SMS opens smsto:; Sina and QQ get the edited text and the first image; a repeated Sina post, with or without the picture, says so.
    @Test
    public void share() throws Exception {
        Activity detail = open(list(tab(AppHost.firstRun(), "coupon_tab")), 0);
        String message = CouponApplicationHelper.getInstance().getShareContent();
        detail.findViewById(R.id.share_button).performClick();
        detail.findViewById(R.id.share_to_message_button).performClick();
        Intent sms = shadowOf(AppHost.app()).getNextStartedActivity();
        // smsto: carries no number, and the body is the share content read before the share.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(message, sms.getStringExtra("sms_body"));

        Activity sina = shareMenu(detail, R.id.share_to_sina_button);
        ((EditText) sina.findViewById(R.id.edit)).append("ZARA");
        send(sina);
        // Toast text and result code are joined so one assert checks both: the success toast and
        // RESULT_OK.
        assertEquals(sina.getString(R.string.share_success) + Activity.RESULT_OK, ShadowToast.getTextOfLatestToast() + shadowOf(sina).getResultCode());
        assertEquals(Arrays.asList(message + "ZARA"), UMSnsService.posted);
        assertNotNull(UMSnsService.pictures.get(0));
        // The posted picture equals the bytes of the selected coupon's first image.
        assertArrayEquals(CouponUtils.getBitmapByteArray(
                CouponModel.getInstance().getSelectedCoupon().getCouponImages().get(0).getBitmap()), UMSnsService.pictures.get(0));
        // The same text is sent twice more, first with the picture and then after removing it;
        // both times the screen reports a repeated share and returns RESULT_CANCELED.
        for (boolean picture : new boolean[] {true, false}) {
            Activity repeat = shareMenu(detail, R.id.share_to_sina_button);
            ((EditText) repeat.findViewById(R.id.edit)).append("ZARA");
            if (!picture) {
                repeat.findViewById(R.id.close_image).performClick();
            }
            send(repeat);
            assertEquals(repeat.getString(R.string.repeated_share) + Activity.RESULT_CANCELED, ShadowToast.getTextOfLatestToast() + shadowOf(repeat).getResultCode());
        }

        Activity qq = shareMenu(detail, R.id.share_to_qq_button);
        ((EditText) qq.findViewById(R.id.edit)).append("QQ");
        // The first send starts another activity, which is followed and settled before sending
        // again; only one post is recorded.
        send(qq);
        AppHost.follow();
        AppHost.settle();
        send(qq);
        assertEquals(Arrays.asList(message + "QQ"), TencentOpenAPI.posted);
        // This target gets the image as a URL on this test's server port rather than as bytes.
        assertEquals(Arrays.asList("http://127.0.0.1:" + server.getPort() + "/img/coupon303_1.png"), TencentOpenAPI.images);
    }

    // Job 8: the city button opens the city list; a prefix search and choosing the city reload the coupons for it.
    @Test
    public void city() throws Exception {
        Activity nav = AppHost.firstRun();
        Activity coupons = tab(nav, "coupon_tab");
        ListView list = list(coupons);
        coupons.findViewById(R.id.top_right_button).performClick();
        Activity cities = AppHost.follow();
        ListView rows = cities.findViewById(R.id.city_list_view);
        // 3 cities before filtering, and the prefix "sh" leaves 1.
        assertEquals(3, rows.getCount());
        AutoCompleteTextView search = cities.findViewById(R.id.search_city);
        // Focus and showDropDown make the popup list the match so it can be clicked, as typing
        // would.
        search.requestFocus();
        search.setText("sh");
        AppHost.waitFor(() -> rows.getCount() == 1, 5000);
        search.showDropDown();
        AppHost.settle();
        ListView drop = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        drop.performItemClick(drop.getChildAt(0), 0, 0);
        AppHost.settle();
        assertTrue(cities.isFinishing());
        // The main activity's onResume is invoked directly, as returning to it would, which is
        // what starts the reload for the chosen city.
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(nav);
        // 4 entries means the header plus 3 coupons for the new city.
        AppHost.waitFor(() -> list.getCount() == 4, 10000);
        assertEquals("上海", AppHost.text(coupons, R.id.top_right_button));
        // Child 0 is the header, so child 1 is the first coupon row.
        assertEquals("耐克满800立减200", text(list.getChildAt(1), R.id.coupon_title));
    }

    // Job 4: an empty coupon list and a failing load say so instead of crashing; the failed load ends, so a pull-down reloads.
    @Test
    public void emptyOrFailingList() throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File(ApiServer.DEFAULT_DATA).toPath()), "UTF-8"));
        File empty = File.createTempFile("data", ".json");
        empty.deleteOnExit();
        // The default data with its coupons replaced by an empty array, written to a temporary
        // file.
        Files.write(empty.toPath(), data.put("coupons", new JSONArray()).toString().getBytes("UTF-8"));
        // The property is set only around startServer and cleared in finally, so later servers
        // start from the default data.
        System.setProperty("api.data", empty.getPath());
        try {
            AppHost.startServer();
        } finally {
            System.clearProperty("api.data");
        }
        Activity coupons = tab(AppHost.firstRun(), "coupon_tab");
        assertEquals(coupons.getString(R.string.no_coupon_list), ShadowToast.getTextOfLatestToast());
        // Starts a fresh server and stops it at once, so HOST_URL points at a closed port and
        // loads fail.
        AppHost.startServer().stop();
        coupons.findViewById(R.id.coupon_order_by_rate).performClick();
        AppHost.settle();
        assertEquals(coupons.getString(R.string.connect_exception), ShadowToast.getTextOfLatestToast());
        PullToRefreshListView rate = coupons.findViewById(R.id.coupon_rate_list_view);
        assertFalse(rate.isRefreshing());
        // The time-order button is clickable again, so the failed load released it.
        assertTrue(coupons.findViewById(R.id.coupon_order_by_time).isClickable());
        AppHost.startServer();
        AppHost.pullDown(rate);
        AppHost.settle();
        assertFalse(rate.isRefreshing());
        // After the retry the list holds 8 coupons plus the header.
        assertEquals(8, rate.getRefreshableView().getCount() - 1);
    }

    // Rule: with the API stopped, an uncached detail shows the network tip and closes its loading dialog.
    @Test
    public void detailWithoutApi() throws Exception {
        ListView list = list(tab(AppHost.firstRun(), "coupon_tab"));
        AppHost.startServer().stop();
        // Index 0 is opened for the first time in this test, so there is no cached detail to fall
        // back on.
        Activity detail = open(list, 0);
        assertEquals(detail.getString(R.string.connect_exception), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // Rule: favorite and praise notices are kept by type in the local NOTICE table, each coupon once.
    @Test
    public void noticeTable() {
        UserNoticeModel model = UserNoticeModel.getInstance();
        List<UserNotice> favorites = new ArrayList<UserNotice>(), praises = new ArrayList<UserNotice>();
        // 303 is added twice, but it is kept once: the list is 303, 306, 301, and removing 306
        // leaves 303, 301 in insertion order.
        for (int id : new int[] { 303, 306, 303, 301 }) {
            CouponUtils.setNotice(favorites, id, true);
        }
        CouponUtils.setNotice(favorites, 306, false);
        CouponUtils.setNotice(praises, 306, true);
        model.setFavoriteNotice(favorites);
        model.setPraiseNotice(praises);
        CouponUtils.saveNoticeToDB(AppHost.app(), model);
        assertEquals(Arrays.asList(303, 301), pids(CouponUtils.getUserNoticeFromDB(AppHost.app(), CouponUtils.NOTICETYPE_FAVORITE)));
        assertEquals(Arrays.asList(306), pids(CouponUtils.getUserNoticeFromDB(AppHost.app(), CouponUtils.NOTICETYPE_PRAISE)));
        // checkNotice sees the list as changed: 301 is present and the removed 306 is not.
        assertTrue(CouponUtils.checkNotice(favorites, 301) && !CouponUtils.checkNotice(favorites, 306));
    }

    // Rule: days left count calendar days, whatever the hour: 0 ends today, -1 finished, N days ahead.
    @Test
    public void daysLeft() {
        Calendar late = Calendar.getInstance();
        // 23:00 and 00:00 on the same day are 23 hours apart but 0 calendar days.
        late.set(Calendar.HOUR_OF_DAY, 23);
        Calendar early = (Calendar) late.clone();
        early.set(Calendar.HOUR_OF_DAY, 0);
        assertEquals(0, CouponUtils.calculateDayDiffs(late.getTime(), early.getTime()));
        early.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(-1, CouponUtils.calculateDayDiffs(late.getTime(), early.getTime()));
        // From yesterday (-1), adding 14 days gives 13 days ahead.
        early.add(Calendar.DAY_OF_MONTH, 14);
        assertEquals(13, CouponUtils.calculateDayDiffs(late.getTime(), early.getTime()));
    }

    // Rule: the city filter matches a prefix of the pinyin or the name, and an empty search restores every city.
    @Test
    public void cityFilter() throws Exception {
        List<City> cities = new ArrayList<City>();
        // The adapter filters the very list it was given, so the test watches cities shrink and
        // grow back.
        CityListAdapter adapter = new CityListAdapter(AppHost.app(), R.layout.city_list_adapter, cities);
        // The third city has no pinyin, so matching has to cope with a null pinyin.
        cities.addAll(Arrays.asList(city("北京", "beijing"), city("上海", "shanghai"), city("更多城市", null)));
        adapter.notifyDataSetChanged();
        // Filtering runs off the main thread and publishes on the main looper, so each check
        // waits.
        adapter.getFilter().filter("sh");
        AppHost.waitFor(() -> cities.size() == 1, 5000);
        assertEquals("上海", cities.get(0).getName());
        adapter.getFilter().filter("北");
        AppHost.waitFor(() -> cities.get(0).getName().equals("北京"), 5000);
        adapter.getFilter().filter("x");
        AppHost.waitFor(() -> cities.isEmpty(), 5000);
        adapter.getFilter().filter("");
        AppHost.waitFor(() -> cities.size() == 3, 5000);
    }

    private static Activity tab(Activity nav, String tag) {
        LocalActivityManager manager = AppHost.tabs(nav);
        // getActivity finds a tab activity by the tag it was added under, without switching tabs.
        return manager.getActivity(tag);
    }

    private static ListView list(Activity tab) throws Exception {
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.coupon_time_list_view)).getRefreshableView();
        // A count above 1 means at least one coupon row besides the header has loaded.
        AppHost.waitFor(() -> list.getCount() > 1, 10000);
        return list;
    }

    private static Activity open(ListView list, int index) throws Exception {
        // index + 1 skips the header, and the null view is accepted by the click.
        list.performItemClick(null, index + 1, 0);
        return AppHost.follow();
    }

    private static void back(Activity screen, Activity nav) throws Exception {
        // onBackPressed finishes the screen; the main activity's onResume is then called by hand
        // so its tabs refresh, as returning would.
        screen.onBackPressed();
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(nav);
        AppHost.settle();
    }

    private static Activity shareMenu(Activity detail, int button) throws Exception {
        detail.findViewById(R.id.share_button).performClick();
        detail.findViewById(button).performClick();
        return AppHost.follow();
    }

    private static void send(Activity share) throws Exception {
        // The send button is taken as the last child of the bar holding close_image, not by an id.
        ViewGroup bar = (ViewGroup) share.findViewById(R.id.close_image).getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        AppHost.settle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Date day(int offset) {
        // Midnight of today plus the offset in the system time zone, the form the expected
        // duration dates are formatted from.
        return Date.from(LocalDate.now().plusDays(offset).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    private static City city(String name, String pinyin) {
        City city = new City();
        city.setName(name);
        city.setpName(pinyin);
        return city;
    }

    private static List<Integer> pids(List<UserNotice> notices) {
        List<Integer> ids = new ArrayList<Integer>();
        for (UserNotice notice : notices) {
            ids.add(notice.getPId());
        }
        return ids;
    }
}
