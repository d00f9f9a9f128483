package com.elsavel.game;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.webkit.HttpAuthHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.cocos.server.Browser;
import com.cocos.server.BrowserFragment;
import com.cocos.server.ConversionListener;
import com.cocos.server.ConversionManager;
import com.cocos.server.GameFragment;
import com.cocos.server.Globals;
import com.cocos.server.LoaderFragment;
import com.elsavel.R;
import com.elsavel.host.GameServer;
import com.elsavel.host.Launch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The path in the stub config; tests put other paths in its place.
     */
    private static final String PATH = "https://games.example/play?lang=en";
    // user info from Launch.conversionData(), and from the source a later launch keeps of it
    private static final String FULL_INFO = "ucnt_slots_fans_ucmp_halloween_ofid_0_aid_0_lid_0_uts_googleadwords_int_utm_promo_key_0";
    private static final String STORED_INFO = "ucnt_0|0|0_ucmp_halloween_ofid_0_aid_0_lid_0_uts_googleadwords_int_utm_0_key_0";

    private final List<GameServer> servers = new ArrayList<>();

    @Before
    public void newProcess() {
        // Robolectric keeps static state between launches: start each as a new process would
        Globals.startLocksHashSet = new HashSet<>(Arrays.asList(Globals.lockFragment, Globals.lockAcquisition));
        ConversionListener.sessionCount = 0;
        Globals.browser = null;
    }

    @After
    public void stopServers() {
        for (GameServer server : servers)
            server.stop();
    }

    private void serve(String body) throws Exception {
        // The server answers every request with this same body.
        GameServer server = new GameServer(body.getBytes("UTF-8"));
        servers.add(server);
        // Launches after this one ask this server for their config.
        Launch.setServerURL(server.getURL());
    }

    private static String config(String path) throws Exception {
        // Only the path changes; the rest of the stub config stays.
        return new String(Files.readAllBytes(Paths.get("stubs/host/config.json")), "UTF-8").replace(PATH, path);
    }

    private static AppCompatActivity launch(boolean attributed) throws Exception {
        AppCompatActivity activity = (AppCompatActivity) Launch.launch().get();
        // Attribution arrives as the AppsFlyer callback would bring it, after the activity exists.
        if (attributed)
            Globals.conversionManager.getListener().onInstallConversionDataLoaded(Launch.conversionData());
        Launch.settle(activity);
        return activity;
    }

    private static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String lastUrl() {
        return shadowOf(Globals.browser).getLastLoadedUrl();
    }

    private static WebViewClient client() {
        return shadowOf(Globals.browser).getWebViewClient();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertGameStarted(AppCompatActivity activity) {
        assertTrue(shown(activity) instanceof GameFragment);
        assertEquals(LobbyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWaitsForAttributionThenOpensTheTrackedURL() throws Exception {
        serve(config(PATH));
        AppCompatActivity activity = (AppCompatActivity) Launch.launch().get();
        // Without attribution the acquisition lock holds, so the loader stays.
        idle();
        assertTrue(shown(activity) instanceof LoaderFragment);

        Globals.conversionManager.getListener().onInstallConversionDataLoaded(Launch.conversionData());
        Launch.settle(activity);

        assertTrue(shown(activity) instanceof BrowserFragment);
        // The URL is the path, an underscore, the user info, then _tid= and a value that varies
        // between runs.
        assertTrue(lastUrl(), lastUrl().startsWith(PATH + "_" + FULL_INFO + "_tid="));
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("googleadwords_int", context.getSharedPreferences(ConversionManager.REFERRER, 0).getString(ConversionManager.UTM_SOURCE, ""));
        assertEquals("halloween", context.getSharedPreferences(ConversionManager.REFERRER, 0).getString(ConversionManager.UTM_CAMPAIGN, ""));
        assertEquals(ConversionManager.TRUST_LEVEL.HIGHT.ordinal(), context.getSharedPreferences(Globals.PREF_REFFERAL_LVL, 0).getInt(Globals.PREF_REFFERAL_KEY, -1));
        // 3 is the version in the stub config.
        assertEquals(3, context.getSharedPreferences(Globals.IConstants.cUserKey, 0).getInt(Globals.IConstants.cKeyConfig, 0));
    }

    @Test
    public void patternPathOpensTheLocalAdPage() throws Exception {
        // A path marked [pattern] is an embed link, put into a local page instead of being loaded.
        serve(config("[pattern]https://video.example/embed/42"));
        AppCompatActivity activity = launch(true);

        assertTrue(shown(activity) instanceof BrowserFragment);
        assertEquals("file:///android_asset/", shadowOf(Globals.browser).getLastLoadDataWithBaseURL().baseUrl);
        String page = shadowOf(Globals.browser).getLastLoadDataWithBaseURL().data;
        // The embed link is kept and gets playsinline=1.
        assertTrue(page.contains("src=\"https://video.example/embed/42?playsinline=1"));
        // the page's scripts come over HTTPS, and as a file page it may not read files or other origins
        assertFalse(page.contains("http://"));
        assertFalse(Globals.browser.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(Globals.browser.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void noServerOrBadConfigStartsTheGame() throws Exception {
        // A server stopped before use makes the request fail with an empty result.
        GameServer gone = new GameServer(new byte[0]);
        Launch.setServerURL(gone.getURL());
        gone.stop();
        assertGameStarted(launch(true));

        // The second launch in the same test needs fresh static state.
        newProcess();
        // A body that is not JSON counts as a bad config.
        serve("under maintenance");
        assertGameStarted(launch(true));
    }

    @Test
    public void configWithNoEventsIsStillRead() throws Exception {
        // A config with empty events and patternAds must still have its version stored.
        serve("{\"version\": 4, \"patternAds\": \"\", \"events\": {}}");
        launch(true);
        assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences(Globals.IConstants.cUserKey, 0).getInt(Globals.IConstants.cKeyConfig, 0));
    }

    @Test
    public void campaignWithAnAmpersandOrPercentSignKeepsTheInstallSource() throws Exception {
        serve(config(PATH));
        AppCompatActivity activity = (AppCompatActivity) Launch.launch().get();
        Map<String, String> data = Launch.conversionData();
        // Characters that would break URL query parsing if passed unescaped.
        data.put("campaign", "50% off & more");
        Globals.conversionManager.getListener().onInstallConversionDataLoaded(data);
        Launch.settle(activity);

        assertTrue(shown(activity) instanceof BrowserFragment);
        assertEquals("googleadwords_int", RuntimeEnvironment.getApplication().getSharedPreferences(ConversionManager.REFERRER, 0).getString(ConversionManager.UTM_SOURCE, ""));
    }

    @Test
    public void laterLaunchUsesTheStoredSourceAndRedirectsWhenAttributionArrives() throws Exception {
        serve(config(PATH));
        launch(true);

        newProcess();
        // No attribution this time: the user info comes from what the first launch stored.
        AppCompatActivity activity = launch(false);
        assertTrue(shown(activity) instanceof BrowserFragment);
        String shownUrl = lastUrl();
        assertTrue(shownUrl, shownUrl.startsWith(PATH + "_" + STORED_INFO + "_tid="));

        Globals.conversionManager.getListener().onInstallConversionDataLoaded(Launch.conversionData());
        // The switch to the full info happens when the page finishes loading, after the new data.
        client().onPageFinished(Globals.browser, shownUrl);
        assertEquals(shownUrl.replace(STORED_INFO, FULL_INFO), lastUrl());
    }

    @Test
    public void adPageActionsCloseToTheGameOrOpenTheLink() throws Exception {
        serve(config(PATH));
        AppCompatActivity activity = launch(true);

        assertTrue(client().shouldOverrideUrlLoading(Globals.browser, "uniwebview://action?play=close"));
        idle();
        assertGameStarted(activity);

        // show also starts the game and loads the link from the config.
        assertTrue(client().shouldOverrideUrlLoading(Globals.browser, "uniwebview://action?play=show"));
        idle();
        assertGameStarted(activity);
        assertEquals("https://games.example/android", lastUrl());

        newProcess();
        serve(config(PATH).replace("https://games.example/android", "market://details?id=com.example.slots"));
        activity = launch(true);
        assertTrue(client().shouldOverrideUrlLoading(Globals.browser, "uniwebview://action?play=show"));
        idle();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.slots"), shadowOf(activity).getNextStartedActivity().getData());
        assertGameStarted(activity);
    }

    @Test
    public void browserKeepsAutologinClearsItOnLogoutAndRefusesFirewallURLs() throws Exception {
        serve(config(PATH));
        launch(true);
        String login = "https://login.example/enter?p=vp&autologin=1&token=t1&next=%2Fgame%3FtrackCode%3Dold%26x%3D1";
        // The login page itself loads in the browser; false lets the WebView load it.
        assertFalse(client().shouldOverrideUrlLoading(Globals.browser, login));
        // The stored autologin URL has the host swapped for the config's link and the trackCode
        // replaced by this user's info.
        String stored = login.replace("login.example", "https://games.example/android")
                .replace("trackCode%3Dold%26", "trackCode%3Dean_rp_PARTNER_ID_" + FULL_INFO + "%26");
        assertEquals(stored, Globals.user.getAutologinURL());

        newProcess();
        launch(false);
        // A later launch opens the stored autologin URL.
        assertEquals(stored, lastUrl());

        // Logout drops the autologin and goes back to the tracked path.
        assertTrue(client().shouldOverrideUrlLoading(Globals.browser, "https://games.example/logout"));
        assertFalse(Globals.user.isAutorizedUser());
        assertTrue(lastUrl(), lastUrl().startsWith(PATH + "_"));

        String before = lastUrl();
        // This URL is handled without loading anything, so the browser keeps the last URL.
        assertTrue(client().shouldOverrideUrlLoading(Globals.browser, "https://games.casino-host.example/"));
        assertEquals(before, lastUrl());
    }

    @Test
    public void backKeyGoesBackInTheBrowserAndHttpAuthAsksForCredentials() throws Exception {
        serve(config(PATH));
        AppCompatActivity activity = launch(true);
        // The browser takes back while it has history.
        shadowOf(Globals.browser).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(Globals.browser).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        final String[] proceeded = new String[2];
        client().onReceivedHttpAuthRequest(Globals.browser, new HttpAuthHandler() {
            @Override
            public void proceed(String username, String password) {
                proceeded[0] = username;
                proceeded[1] = password;
            }
        }, "games.example", "members");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming with empty fields passes empty strings to the handler.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{"", ""}, proceeded);

        shadowOf(Globals.browser).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fileChooserAsksForMissingPermissionsAndGetsTheResult() throws Exception {
        serve(config(PATH));
        AppCompatActivity activity = launch(true);
        // CAMERA is already granted, so only WRITE_EXTERNAL_STORAGE is missing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        };

        assertTrue(shadowOf(Globals.browser).getWebChromeClient().onShowFileChooser(Globals.browser, callback, new ChooserParams("image/*")));

        ShadowActivity shadow = shadowOf(activity);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadow.getLastRequestedPermission().requestedPermissions);
        // The shadow records the permission request as a started activity; taking it off leaves
        // the chooser next.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadow.getNextStartedActivityForResult().intent.getAction());
        assertNull(shadow.getNextStartedActivityForResult());
        // Granting it starts the waiting chooser with the same request code.
        activity.onRequestPermissionsResult(Browser.INPUT_FILE_REQUEST_CODE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Browser.INPUT_FILE_REQUEST_CODE, request.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());

        Uri picture = Uri.parse("content://media/external/images/1");
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, chosen[0]);
        // a result that comes when no chooser is open is dropped
        shadow.callOnActivityResult(Browser.INPUT_FILE_REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[]{picture}, chosen[0]);

        // a file input with no accept attribute offers any type; with the rights granted it opens at once
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(shadowOf(Globals.browser).getWebChromeClient().onShowFileChooser(Globals.browser, callback, new ChooserParams(new String())));
        Intent content = shadow.getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", content.getType());
    }

    /**
     * Chooser params for the tests; only the accept type varies.
     */
    private static class ChooserParams extends WebChromeClient.FileChooserParams {
        private final String acceptType;
        ChooserParams(String acceptType) { this.acceptType = acceptType; }
        @Override public int getMode() { return MODE_OPEN; }
        @Override public String[] getAcceptTypes() { return new String[]{acceptType}; }
        @Override public boolean isCaptureEnabled() { return false; }
        @Override public CharSequence getTitle() { return "Upload"; }
        @Override public String getFilenameHint() { return null; }
        @Override public Intent createIntent() { return null; }
    }

    @Test
    public void reminderAlarmPostsANotificationThatOpensTheLauncher() throws Exception {
        ActivityController<? extends Activity> controller = Launch.launch();
        // Stopping schedules the reminder alarm.
        controller.pause().stop();

        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm is one day ahead, within a minute.
        assertEquals(System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, alarm.triggerAtTime, 60000);
        alarm.operation.send();
        idle();

        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Halloween Slots", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your free coins are waiting. Come back and spin!", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void installReferrerBroadcastReachesItsReceiver() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=store"));
        idle();

        // The receiver logs the referrer it got.
        assertEquals(">>>referrer recive: utm_source=store", ShadowLog.getLogsForTag("InstallReferrerReceiver").get(0).msg);
    }
}
