/*
 * Robolectric tests of the settings tab. Each test starts the local API server, launches the app
 * and clicks the navigation screen's settings tab. It then drives that tab's views, dialogs and
 * started screens, checking both what they show and what CouponApplicationHelper stores. The
 * expected texts are built from the fixed nicknames in UMSnsService and TencentOpenAPI. Helpers
 * find clickable rows by their visible text, join the texts of several views into one string for a
 * single assertion, and pass the upgrade screen's result back to the navigation screen by hand.
 */
package cn.welbelor.discount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.welbelor.discount.modules.settings.view.AboutActivity;
import cn.welbelor.discount.modules.settings.view.MaybeLikeActivity;
import cn.welbelor.discount.modules.settings.view.SettingsActivity;
import cn.welbelor.discount.modules.user.User;
import cn.welbelor.discount.modules.user.service.UserService;
import cn.welbelor.discount.modules.user.service.UserServiceImpl;

import com.tencent.tauth.TencentOpenAPI;
import com.umeng.api.sns.UMSnsService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class SettingsTest {

    /**
     * Tests read the app's stored settings through this object after each action; start() also
     * sets the recommend-brand flag on it before launching.
     */
    private CouponApplicationHelper helper = CouponApplicationHelper.getInstance();
    private Activity nav;
    private SettingsActivity settings;

    @Before
    public void start() throws Exception {
        // The flag is set before launch; the screen that follow() returns is then used as the
        // navigation screen holding the settings tab button.
        AppHost.startServer();
        helper.setRecommendBrand(true);
        AppHost.launch();
        nav = AppHost.follow();
        nav.findViewById(R.id.tab_settings).performClick();
        // The settings activity is taken from the tab host by its tag "settings_tab", which only
        // works after the tab click; settle() comes last so work queued by opening the tab has run
        // before any test reads views.
        settings = (SettingsActivity) AppHost.tabs(nav).getActivity("settings_tab");
        AppHost.settle();
    }

    // job 13: the push switch cancels and schedules the daily alarm
    @Test
    public void pushSwitch() throws Exception {
        // The switch starts checked with exactly one alarm already scheduled; each click moves the
        // alarm count (1 to 0 to 1) and helper.isNotify() together.
        AlarmManager alarms = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
        CheckBox push = (CheckBox) settings.findViewById(R.id.push_button);
        assertTrue(push.isChecked());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        push.performClick();
        assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
        assertFalse(helper.isNotify());
        push.performClick();
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(helper.isNotify());
    }

    // job 13: binding Sina and QQ shows the nicknames and "unbind"; unbinding clears them
    @Test
    public void bindAndUnbind() throws Exception {
        // Both bind buttons are clicked before a single follow(): UMSnsService.oauthSina calls its
        // listener inside the click, and follow() then runs whatever screen the clicks started.
        settings.findViewById(R.id.sina_register).performClick();
        settings.findViewById(R.id.qq_register).performClick();
        AppHost.follow();
        // The expected text joins, in order, the Sina nickname, the QQ nickname and the two button
        // labels, each "解绑" once bound, e.g. 本地新浪用户 + 本地QQ用户 + 解绑解绑.
        assertEquals(UMSnsService.ACCOUNT_NICKNAME + TencentOpenAPI.NICKNAME + "解绑解绑", shown(R.id.sina_user_name, R.id.qq_user_name, R.id.sina_register, R.id.qq_register));
        assertTrue(settings.findViewById(R.id.qq_register).isSelected());
        settings.findViewById(R.id.sina_register).performClick();
        settings.findViewById(R.id.qq_register).performClick();
        // After unbinding, both name views are empty, so only the two "绑定" labels remain in the
        // joined text.
        assertEquals("绑定绑定", shown(R.id.sina_user_name, R.id.qq_user_name, R.id.sina_register, R.id.qq_register));
        // One assertFalse covers three flags, so any of them still true fails the test.
        assertFalse(helper.isSinaLogin() || helper.isQqLogin() || settings.findViewById(R.id.sina_register).isSelected());
    }

    // job 13: follow-app without Sina starts binding, with Sina sends the follow request
    @Test
    public void followApp() throws Exception {
        // The login_sina row is clicked twice. The first click, with no Sina account, binds one
        // and must log nothing about following. The second, now bound, must log a body containing
        // "following":true under the SettingsActivity tag.
        tap(R.string.login_sina);
        assertTrue(helper.isSinaLogin());
        assertEquals(UMSnsService.ACCOUNT_NICKNAME, shown(R.id.sina_user_name));
        assertTrue(ShadowLog.getLogsForTag(SettingsActivity.class.getName()).stream().noneMatch(l -> l.msg.contains("following")));
        tap(R.string.login_sina);
        assertTrue(ShadowLog.getLogsForTag(SettingsActivity.class.getName()).stream().anyMatch(l -> l.msg.contains("\"following\":true")));
    }

    // job 13: clear cache asks first, then empties the cache and log folders
    @Test
    public void clearCache() throws Exception {
        // Both folders must hold files beforehand; otherwise the emptiness checks below would pass
        // without anything being cleared.
        assertTrue(helper.getCacheDir().list().length > 0 && helper.getLogDir().list().length > 0);
        tap(R.string.clear_cache);
        // The click only shows a confirm dialog, so the cache stays non-empty until the positive
        // button is pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.clear_notice), shadowOf(dialog).getMessage().toString());
        assertTrue(helper.getCacheDir().list().length > 0);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle() sits between the confirm click and the folder listings, so any work the click
        // queued has run before the counts are read.
        AppHost.settle();
        assertEquals(0, helper.getCacheDir().list().length);
        assertEquals(0, helper.getLogDir().list().length);
        assertEquals(settings.getString(R.string.clear_ok), ShadowToast.getTextOfLatestToast());
    }

    // job 13: about (version and the server's title, QQ, email), feedback, maybe-like, update check
    @Test
    public void aboutAndOtherRows() throws Exception {
        // The four AboutActivity texts (version, then the server's contact title, QQ and email)
        // are joined with " | " so they are compared in one go.
        tap(R.string.about);
        Activity about = AppHost.follow();
        assertTrue(about instanceof AboutActivity);
        assertEquals("1.0 | 优惠券 —— 城市商户优惠券 | 800012345 | service@discount.example", String.join(" | ", AppHost.text(about, R.id.version), AppHost.text(about, R.id.contact_title), AppHost.text(about, R.id.contact_qq_text), AppHost.text(about, R.id.contact_email_text)));
        // No assertion follows the feedback click, so the test fails only if the click throws.
        tap(R.string.feedback);
        tap(R.string.setting_maybelike);
        assertTrue(AppHost.follow() instanceof MaybeLikeActivity);
        // settle() comes before the toast check because MobclickAgent.update posts its answer to
        // the main looper rather than giving it during the click.
        tap(R.string.check_update);
        AppHost.settle();
        assertEquals(settings.getString(R.string.not_new_version), ShadowToast.getTextOfLatestToast());
    }

    // job 14: upgrade by Sina shows the user name and "switch user"; then switching by QQ to the account of another user
    @Test
    public void upgradeThenSwitch() throws Exception {
        // The QQ account is first registered to another user, so the later QQ step meets an
        // account that is already taken.
        User other = otherUserOwnsTheQqAccount();
        assertEquals(settings.getString(R.string.upgrade), shown(R.id.upgrade_button));
        // The first change is by Sina. Its toast is upgrade_success, the Sina nickname then shows
        // both as the user's name and in the Sina row, and the button turns to switch_user.
        changeAccount(R.string.upgrade_sina_text);
        assertEquals(settings.getString(R.string.upgrade_success), ShadowToast.getTextOfLatestToast());
        assertEquals(UMSnsService.ACCOUNT_NICKNAME + UMSnsService.ACCOUNT_NICKNAME + "解绑" + settings.getString(R.string.switch_user), shown(R.id.user_information, R.id.sina_user_name, R.id.sina_register, R.id.upgrade_button));
        // The second change, by QQ, lands on the other user's account. The toast is
        // switch_success, and the name shown becomes the QQ nickname.
        changeAccount(R.string.upgrade_qq_text);
        assertEquals(settings.getString(R.string.switch_success), ShadowToast.getTextOfLatestToast());
        assertEquals(TencentOpenAPI.NICKNAME + TencentOpenAPI.NICKNAME + "解绑", shown(R.id.user_information, R.id.qq_user_name, R.id.qq_register));
        // Id and coupon token are joined with a space, so one assertion checks that both were
        // replaced by the other user's.
        assertEquals(other.getId() + " " + other.getAccessToken(), helper.getUserId() + " " + helper.getCouponAccessToken());
    }

    // rule: before the upgrade the worker upgrades, so another user's QQ account is refused and the screen stays
    @Test
    public void upgradeOfAnotherUsersAccountFails() throws Exception {
        // Here the current user has not been upgraded, and the QQ step meets an account owned by
        // another user.
        otherUserOwnsTheQqAccount();
        settings.findViewById(R.id.upgrade_button).performClick();
        // The upgrade screen is started by hand from the intent that the navigation screen
        // recorded as started for a result.
        Activity upgrade = AppHost.start(shadowOf(nav).getNextStartedActivityForResult().intent);
        tap(upgrade, R.string.upgrade_qq_text);
        AppHost.follow();
        assertEquals(settings.getString(R.string.upgrade_error), ShadowToast.getTextOfLatestToast());
        // Both parts must be false: the upgrade screen stays open and the helper records no
        // upgrade.
        assertFalse(upgrade.isFinishing() || helper.isUpgrade());
    }

    // rule: the helper's defaults on a fresh install, and setters write through to the preferences
    @Test
    public void helperPreferences() throws Exception {
        // Clearing the default preferences and calling getPreferences() reloads the helper as on a
        // fresh install.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppHost.app());
        preferences.edit().clear().commit();
        helper.getPreferences();
        // Expected order: notify on, hour 20, minute 0, city id 1 named 北京, QQ sex 男, QQ area 北京,
        // today-push off, guide on, app version 1.0.0.0.
        assertEquals("true 20 0 1 北京 男 北京 false true 1.0.0.0", helper.isNotify() + " " + helper.getNotifyHour() + " " + helper.getNotifyMinitue() + " " + helper.getCityId() + " " + helper.getCityName() + " " + helper.getQqSex() + " " + helper.getQqArea() + " " + helper.isTodayPushFlag() + " " + helper.isGuideFlag() + " " + helper.getAppVersion());
        helper.setNotify(false);
        helper.setCityName("上海");
        helper.setNotifyHour(9);
        helper.setQqNickName(null);
        // The key is read with a default of true, so a setter that did not write through, leaving
        // the key missing, fails here.
        assertFalse(preferences.getBoolean("setting_notification", true));
        helper.getPreferences();
        // After the reload, the QQ area reads 上海 although only setCityName was called. The null QQ
        // nickname reads back as an empty string, which is why the expected text ends in a space.
        assertEquals("false 上海 上海 9 ", helper.isNotify() + " " + helper.getCityName() + " " + helper.getQqArea() + " " + helper.getNotifyHour() + " " + helper.getQqNickName());
    }

    /**
     * Registers a second user for "other-device" and upgrades it to a QQ user with
     * TencentOpenAPI.OPEN_ID. openid() always answers with that id, so the account is already
     * taken before the test signs in by QQ.
     */
    private static User otherUserOwnsTheQqAccount() {
        UserService users = new UserServiceImpl();
        User other = users.register("other-device", "android");
        users.upgrade(UserService.USERTYPE_QQ, other.getId(), other.getAnonymityName(), other.getAccessToken(), TencentOpenAPI.OPEN_ID, "别人", "男", "北京", 20);
        return other;
    }

    /** Taps change account in settings, signs in on the upgrade screen and hands its result to the main screen. */
    private void changeAccount(int button) throws Exception {
        settings.findViewById(R.id.upgrade_button).performClick();
        // The request intent is kept because receiveResult matches the result to this recorded
        // startActivityForResult call.
        Intent request = shadowOf(nav).getNextStartedActivityForResult().intent;
        Activity upgrade = AppHost.start(request);
        tap(upgrade, button);
        AppHost.follow();
        AppHost.settle();
        // The upgrade screen must have finished before its result code and result intent are read.
        assertTrue(upgrade.isFinishing());
        shadowOf(nav).receiveResult(request, shadowOf(upgrade).getResultCode(), shadowOf(upgrade).getResultIntent());
    }

    private void tap(int text) {
        tap(settings, text);
    }

    /**
     * Finds the clickable view by the string resource's text anywhere under the decor view; a
     * missing label fails assertNotNull before any click.
     */
    private static void tap(Activity activity, int text) {
        View view = find(activity.getWindow().getDecorView(), activity.getString(text));
        assertNotNull(view);
        view.performClick();
    }

    /**
     * Depth-first search over children in order. It returns the first TextView (buttons included)
     * that has a click listener and exactly the given text, or null. The loop condition checks
     * instanceof ViewGroup, so a leaf view ends the loop at once.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Texts are concatenated with no separator, so empty views add nothing; for example, the Sina
     * name and Sina button when unbound give just "绑定".
     */
    private String shown(int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            out.append(AppHost.text(settings, id));
        }
        return out.toString();
    }
}
