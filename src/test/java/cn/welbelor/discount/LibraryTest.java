/*
 * Exercises the shared library classes one at a time against the stub API server started before
 * each test: geocoding and device location, tile layout and selection, the two-level image cache,
 * the SQLite helper, date formatting, and the phone-number and keyboard helpers. Each test builds
 * its own objects on the app context and checks results through Robolectric shadows. The image and
 * date tests change static state (the image cache, the date pattern), so they reset or restore it
 * themselves.
 */
package cn.welbelor.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.syledex.android.widgets.AsyncImageView;
import com.syledex.android.widgets.TileLayout;
import com.syledex.core.android.lang.AndroidUtils;
import com.syledex.core.android.lang.DateTimeFormat;
import com.syledex.core.android.lang.DigitalUtils;
import com.syledex.core.android.lang.GeoService;
import com.syledex.core.android.lang.SqliteDBHelper;
import com.syledex.core.android.lang.TelephonyUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import apistub.ApiServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class LibraryTest {

    /**
     * The stub server for this test; its geocode URL and port are used to build the request URLs
     * below.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
    }

    // job 17: GeoService names the city of a position near one of the data, none far from all; current location is the device's fix
    @Test
    public void geoService() throws Exception {
        // Points the static geocoder at the stub, so the city lookup below never reaches a real
        // service.
        GeoService.setGetServiceUrl(server.getGeocodeUrl());
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(31.22);
        here.setLongitude(121.48);
        // A position near the stub's data resolves to that city's name; moving the latitude to 0
        // puts it far from every entry, so the lookup returns null.
        assertEquals("上海", GeoService.getCityName(here));
        here.setLatitude(0);
        assertNull(GeoService.getCityName(here));
        LocationManager locations = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        // The provider must be enabled as well as given a last known fix; assertSame then shows
        // the current location is that very Location object, not a copy.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        GeoService.setContext(AppHost.app());
        assertSame(here, GeoService.getCurrentLocation());
    }

    // job 17: TileLayout tiles children left to right, wraps rows, and keeps one selection
    @Test
    public void tileLayout() {
        TileLayout tiles = new TileLayout(AppHost.app());
        // With a tiling width of 250, two 100-wide tiles fit in a row (0 and 100) and the third,
        // which would end at 300, wraps to the next row at top 40.
        tiles.setTilingWidth(250);
        List<String> margins = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            View tile = new View(AppHost.app());
            tile.setLayoutParams(new FrameLayout.LayoutParams(100, 40));
            tiles.addView(tile);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tile.getLayoutParams();
            // The margins are read after each addView, so they show where the layout placed that
            // tile.
            margins.add(params.leftMargin + "," + params.topMargin);
        }
        assertEquals(List.of("0,0", "100,0", "0,40"), margins);
        // Two rows of 40 give a total height of 80.
        assertEquals(80, tiles.getTotalHeight());
        View wrapped = new View(AppHost.app());
        // This view has no layout params of its own; the layout gives it the full tiling width of
        // 250 and a new row of its minimum height 20, so the total becomes 80 + 20 = 100.
        wrapped.setMinimumHeight(20);
        tiles.addView(wrapped);
        assertEquals(250, wrapped.getLayoutParams().width);
        assertEquals(100, tiles.getTotalHeight());
        tiles.setSingleSelect(0);
        // Selecting index 2 clears index 0, so at most one child is selected.
        tiles.setSingleSelect(2);
        assertTrue(tiles.getChildAt(2).isSelected() && !tiles.getChildAt(0).isSelected());
        // Selecting the already-selected index again toggles it off, and the selection becomes -1.
        tiles.setSingleSelect(2);
        assertEquals(-1, tiles.getSingleSelection());
        assertFalse(tiles.getChildAt(2).isSelected());
        tiles.setSingleSelect(2);
        // Index 2 is selected before the children are removed; selecting index 0 on the new single
        // child must still work despite that stale index.
        tiles.removeAllViews();
        tiles.addView(new View(AppHost.app()));
        tiles.setSingleSelect(0);
        assertTrue(tiles.getChildAt(0).isSelected());
    }

    // job 17: AsyncImageView reads its file cache, downloads and saves what is missing, then serves it from memory
    @Test
    public void asyncImageView() throws Exception {
        File cache = CouponApplicationHelper.getInstance().getCacheDir();
        // Clears the shared image cache that other views and tests use, so each load below starts
        // empty.
        AsyncImageView.clearSecondLevelCache();
        String cached = "http://127.0.0.1:" + server.getPort() + "/img/library_cached.png";
        // Places a 2x3 PNG in the cache directory under the md5 of its URL, so a height of 3
        // proves the image came from the file and not from the server.
        ImageIO.write(new BufferedImage(2, 3, BufferedImage.TYPE_INT_RGB), "png", new File(cache, DigitalUtils.md5(cached)));
        AsyncImageView view = new AsyncImageView(AppHost.app());
        view.loadImage(cached, cache);
        AppHost.settle();
        assertEquals(3, bitmap(view).getHeight());
        String url = "http://127.0.0.1:" + server.getPort() + "/img/library.png";
        view.loadImage(url, cache);
        AppHost.settle();
        assertEquals(64, bitmap(view).getHeight());
        // A downloaded image is saved under the md5 of its URL in the given directory.
        assertTrue(new File(cache, DigitalUtils.md5(url)).exists());
        AsyncImageView other = new AsyncImageView(AppHost.app());
        // No cache directory is passed and nothing is settled, yet the same Bitmap instance comes
        // back, so it is served from memory.
        other.loadImage(url, null);
        assertSame(bitmap(view), bitmap(other));
        view.loadImage("http://127.0.0.1:" + server.getPort() + "/img/library_late.png", null);
        // A second request on the same view replaces the pending download; after settling, the
        // cached 3-pixel image is still shown, so the earlier late download does not overwrite it.
        view.loadImage(cached, cache);
        AppHost.settle();
        assertEquals(3, bitmap(view).getHeight());
    }

    // job 17: lang.SqliteDBHelper opens without a bundled database (creating NOTICE), runs SQL with a query callback, and reopens after close
    @Test
    public void sqliteDbHelper() {
        SqliteDBHelper db = SqliteDBHelper.getInstance(AppHost.app(), "library.db");
        // The NOTICE table exists even though no database is bundled; values are bound to the ?
        // placeholders in order.
        db.executeSql("INSERT INTO NOTICE (ID, TYPE, PID) VALUES (?, ?, ?)", new Object[] { 7, 0, 101 });
        db.close();
        List<Integer> pids = new ArrayList<Integer>();
        // getInstance after close reopens the database; the callback receives the cursor and must
        // walk it with moveToNext.
        SqliteDBHelper.getInstance(AppHost.app(), "library.db").executeQuerySql("SELECT PID FROM NOTICE WHERE TYPE = ?", new String[] { "0" }, c -> {
            while (c.moveToNext()) {
                pids.add(c.getInt(0));
            }
        });
        // Only the row inserted before the close comes back, so the data outlived the close.
        assertEquals(List.of(101), pids);
        // The reopened helper is a new instance, not the closed one.
        assertTrue(db != SqliteDBHelper.getInstance(AppHost.app(), "library.db"));
    }

    // job 17: DateTimeFormat formats and parses with its default and settable patterns
    @Test
    public void dateTimeFormat() {
        java.util.Date date = DateTimeFormat.parseDateTime("2012-03-04 05:06:07");
        // The default patterns give yyyy-MM-dd for dates and HH:mm:ss for times; formateTime is
        // the helper's own spelling.
        assertEquals("2012-03-04|05:06:07", DateTimeFormat.formatDate(date) + "|" + DateTimeFormat.formateTime(date));
        // A dotted date does not match the default pattern, so parsing returns null rather than
        // throwing.
        assertNull(DateTimeFormat.parseDate("04.03.2012"));
        DateTimeFormat.setDateFormatPattern("dd.MM.yyyy");
        try {
            assertEquals("04.03.2012|04.03.2012", DateTimeFormat.formatDate(date) + "|" + DateTimeFormat.formatDate(DateTimeFormat.parseDate("04.03.2012")));
        } finally {
            // The pattern is static and shared, so it is restored even if the assertion fails, to
            // keep other tests on the default.
            DateTimeFormat.setDateFormatPattern("yyyy-MM-dd");
        }
    }

    // job 17: TelephonyUtils reads the phone number; AndroidUtils hides the soft keyboard
    @Test
    public void telephonyAndAndroidUtils() throws Exception {
        shadowOf((TelephonyManager) AppHost.app().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800138000");
        assertEquals("13800138000", TelephonyUtils.getPhoneNumber(AppHost.app()));
        Activity activity = Robolectric.setupActivity(Activity.class);
        EditText edit = new EditText(activity);
        activity.setContentView(edit);
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard must be shown first, so the later false comes from hideSoftInput and not
        // from its initial state.
        input.showSoftInput(edit, 0);
        assertTrue(shadowOf(input).isSoftInputVisible());
        AndroidUtils.hideSoftInput(activity, edit.getWindowToken());
        assertFalse(shadowOf(input).isSoftInputVisible());
    }

    /**
     * Assumes the view shows a BitmapDrawable; any other drawable fails the cast.
     */
    private static Bitmap bitmap(AsyncImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }
}
