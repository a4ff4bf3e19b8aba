/*
 * Drives the app inside Robolectric the way a device would. startServer points the static
 * ServiceURLs.HOST_URL at a fresh ApiServer, and launch grants the manifest's permissions and
 * resolves the MAIN/LAUNCHER activity. start builds and sets up an activity, then settle drains
 * the main looper and the AsyncTask pool. Activities the app starts are only queued by the shadow
 * application, so callers chain follow or next to bring each one up in turn. The other helpers
 * fake touches and location fixes, and read back what a screen shows as text or as a PNG.
 */
package cn.welbelor.discount;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

import cn.welbelor.discount.view.PullToRefreshListView;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone, for tests and the launcher: starts the app as an install and a tap on its icon would
 * (Application from the manifest, its permissions granted, the MAIN/LAUNCHER activity), runs the
 * main looper and the background work, and follows the activities the app starts.
 */
public class AppHost {

    /**
     * Static, so it lives across tests in the same JVM and each startServer can stop the previous
     * instance before replacing it; null until the first call.
     */
    private static ApiServer server;

    /** Starts the API stand-in afresh (new state) and points the app at it. */
    public static ApiServer startServer() throws Exception {
        // Stopping first keeps an earlier server from holding on to its port or its state into the
        // next test.
        if (server != null) {
            server.stop();
        }
        server = ApiServer.start();
        // HOST_URL is a static field, so every URL the app builds afterwards goes to this server
        // until startServer is called again.
        ServiceURLs.HOST_URL = server.getHostUrl();
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the manifest's permissions, as an install does for the app's old target SDK. */
    public static void install() throws Exception {
        // GET_PERMISSIONS fills requestedPermissions, and all of them are granted at once, so
        // permission checks in the app pass without any prompt.
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /** Starts the launcher activity of the manifest. */
    public static Activity launch() throws Exception {
        install();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        // Takes the first match of the launcher query; a manifest with no launcher activity makes
        // get(0) throw IndexOutOfBoundsException.
        String name = app().getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        return start(new Intent(main).setClassName(app(), name));
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The component must name an Activity subclass on the test classpath; an intent without a
        // component would throw here, which is why follow filters those out first.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the activity is already
        // showing, and settle then lets loads begun in onCreate or onResume finish.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        settle();
        return controller.get();
    }

    /** Starts the next activity the app asked for, or null when it asked for none. */
    public static Activity follow() throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity is followed at most once; an implicit intent with no component, such as a dial
        // or share intent, is consumed and yields null.
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : start(next);
    }

    /** Waits for the next activity the app starts, and starts it. */
    public static Activity next() throws Exception {
        // peek leaves the intent queued for follow to take, while waitFor keeps idling the looper
        // so background results that trigger the start get delivered.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null, 15000);
        return follow();
    }

    /** A first run as a user makes it: the launcher activity, Finish on the brand picker once it is ready, the main screen. */
    public static Activity firstRun() throws Exception {
        launch();
        Activity picker = next();
        View finish = picker.findViewById(R.id.finish_button);
        // Finish is tapped only once it is visible, so the click acts on a picker that has
        // finished loading.
        waitFor(() -> finish.getVisibility() == View.VISIBLE, 15000);
        finish.performClick();
        return next();
    }

    /** The main screen's tab activities. */
    public static LocalActivityManager tabs(Activity nav) {
        // Reads a private field by name through reflection; renaming that field in the main
        // activity breaks this at run time, not at compile time.
        return ReflectionHelpers.getField(nav, "localActivityManager");
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Pulls the list up at its bottom and lets go, as a user asks for the next page. */
    public static void pullUp(PullToRefreshListView view) throws Exception {
        // Selects the last row so the list sits at its bottom, then drags from y=400 to y=100, an
        // upward finger move of 300 pixels.
        pull(view, view.getRefreshableView().getCount() - 1, 400, 100);
    }

    /** Pulls the list down at its top and lets go, as a user asks for a refresh. */
    public static void pullDown(PullToRefreshListView view) throws Exception {
        // Position 0 with a drag from y=100 to y=400, a downward finger move of 300 pixels.
        pull(view, 0, 100, 400);
    }

    private static void pull(PullToRefreshListView view, int position, int fromY, int toY) throws Exception {
        ListView list = view.getRefreshableView();
        list.setSelection(position);
        settle();
        // setSelection skips the header row, which a finger scrolling to the top brings back
        list.scrollListBy(fromY < toY ? -list.getHeight() : 0);
        settle();
        // All three events share one down time and event time; the view only sees the jump in y
        // between DOWN and MOVE.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, toY, 0));
        // The pull-down indicator is the first child of the list's first row (its header), the
        // pull-up one the wrapper's second child; the assert stops the test here if the drag was
        // not taken as a pull.
        View indicator = fromY < toY ? ((ViewGroup) list.getChildAt(0)).getChildAt(0) : view.getChildAt(1);
        Assert.assertEquals(View.VISIBLE, indicator.getVisibility());
        // UP at the same y as MOVE releases the pull, which is what starts the refresh or the
        // next-page load.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Gives the device a network location fix at this place. */
    public static void locate(double latitude, double longitude) {
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled and given a last known fix, so code that asks for either one
        // sees the network provider as usable at this place.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Each round idles the main looper so results posted from background threads reach the
            // views the condition reads; the 10 ms sleep gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition met in the last round
            // still returns instead of timing out.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + millis + " ms");
            }
            Thread.sleep(10);
        }
    }

    /** Runs the main looper until no background task is left. */
    public static void settle() throws InterruptedException {
        // AsyncTask's default executor is a ThreadPoolExecutor, so its active count and queue show
        // whether background work is pending.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        long end = System.currentTimeMillis() + 20000;
        // Needs five quiet rounds in a row (about 50 ms with the sleeps), because a finished task
        // can post to the looper, which then starts another task; any busy round resets the count
        // to 0. After 20 s it returns without throwing.
        while (quiet < 5 && System.currentTimeMillis() < end) {
            // isIdle is read before idle() runs, so a round counts as quiet only if nothing was
            // queued when it began.
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            Thread.sleep(10);
        }
    }

    /** The texts a screen shows, top to bottom. */
    public static String describe(View view) {
        StringBuilder out = new StringBuilder();
        describe(view, out);
        // trim only drops the last trailing space, so the result ends in " |", as in "A | B |".
        return out.toString().trim();
    }

    private static void describe(View view, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so that each text stays on one line, so "A\nB" is written as
            // "A B | ".
            out.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
