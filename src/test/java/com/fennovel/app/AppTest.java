/*
 * Runs the app's flows under Robolectric against a local API server started once on port 18086.
 * The tests assert on started intents, toasts, dialogs, fragments, stored files and the calls the
 * server recorded. Before each test, reflection nulls the EventBus default and the static instance
 * fields of three app classes, and shared lists are emptied so nothing carries over between tests.
 * After each test, it waits for the proxy's OkHttp calls to finish. Helpers poll with await, which
 * sleeps and idles the main looper, because HTTP answers arrive on other threads and are posted
 * back to that looper.
 */
package com.fennovel.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;

import cn.jpush.android.api.JPushInterface;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.greendao.*;
import com.fennovel.app.common.map.MapFactory;
import com.fennovel.app.entitys.*;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.*;
import com.fennovel.app.modules.device.ListFragment;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.modules.misc.download.DownloadManager;
import com.fennovel.app.modules.misc.download.DownloadManager.DownloadListenerImpl;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.service.*;
import com.fennovel.app.utils.Constant;
import com.fennovel.version.update.UpdateManager;
import com.lidroid.xutils.db.sqlite.Selector;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import server.ApiServer;

/** The app's flows, against the stand-in API server; each test starts with no session, subscriber or singleton. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Static so that the server started in the first test's setup goes on serving every later test
     * of the run.
     */
    static boolean serverStarted;
    final Application app = RuntimeEnvironment.getApplication();
    final Answers answers = new Answers();
    ActivityController<MainActivity> controller;
    MainActivity main;

    /**
     * Registered by start() as an EventBus subscriber and records every EventBusModel posted.
     * CopyOnWriteArrayList lets events be added while await reads the list.
     */
    public static class Answers extends CopyOnWriteArrayList<EventBusModel> {
        public void onEvent(EventBusModel model) {
            add(model);
        }

        /**
         * Counts events matching both flag and caller. For example, two GetConfigure_success
         * events for MainActivity.onCreate give 2. An event with a null flag would throw here.
         */
        long count(String flag, String caller) {
            return stream().filter(e -> e.flag.equals(flag) && e.caller.equals(caller)).count();
        }
    }

    @Before
    public void reset() throws Exception {
        if (!serverStarted) {
            ApiServer.start(18086);
            serverStarted = true;
        }
        // EventBus keeps its default bus in defaultInstance and the other three classes keep
        // theirs in a static field named instance. Nulling them makes the next EventBus.getDefault
        // build a fresh bus with no subscribers.
        for (Class<?> c : new Class<?>[]{EventBus.class, ServiceProcessProxy.class, DaoUtilsStore.class, DownloadManager.class}) {
            Field field = c.getDeclaredField(c == EventBus.class ? "defaultInstance" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // Clears the auto-login flag and the queue of calls waiting to be replayed, so a pending
        // replay from one test cannot reach the next.
        AssistProcessService.isAutoLogining = false;
        AssistProcessService.mAllMethodList.clear();
        JPushInterface.tags.clear();
        ApiServer.sessions.clear();
        ApiServer.calls.clear();
    }

    /** Calls under way finish before Robolectric resets the main looper. */
    @After
    public void settle() throws Exception {
        // mClient is private, so reflection fetches the proxy's OkHttpClient in order to watch its
        // dispatcher.
        Field client = ServiceProcessProxy.class.getDeclaredField("mClient");
        client.setAccessible(true);
        Dispatcher calls = ((OkHttpClient) client.get(ServiceProcessProxy.getInstance())).dispatcher();
        // Waits until no call is running, so that no response is posted after Robolectric resets
        // the main looper.
        await(() -> calls.runningCallsCount() == 0);
        GlobalData.setUser(null);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times at 20 ms each, about 10 s, idling the main looper on each round.
        // The final assert fails the test if the condition is still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle() {
        // Runs the tasks already due on the main looper without advancing its clock; idleFor is
        // used where delayed tasks must run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    boolean back() {
        // Sends the Back key straight to MainActivity.onKeyDown and returns whether it was
        // consumed.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    Intent next() {
        // Takes the next started intent off the queue, so each call returns a later one, and null
        // once none remain.
        return shadowOf(app).getNextStartedActivity();
    }

    Intent awaitStart(Class<?> type) throws InterruptedException {
        // Peeks first, so a missing start fails inside await instead of as a null from next().
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = next();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return started;
    }

    static void typeLogin(Intent intent, String account, String password) {
        // Builds and sets up a fresh LoginActivity from the intent, fills both fields and clicks
        // the button. A valid login is answered asynchronously, so callers await its result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    void grant() {
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /**
     * Fakes a saved login: it stores the account, password and user, makes that user current,
     * registers answers and sets up MainActivity, whose start-up calls then reach the server. For
     * example, start("demo", "changed", "1001") keeps a password the server refuses.
     */
    MainActivity start(String account, String password, String id) {
        UserInfo user = new UserInfo();
        user.id = id;
        SharedPre.getInstance(app).saveUser(account, password, user);
        GlobalData.setUser(user);
        grant();
        EventBus.getDefault().register(answers);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return main = controller.get();
    }

    MainActivity start() {
        return start("demo", "demo123", "1001");
    }

    static View find(View root, String text) {
        // Matches the whole text exactly, searching depth first. The loop stops at the first
        // match, and null means no view matched.
        View found = root instanceof TextView && text.equals(((TextView) root).getText().toString()) ? root : null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), text);
        }
        return found;
    }

    static View inDialog(String text) {
        // Searches every dialog Robolectric recorded as shown, in order, and returns the first
        // matching view or null.
        return ShadowDialog.getShownDialogs().stream().map(d -> find(d.getWindow().getDecorView(), text)).filter(Objects::nonNull).findFirst().orElse(null);
    }

    boolean shown(Class<?> page) {
        // Pages are looked up by their class name as the fragment tag. A page counts as shown only
        // when it is added and not hidden.
        android.app.Fragment fragment = main.getFragmentManager().findFragmentByTag(page.getName());
        return fragment != null && fragment.isAdded() && !fragment.isHidden();
    }

    @Test
    public void launcherLeadsToLoginWhichOpensMainScreenWithItsExtras() throws Exception {
        // Launches with extra nid 7. The splash screen starts login, and the main screen that
        // login opens must still carry nid 7.
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("nid", 7)).setup();
        typeLogin(next(), "demo", "demo123");
        assertEquals(7, awaitStart(MainActivity.class).getIntExtra("nid", 0));
        assertEquals("1001", GlobalData.getUser().id);
    }

    @Test
    public void emptyOrWrongPasswordSaysSo() throws Exception {
        // An empty password is rejected before any request, so its toast is there at once. The
        // wrong password needs the server's answer, hence the await.
        typeLogin(new Intent(), "demo", "");
        assertEquals("Enter account and password", ShadowToast.getTextOfLatestToast());
        typeLogin(new Intent(), "demo", "wrong");
        await(() -> "Wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
        // No activity may be started after either failure.
        assertNull(next());
    }

    @Test
    public void expiredSessionLogsInAgainAndReplaysTheCallToItsCaller() throws Exception {
        start();
        // Waits until exactly one configure answer has reached MainActivity.onCreate and the
        // replay queue is empty.
        await(() -> answers.count("GetConfigure_success", "MainActivity.onCreate") == 1 && AssistProcessService.mAllMethodList.isEmpty());
        // reg_login comes before the last GetConfigure, so the configure call was sent again after
        // logging in again.
        assertTrue(ApiServer.calls.indexOf("reg_login") < ApiServer.calls.lastIndexOf("GetConfigure"));
    }

    @Test
    public void refusedAutoLoginOpensLoginScreen() throws Exception {
        // The stored password is refused, so auto-login fails: the login screen opens and the
        // auto-login flag goes back to false.
        start("demo", "changed", "1001");
        awaitStart(LoginActivity.class);
        await(() -> !AssistProcessService.isAutoLogining);
    }

    @Test
    public void opensOnHomeWithTabsAsksConfigureSetsPushTagsAndMap() throws Exception {
        app.getSharedPreferences("user_info", 0).edit().putInt("map_option", 2).commit();
        // Push starts as stopped so that the final assert shows start-up resumed it.
        JPushInterface.stopped = true;
        RadioGroup tabs = start().findViewById(R.id.radio_group);
        for (int i = 0; i < 4; i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            // The labels are split from one string: tab 0 Home, 1 List, 2 Alarm, 3 Me. Index 1 of
            // the compound drawables is the top icon, and only tab 0 starts checked.
            assertEquals("Home List Alarm Me".split(" ")[i], tab.getText().toString());
            assertNotNull(tab.getCompoundDrawables()[1]);
            assertEquals(i == 0, tab.isChecked());
        }
        assertTrue(shown(HomeFragment.class));
        assertSame(app, MapFactory.Map.initContext);
        await(() -> ApiServer.calls.contains("GetConfigure"));
        // Advances the looper clock by 2 s so that delayed tasks run; the push tags are only
        // expected after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Set.of("1001"), JPushInterface.tags);
        assertFalse(JPushInterface.stopped);
    }

    @Test
    public void tabsSwitchPagesStringEventGoesHomeAndWebMapReplacesHome() {
        start().findViewById(R.id.main_rb_list).performClick();
        idle();
        assertTrue(shown(ListFragment.class) && !shown(HomeFragment.class));
        // A plain String event "home" must switch back to the home page and check its tab.
        EventBus.getDefault().post("home");
        idle();
        assertTrue(shown(HomeFragment.class) && ((RadioButton) main.findViewById(R.id.main_rb_home)).isChecked());
        main.getSharedPreferences("web_map_shared", 0).edit().putBoolean("is_show_web_map", true).commit();
        // Pauses and resumes so MainActivity sees the new web-map preference before home is shown
        // again.
        controller.pause().resume();
        main.findViewById(R.id.main_rb_list).performClick();
        main.findViewById(R.id.main_rb_home).performClick();
        idle();
        assertTrue(shown(HomeFragmentWeb.class));
    }

    /**
     * A sub-page whose key handler consumes only the first key: the first call returns true, every
     * later one false.
     */
    public static class Page extends BaseFragment {
        int keys;

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Pre-increment, so the first key makes keys 1 and returns true, and the second makes
            // keys 2 and returns false.
            return ++keys == 1;
        }
    }

    @Test
    public void subPageIsOfferedBackThenPopped() {
        Page page = new Page();
        start().pushFragment(page);
        idle();
        assertEquals(Page.class.getName(), main.getFragmentManager().getBackStackEntryAt(0).getName());
        // The page consumes the first Back itself. It refuses the second, so the activity pops it,
        // and popFragment then finds nothing left to pop.
        assertTrue(back());
        assertTrue(back());
        idle();
        assertEquals(2, page.keys);
        assertFalse(main.popFragment());
    }

    @Test
    public void secondBackWithinOneSecondLeaves() throws Exception {
        start();
        back();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        // After 1.1 s, the next Back only warns again; the Back that follows it within a second
        // finishes the activity.
        Thread.sleep(1100);
        back();
        assertFalse(main.isFinishing());
        back();
        assertTrue(main.isFinishing());
        // Leaving also clears the user and stores app_status as false.
        assertNull(GlobalData.getUser());
        assertFalse(app.getSharedPreferences("user_info", 0).getBoolean("app_status", true));
    }

    @Test
    public void dueRatingShowsRateWindowWhichSavesItsTime() {
        // Makes the market intent for this package resolve to an activity before start, so that
        // the rate window is expected on Back.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fennovel.app")), store);
        start();
        back();
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        ((RatingBar) window.getContentView()).setRating(4);
        assertFalse(window.isShowing());
        assertTrue(SharedPre.getInstance(app).getAppRateTime() > 0);
    }

    @Test
    public void storagePermissionIsExplainedAskedAndMakesUserDirs() {
        // Request code 11 with a denial (-1 is PERMISSION_DENIED) must show the explanation
        // dialog.
        start().onRequestPermissionsResult(11, null, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Storage is needed for logs and media.", shadowOf(dialog).getMessage().toString());
        // The positive button asks again with code 11. A grant (0) then creates UTRACK/1001/ftp
        // under the external files directory and writes log/app.log.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(11, shadowOf(main).getLastRequestedPermission().requestCode);
        main.onRequestPermissionsResult(11, null, new int[]{0});
        assertTrue(new File(app.getExternalFilesDir(null), "UTRACK/1001/ftp").isDirectory());
        assertTrue(new File(app.getExternalFilesDir(null), "log/app.log").length() > 0);
        // The negative button of the same dialog finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(main.isFinishing());
    }

    void push(String action) {
        // Broadcasts a JPush action carrying imei 868120 and notification id 9, then idles so the
        // receivers run.
        app.sendBroadcast(new Intent(action).putExtra(JPushInterface.EXTRA_EXTRA, "{\"imei\":\"868120\"}").putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 9));
        idle();
    }

    int alarmIcon() {
        // Reads which drawable resource the Alarm tab's top icon was created from.
        return shadowOf(((RadioButton) main.findViewById(R.id.main_rb_alarm)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    void assertAlarmPageFor868120() {
        // Builds AlarmActivity from the next started intent; its title must name the device from
        // the push extra.
        assertEquals("Alarm 868120", Robolectric.buildActivity(AlarmActivity.class, next()).setup().get().getTitle().toString());
    }

    @Test
    public void pushShowsBadgeThenAlarmPageAndDestroyStopsIt() {
        start();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // A received push sets isPush and the has-message icon on the Alarm tab.
        assertTrue(GlobalData.isPush);
        assertEquals(R.drawable.hasmessage, alarmIcon());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // An opened push restores the plain icon and starts an intent that goes back into
        // MainActivity through newIntent.
        assertEquals(R.drawable.app_menu_alarm, alarmIcon());
        controller.newIntent(next());
        assertAlarmPageFor868120();
        main.destroyJPush();
        // destroyJPush must clear the tags and the alias and stop push.
        assertTrue(JPushInterface.tags.isEmpty() && JPushInterface.stopped && JPushInterface.alias.isEmpty());
    }

    @Test
    public void pushOpenedWhileLoggedOutShowsAlarmPageAfterLogin() throws Exception {
        // Nobody is logged in here, so the opened push leads through MainActivity to splash and
        // login, and the alarm page is only expected after logging in.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED);
        Robolectric.buildActivity(MainActivity.class, next()).create();
        Robolectric.buildActivity(SplashActivity.class, next()).setup();
        typeLogin(next(), "demo", "demo123");
        Intent main = awaitStart(MainActivity.class);
        grant();
        Robolectric.buildActivity(MainActivity.class, main).create();
        assertAlarmPageFor868120();
    }

    @Test
    public void noticeInItsDatesShowsUntilConfirmed() throws Exception {
        start();
        // A notice named Maintenance is shown at start; confirming it with OK must keep it from
        // showing again on the next resume.
        await(() -> inDialog("Maintenance") != null);
        inDialog("OK").performClick();
        // Resets the recorded dialogs so the final check only sees dialogs shown after the resume,
        // which sends the second notice request.
        ShadowDialog.reset();
        controller.pause().resume();
        await(() -> answers.count("Notifiy_success", "MainActivity.onResume") == 2);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dataMigrationPromptOpensStorePage() throws Exception {
        start("old", "old123", "1002");
        await(() -> inDialog("Go to store") != null);
        inDialog("Go to store").performClick();
        assertTrue(next().getDataString().startsWith("https://play.google.com/store/apps/details"));
    }

    @Test
    public void moreThanTwoPingsUploadTheFirstTwoAndDeleteThem() throws Exception {
        start();
        DaoUtilsStore.PingBeanUtils pings = DaoUtilsStore.getInstance().getPingBeanUtils();
        // Stores three pings. One handlerPingData event uploads ping0 and ping1 as a single
        // suggestion and deletes them, leaving ping2.
        for (int i = 0; i < 3; i++) {
            PingBean bean = new PingBean();
            bean.url = "ping" + i;
            pings.insert(bean);
        }
        ApiServer.suggestions.clear();
        EventBus.getDefault().post(new EventBusModel(0, "handlerPingData", null, null));
        await(() -> pings.queryAll().size() == 1);
        assertEquals("ping2", pings.queryAll().get(0).url);
        assertTrue(ApiServer.suggestions.get(0).matches(".*ping0.*ping1.*"));
        // With only one ping left, a second event uploads nothing, so there is still one
        // suggestion after the calls settle.
        EventBus.getDefault().post(new EventBusModel(0, "handlerPingData", null, null));
        settle();
        assertEquals(1, ApiServer.suggestions.size());
    }

    @Test
    public void newerVersionOffersUpdateAndRefusedForcedOneCallsBack() throws Exception {
        UpdateManager manager = new UpdateManager(start());
        // Only the negative text is set, since that is the button clicked; the other texts stay
        // null.
        manager.mStringMap.put("versionNotNow", "Not now");
        Dialog[] refused = new Dialog[1];
        manager.setCallBack(dialog -> refused[0] = dialog);
        // The version record is a property of the server's data. Turning its false into true makes
        // the update forced, and finally restores the record for later tests.
        String version = ApiServer.data.getProperty("version");
        try {
            ApiServer.data.setProperty("version", version.replace("false", "true"));
            manager.checkUpdate(Constant.API_HOST + "maintain/checkAppVersion", 0);
            await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            // Refusing the forced update must hand this same dialog to the callback.
            assertSame(dialog, refused[0]);
        } finally {
            ApiServer.data.setProperty("version", version);
        }
    }

    @Test
    public void oldMediaMovesUnderTheUserAndRecordsFollow() throws Exception {
        // The old layout keeps files directly under UTRACK: one real 2-byte voice file, plus a
        // record for an image that does not exist.
        File root = new File(Environment.getExternalStorageDirectory(), "UTRACK");
        File voice = new File(root, "voice/a.amr");
        voice.getParentFile().mkdirs();
        Files.write(voice.toPath(), new byte[]{1, 2});
        for (String path : new String[]{voice.getPath(), root + "/image/gone.jpg"}) {
            DownloadListenerImpl record = new DownloadListenerImpl();
            record.mFileSavePath = path;
            record.mUserId = "1001";
            DownloadManager.getInstance().db.saveOrUpdate(record);
        }
        start();
        // Start must move the voice folder into UTRACK/1001 and remove the old one. The record for
        // the missing image is dropped and the other record's path is rewritten.
        await(() -> !voice.getParentFile().exists());
        List<DownloadListenerImpl> records = DownloadManager.getInstance().db.findAll(Selector.from(DownloadListenerImpl.class));
        assertEquals(1, records.size());
        assertEquals(new File(root, "1001/voice/a.amr").getPath(), records.get(0).mFileSavePath);
        assertEquals(2, new File(records.get(0).mFileSavePath).length());
    }

    @Test
    public void commandPageLoadsForTheDeviceWithTheLoginSession() throws Exception {
        typeLogin(new Intent(), "demo", "demo123");
        awaitStart(MainActivity.class);
        CommandActivity page = Robolectric.buildActivity(CommandActivity.class, new Intent().putExtra("imei", "868120").putExtra("icon", "car")).setup().get();
        WebView web = page.findViewById(R.id.device_command_webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // Expected URL with imei, user id 1001, icon, account and language en; the path after
        // API_HOST starts with its own slash.
        assertEquals(Constant.API_HOST + "/api/insPage?ver=2&method=queryInstruction&imei=868120&loginUserId=1001&vehIcon=car&loginUserAccount=demo&language=en", url);
        String cookie = CookieManager.getInstance().getCookie("localhost");
        // The login's session id must be set as a JSESSIONID cookie for localhost.
        assertEquals("JSESSIONID=" + page.getUserCookie(), cookie);
        assertSame(page, shadowOf(web).getJavascriptInterface("android"));
        Request request = new Request.Builder().url(url).header("Cookie", cookie).build();
        assertTrue(new OkHttpClient().newCall(request).execute().body().string().contains("Commands for 868120"));
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. A load error must show the empty view and a
        // failure toast.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "unreachable", url);
        assertEquals(View.VISIBLE, page.findViewById(R.id.device_null_view).getVisibility());
        assertEquals("Request failed", ShadowToast.getTextOfLatestToast());
    }
}
