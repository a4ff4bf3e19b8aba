/*
 * Exercises the brand, mall and follow tabs end to end against a fresh ApiServer for each test.
 * Each test reaches the main screen through the launcher and the first-run brand picker, then
 * switches tabs by clicking their radio buttons. Helpers read list rows through the adapter, so
 * off-screen rows count too, and find laid-out rows by subtracting the first visible position.
 * Whether something is followed is read from the resource its follow button's background was
 * created from. Some tests change the static ServiceURLs fields or the device location, which
 * other code in the same JVM also sees.
 */
package cn.welbelor.discount;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import cn.welbelor.discount.modules.brand.view.SubbranchMapActivity;
import cn.welbelor.discount.modules.coupon.Coupon;
import cn.welbelor.discount.modules.coupon.service.UserNoticeServiceImpl;
import cn.welbelor.discount.view.LargeImageViewActivity;
import cn.welbelor.discount.view.PullToRefreshListView;

import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class BrandTest {

    @Before
    public void setUp() throws Exception {
        // A new server per test starts from its initial data, so follows made in one test do not
        // carry into the next.
        AppHost.startServer();
    }

    private static Activity main(boolean followHot) throws Exception {
        AppHost.launch();
        // follow, not next: launch has already settled, so the picker's intent is expected to be
        // queued.
        Activity picker = AppHost.follow();
        View finish = picker.findViewById(R.id.finish_button);
        AppHost.waitFor(() -> finish.getVisibility() == View.VISIBLE, 15000);
        // With followHot false the all-check toggle is clicked before Finish, and the tests that
        // pass false start with nothing followed.
        if (!followHot) {
            picker.findViewById(R.id.all_check_change).performClick();
        }
        finish.performClick();
        // Settles so that the main activity, started after Finish, is queued before follow looks
        // for it.
        AppHost.settle();
        return AppHost.follow();
    }

    private static Activity tab(Activity nav, int radio) throws Exception {
        nav.findViewById(radio).performClick();
        AppHost.settle();
        // The tab screens live in the main activity's LocalActivityManager, so the current
        // activity there is the one the clicked radio switched to.
        return AppHost.tabs(nav).getCurrentActivity();
    }

    private static ListView list(Activity screen, int id) {
        View view = screen.findViewById(id);
        // A pull-to-refresh wrapper holds the real ListView inside; a plain ListView is returned
        // as it is.
        return view instanceof PullToRefreshListView ? ((PullToRefreshListView) view).getRefreshableView() : (ListView) view;
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Starts after the header rows so the pull-to-refresh header is not described. Each row is
        // built fresh from the adapter with no recycled view, which takes in rows that are not on
        // screen.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            out.append(AppHost.describe(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
    }

    private static View row(ListView list, int position) {
        // getChildAt takes an index among laid-out children, so the adapter position is shifted by
        // the first visible one; a row scrolled off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static Activity open(ListView list, int position) throws Exception {
        // performItemClick calls the list's item-click listener with the row's view, position and
        // id, as a tap would.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
        return AppHost.follow();
    }

    private static boolean followed(View view) {
        View button = view.findViewById(R.id.follow_button);
        // The background is compared by the resource it was created from, which tells the followed
        // style apart without looking at pixels.
        return shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.followed_button_bg;
    }

    private static boolean followed(ListView list, int position) {
        return followed(list.getAdapter().getView(position, null, list));
    }

    // job 9: brand tab lists brands with fans and follow marks, the sex filter hides the bottom bar and narrows the list, the mall tab lists malls
    @Test
    public void brandTabListsFiltersAndMalls() throws Exception {
        Activity nav = main(true);
        Activity brands = tab(nav, R.id.tab_brand);
        ListView list = list(brands, R.id.brand_list_view1);
        // getCount includes the pull-to-refresh header, so 9 entries mean 8 brands.
        assertEquals(8, list.getCount() - 1);
        assertTrue(rows(list), rows(list).startsWith("关注 | 优衣库 | 粉丝： | 1521 |\n关注 | ZARA | 粉丝： | 1281 |\n"));
        // Position 1 is the first brand, as position 0 is the header.
        assertTrue(followed(list, 1));
        brands.findViewById(R.id.top_right_button).performClick();
        assertEquals(View.VISIBLE, brands.findViewById(R.id.brand_list_menu).getVisibility());
        // Opening the filter menu hides the main tab bar, and picking a filter closes the menu and
        // shows the bar again.
        assertEquals(View.GONE, nav.findViewById(R.id.main_tab_group).getVisibility());
        brands.findViewById(R.id.female_select_button).performClick();
        AppHost.settle();
        assertEquals(View.GONE, brands.findViewById(R.id.brand_list_menu).getVisibility());
        assertEquals(View.VISIBLE, nav.findViewById(R.id.main_tab_group).getVisibility());
        assertTrue(rows(list), rows(list).contains("ZARA") && rows(list).contains("周大福") && !rows(list).contains("耐克"));
        assertFalse(followed(list, 8));
        brands.findViewById(R.id.top_right_radio).performClick();
        AppHost.settle();
        // On the mall radio the filter button becomes INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, brands.findViewById(R.id.top_right_button).getVisibility());
        assertEquals("关注 | 新光天地 | 粉丝： | 560 |\n关注 | 朝阳大悦城 | 粉丝： | 430 |\n", rows(list(brands, R.id.brand_list_view2)));
    }

    // jobs 9 and 12: follow a brand from its row and it shows in the follow tab's "my brands"; unfollow there asks first and drops it
    @Test
    public void followFromRowShowsInMyBrands() throws Exception {
        Activity nav = main(false);
        ListView brands = list(tab(nav, R.id.tab_brand), R.id.brand_list_view1);
        assertFalse(followed(row(brands, 1)));
        row(brands, 1).findViewById(R.id.follow_button).performClick();
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        // The same laid-out row now shows the followed background, so the row was redrawn in
        // place.
        assertTrue(followed(row(brands, 1)));
        Activity follow = tab(nav, R.id.tab_attention);
        follow.findViewById(R.id.top_right_radio).performClick();
        AppHost.settle();
        ListView mine = list(follow, R.id.brand_list_view2);
        assertEquals("关注 | 优衣库 | 粉丝： | 1521 |\n", rows(mine));
        assertTrue(followed(row(mine, 1)));
        row(mine, 1).findViewById(R.id.follow_button).performClick();
        // Unfollowing from the follow tab asks first, and only the positive button goes on to
        // remove the brand.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定取消关注吗？", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // An empty string means no rows are left after the header.
        assertEquals("", rows(mine));
        // The user's notice query returns nothing either, so the unfollow reached the notice store
        // and not just the list.
        assertTrue(new UserNoticeServiceImpl().query(CouponApplicationHelper.getInstance().getUserId(), 0).isEmpty());
    }

    // job 10: a brand's detail shows its coupons (with their shop's position, to coupon detail), intro and gallery (to large images), and its areas whose follow marks the brand followed
    @Test
    public void brandDetailShowsCouponsIntroAndAreas() throws Exception {
        Activity nav = main(false);
        Activity detail = open(list(tab(nav, R.id.tab_brand), R.id.brand_list_view1), 1);
        assertEquals("优衣库", AppHost.text(detail, R.id.brand_name));
        assertEquals("1520", AppHost.text(detail, R.id.fans_count));
        assertFalse(followed(detail.getWindow().getDecorView()));
        // The detail uses one list id for coupons and later for areas, and its rows change with
        // the radio that is selected.
        ListView coupons = list(detail, R.id.normal_adapter);
        assertTrue(rows(coupons), rows(coupons).startsWith("优衣库春季新品8.5折 |"));
        // This list has no header: a count of 2 is two coupons, and position 0 is the first one.
        assertEquals(2, coupons.getCount());
        Coupon first = (Coupon) coupons.getAdapter().getItem(0);
        assertEquals("39.9146 116.4109", first.getLatitude() + " " + first.getLongitude());
        // Opening coupon 0 leaves the brand detail running, so the test goes on with it
        // afterwards.
        assertEquals("优衣库春季新品8.5折", AppHost.text(open(coupons, 0), R.id.coupon_title));
        detail.findViewById(R.id.brand_radio).performClick();
        AppHost.settle();
        assertEquals("日本休闲服饰品牌，基本款与功能面料。", AppHost.text(detail, R.id.brand_subscription));
        Gallery images = detail.findViewById(R.id.brand_gallery);
        assertEquals(3, images.getCount());
        // The viewer's intent is read rather than followed, so the test stays on the detail.
        images.performItemClick(images.getAdapter().getView(1, null, images), 1, 1);
        Intent large = shadowOf(AppHost.app()).getNextStartedActivity();
        // The position extra matches the clicked gallery index, 1, and the URL array's entry at
        // that index is checked next.
        assertEquals(1, large.getIntExtra(LargeImageViewActivity.KEY_IMAGEPOSITION, 0));
        assertTrue(large.getStringArrayExtra(LargeImageViewActivity.KEY_IMAGEURL)[1].endsWith("/img/brand101_2_l.png"));
        detail.findViewById(R.id.subbranch_radio).performClick();
        AppHost.settle();
        ListView areas = list(detail, R.id.normal_adapter);
        assertEquals("关注 | 王府井 |\n关注 | 西单 |\n", rows(areas));
        // Following an area from its row also shows the brand as followed in the detail header.
        row(areas, 0).findViewById(R.id.follow_button).performClick();
        assertTrue(followed(row(areas, 0)));
        assertTrue(followed(detail.getWindow().getDecorView()));
        // The follow is also stored as a user notice, read back with query type 1 and checked by
        // its pid.
        assertEquals(11, new UserNoticeServiceImpl().query(CouponApplicationHelper.getInstance().getUserId(), 1).get(0).getPId());
    }

    // job 10: the branches button lists all shops of the brand; an area lists its own, and its "all" button then all of them in their place
    @Test
    public void branchesPerAreaAndAll() throws Exception {
        Activity detail = open(list(tab(main(false), R.id.tab_brand), R.id.brand_list_view1), 1);
        // The title bar's right button opens the screen with every branch of the brand.
        detail.findViewById(R.id.top_right_button).performClick();
        Activity all = AppHost.follow();
        assertEquals("优衣库王府井店 | 东城区王府井大街255号 |\n优衣库西单店 | 西城区西单北大街120号 |\n优衣库徐家汇店 | 徐汇区虹桥路1号 |\n",
                rows(list(all, R.id.subbranch_list)));
        detail.findViewById(R.id.subbranch_radio).performClick();
        AppHost.settle();
        // Position 1 in this headerless list is the second area.
        Activity area = open(list(detail, R.id.normal_adapter), 1);
        assertEquals("西单", AppHost.text(area, R.id.module_title_text_view));
        assertEquals("优衣库西单店 | 西城区西单北大街120号 |\n", rows(list(area, R.id.subbranch_list)));
        // The area's all button reloads in place (settled, not followed) and must then list the
        // same shops as the brand-wide screen.
        area.findViewById(R.id.top_right_button).performClick();
        AppHost.settle();
        assertEquals(rows(list(all, R.id.subbranch_list)), rows(list(area, R.id.subbranch_list)));
    }

    // job 12: the follow tab's coupon list shows the coupons of the followed brands, a page of 8, then the rest when pulled up; its brands stay after a city change
    @Test
    public void followTabListsCouponsOfFollowedBrands() throws Exception {
        Activity follow = tab(main(true), R.id.tab_attention);
        PullToRefreshListView view = follow.findViewById(R.id.brand_list_view1);
        String page = rows(view.getRefreshableView());
        assertTrue(page, page.startsWith("ZARA全场7折 | 新光天地 |") && page.contains("星巴克买一送一") && !page.contains("杰克琼斯"));
        // A first page of 8 rows, plus the header.
        assertEquals(8, view.getRefreshableView().getCount() - 1);
        // pullUp asserts that its own indicator is visible before it releases.
        AppHost.pullUp(view);
        AppHost.settle();
        // 11 after the pull-up: the next page added 3.
        assertEquals(11, view.getRefreshableView().getCount() - 1);
        assertTrue(rows(view.getRefreshableView()).contains("杰克琼斯夏装6折") && !rows(view.getRefreshableView()).contains("周大福"));
        follow.findViewById(R.id.top_right_radio).performClick();
        AppHost.settle();
        ListView mine = list(follow, R.id.brand_list_view2);
        String brands = rows(mine);
        assertTrue(brands, brands.contains("ZARA"));
        // The city change is sent as a broadcast by its action string, and the my-brands rows must
        // stay the same afterwards.
        AppHost.app().sendBroadcast(new Intent("change_city_broadcast"));
        AppHost.settle();
        assertEquals(brands, rows(mine));
    }

    // rule: a pull-down that fails (server unreachable) ends, so the next one reloads: malls, brands, follow tab
    @Test
    public void failedPullDownLetsNextOneReload() throws Exception {
        Activity nav = main(true);
        Activity brandTab = tab(nav, R.id.tab_brand);
        brandTab.findViewById(R.id.top_right_radio).performClick();
        AppHost.settle();
        PullToRefreshListView malls = brandTab.findViewById(R.id.brand_list_view2);
        PullToRefreshListView brands = brandTab.findViewById(R.id.brand_list_view1);
        // Originals are kept so the finally block can put them back even when an assert fails on
        // the way.
        String marketUrl = ServiceURLs.BRAND.QUERY_MARKET_URL, brandUrl = ServiceURLs.BRAND.QUERY_BRAND_URL, couponUrl = ServiceURLs.COUPON.GET_FOLLOW_COUPON_URL;
        // Nothing normally listens on port 1 of localhost, so requests to it fail at once instead
        // of waiting for a timeout.
        String unreachable = "http://127.0.0.1:1/index/f?fn=";
        try {
            ServiceURLs.BRAND.QUERY_MARKET_URL = unreachable;
            AppHost.pullDown(malls);
            AppHost.settle();
            // After a failed load the view must no longer be refreshing, otherwise the next
            // pull-down would not start a load.
            assertFalse(malls.isRefreshing());
            ServiceURLs.BRAND.QUERY_MARKET_URL = marketUrl;
            AppHost.pullDown(malls);
            AppHost.settle();
            assertFalse(malls.isRefreshing());
            assertEquals(2, malls.getRefreshableView().getCount() - 1);
            // Switches back to the brand list before pulling it, as it is not shown while the mall
            // list is.
            brandTab.findViewById(R.id.top_left_radio).performClick();
            ServiceURLs.BRAND.QUERY_BRAND_URL = unreachable;
            AppHost.pullDown(brands);
            AppHost.settle();
            ServiceURLs.BRAND.QUERY_BRAND_URL = brandUrl;
            AppHost.pullDown(brands);
            AppHost.settle();
            assertFalse(brands.isRefreshing());
            // tab() clicks the follow tab and settles before the list is taken.
            PullToRefreshListView coupons = tab(nav, R.id.tab_attention).findViewById(R.id.brand_list_view1);
            ServiceURLs.COUPON.GET_FOLLOW_COUPON_URL = unreachable;
            AppHost.pullDown(coupons);
            AppHost.settle();
            ServiceURLs.COUPON.GET_FOLLOW_COUPON_URL = couponUrl;
            AppHost.pullDown(coupons);
            AppHost.settle();
            assertFalse(coupons.isRefreshing());
            // The retried load brings back 8 rows, plus the header.
            assertEquals(8, coupons.getRefreshableView().getCount() - 1);
        } finally {
            ServiceURLs.BRAND.QUERY_MARKET_URL = marketUrl;
            ServiceURLs.BRAND.QUERY_BRAND_URL = brandUrl;
            ServiceURLs.COUPON.GET_FOLLOW_COUPON_URL = couponUrl;
        }
    }

    // job 11: a coupon shop with coordinates opens the map, which waits saying it is locating and searches the route once the device reports a position
    @Test
    public void mapRoutesFromDevicePositionToShop() throws Exception {
        LocationManager locations = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled but has no fix, so the map has to wait and show its locating
        // dialog.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Activity coupon = open(list(tab(main(true), R.id.tab_attention), R.id.brand_list_view1), 1);
        // Position 1 is the first coupon after the header; this row is the coupon's shop row.
        coupon.findViewById(R.id.relativeLayout4).performClick();
        Activity map = AppHost.follow();
        assertTrue(map instanceof SubbranchMapActivity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("定位中...", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        MapView mapView = map.findViewById(R.id.bmapsView);
        // No overlays before a position arrives means no route has been added yet.
        assertTrue(mapView.getOverlays().isEmpty());
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.91);
        here.setLongitude(116.40);
        here.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to registered listeners, so this goes through the
        // map's listener and not a last-known lookup.
        shadowOf(locations).simulateLocation(here);
        // waitFor idles the looper so the route search's result can add its overlay.
        AppHost.waitFor(() -> !mapView.getOverlays().isEmpty(), 5000);
        assertFalse(dialog.isShowing());
        Route route = mapView.getOverlays().get(0).getRoute();
        // Start latitude in microdegrees: 39.91 × 1,000,000 = 39910000, the simulated fix.
        assertEquals(39910000, route.getStartPos().getLatitudeE6());
        assertEquals(116462100, route.getTargetPos().getLongitudeE6());
    }

    // rule: a pull-up loads the next page only after a full one; after a short page it stops at once without a query
    @Test
    public void pagingStopsAfterShortPage() throws Exception {
        PullToRefreshListView view = tab(main(true), R.id.tab_brand).findViewById(R.id.brand_list_view1);
        AppHost.pullUp(view);
        // Refreshing right after the pull means a query started, as the first page was full.
        assertTrue(view.isRefreshing());
        AppHost.settle();
        // 10 after the first pull-up: the first page of 8 plus 2, fewer than a full page, so
        // paging is over.
        assertEquals(10, view.getRefreshableView().getCount() - 1);
        AppHost.pullUp(view);
        // Not refreshing right after the pull, so no query was made, and the count stays 10.
        assertFalse(view.isRefreshing());
        AppHost.settle();
        assertEquals(10, view.getRefreshableView().getCount() - 1);
    }

    // rule: follow marks come from get_user_notice, brands by id against followed brands, malls by ba_id against followed malls
    @Test
    public void followMarksKeepBrandsAndMallsApart() throws Exception {
        Activity brands = tab(main(false), R.id.tab_brand);
        row(list(brands, R.id.brand_list_view1), 1).findViewById(R.id.follow_button).performClick();
        brands.findViewById(R.id.top_right_radio).performClick();
        AppHost.settle();
        row(list(brands, R.id.brand_list_view2), 1).findViewById(R.id.follow_button).performClick();
        // Relaunched on the same server: the launcher now goes straight to the main screen, so
        // follow returns it without the picker.
        AppHost.launch();
        brands = tab(AppHost.follow(), R.id.tab_brand);
        ListView brandList = list(brands, R.id.brand_list_view1);
        // Only the first brand shows followed and the second does not; the malls are checked the
        // same way next, as a separate list.
        assertTrue(followed(brandList, 1));
        assertFalse(followed(brandList, 2));
        brands.findViewById(R.id.top_right_radio).performClick();
        AppHost.settle();
        ListView malls = list(brands, R.id.brand_list_view2);
        assertTrue(followed(malls, 1));
        assertFalse(followed(malls, 2));
        Activity mall = open(malls, 1);
        assertEquals("新光天地", AppHost.text(mall, R.id.brand_name));
        // The mall detail opened from the list also shows the followed mark.
        assertTrue(followed(mall.getWindow().getDecorView()));
    }
}
