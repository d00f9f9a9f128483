/*
 * Starts the app. onCreate fills the shared Globals (context, user data, web controller and game
 * controller), activates the two analytics SDKs and shows the loader fragment. Once the loader's
 * view is created, it starts a fake progress bar and releases its start lock. When every lock in
 * Globals.startLocksHashSet is gone, one GET to the stored or default URL passes its reply to the
 * game controller, or reports a socket error if the reply is empty. As IGameMediator, the activity
 * gives the controller ways to show the game or the browser, start intents behind permission
 * checks and store the config version.
 */
package com.elsavel.game;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.cocos.server.BrowserFragment;
import com.cocos.server.GameController;
import com.cocos.server.GameFragment;
import com.cocos.server.GetRequest;
import com.cocos.server.Globals;
import com.cocos.server.LoaderFragment;
import com.cocos.server.UserData;
import com.cocos.server.WebController;
import com.elsavel.R;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: joins the server side (loader, browser, config) and starts the local game.
 */
public class MainActivity extends AppCompatActivity implements Globals.IFragmentAttachListener, GameController.IGameMediator {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Seconds passed to the loader's fake progress.
     */
    private static final int FAKE_PROGRESS_SECONDS = 5;
    /**
     * 24 * 60 * 60 = 86400, the delay handed to setupNotifier on every onStop.
     */
    private static final int REMINDER_DELAY = 24 * 60 * 60;

    private final LoaderFragment mLoader = new LoaderFragment();
    /**
     * Holds the intent whose permission request is pending; onRequestPermissionsResult starts it
     * and then clears it.
     */
    private Intent mIntentForPermissions;
    private final SharedPreferences.OnSharedPreferenceChangeListener mUserListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            Log.d(TAG, ">>>user data changed: " + key);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        Globals.context = this;
        Globals.user = new UserData(mUserListener);
        // The order matters: Globals.user must exist before the conversion listener is added to
        // it, and webController must exist before GameController receives it.
        Globals.user.addUserListener(Globals.conversionManager.getListener());
        Globals.webController = new WebController();
        Globals.gameDelegate = new GameController(this, Globals.webController);

        YandexMetrica.activate(this, YandexMetricaConfig.newConfigBuilder(getString(R.string.metrica_api_key)).build());
        AppsFlyerLib.getInstance().init(getString(R.string.appsflyer_dev_key), Globals.conversionManager.getListener(), this);
        AppsFlyerLib.getInstance().startTracking(getApplication(), getString(R.string.appsflyer_dev_key));
        Globals.conversionManager.updateData(this);

        showFragment(mLoader);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Called on every stop, so each time the activity leaves the foreground the reminder is
        // set up again with the same delay.
        Globals.setupNotifier(R.string.reminder_message, REMINDER_DELAY);
    }

    @Override
    public void onBackPressed() {
        // The browser gets the back key first; default handling runs only when there is no browser
        // or it declines the key.
        if (Globals.browser != null && Globals.browser.handleBackKey())
            return;
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the web controller, including results of intents
        // started through startIntentWithPermission.
        Globals.webController.onActivityResult(requestCode, resultCode, data);
    }

    public void releaseLockForLoading(String lock) {
        Log.d(TAG, ">>>releaseLockForLoading: " + lock);
        // Returns unless this call removed the lock and it was the last one. An unknown or already
        // released lock does nothing, and so does a lock while others remain. For example, with
        // locks {a, b}, releasing a returns; releasing b sends the request; releasing b again
        // returns, because remove fails.
        if (!Globals.startLocksHashSet.remove(lock) || !Globals.startLocksHashSet.isEmpty())
            return;
        // The URL stored under cKeyURL wins; cServerURL is only the fallback.
        String url = getSharedPreferences(Globals.IConstants.cUserKey, MODE_PRIVATE)
                .getString(Globals.IConstants.cKeyURL, Globals.IConstants.cServerURL);
        GetRequest.execute(new GetRequest() {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // An empty reply is reported as a socket error; any other text goes to the
                // controller as a message.
                if (result.isEmpty())
                    Globals.gameDelegate.onSocketError();
                else
                    Globals.gameDelegate.messageReceived(result);
            }
        }, url);
    }

    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss does not throw when this runs after onSaveInstanceState, but
        // such a change can be lost if the state is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }

    // Globals.IFragmentAttachListener

    @Override
    public void onFragmentAttached(Globals.FRAGMENTS type) {
        Log.d(TAG, ">>>onFragmentAttached: " + type);
    }

    @Override
    public void onViewCreated(Globals.FRAGMENTS type) {
        // Only the loader's view starts the flow: 5 seconds of fake progress and the release of
        // the fragment lock. The server request therefore waits until the loader is on screen.
        if (type == Globals.FRAGMENTS.LOADING) {
            mLoader.startFakeProgress(FAKE_PROGRESS_SECONDS);
            releaseLockForLoading(Globals.lockFragment);
        }
    }

    // GameController.IGameMediator

    @Override
    public void showGame() {
        showFragment(new GameFragment());
        // The game fragment replaces the loader, and the lobby activity then opens on top of it.
        startActivity(new Intent(this, LobbyActivity.class));
    }

    @Override
    public void showBrowser() {
        showFragment(new BrowserFragment());
    }

    @Override
    public boolean canShowLocalData() {
        return Globals.hasConnection();
    }

    @Override
    public void onVersionUpdate(int version) {
        getSharedPreferences(Globals.IConstants.cUserKey, MODE_PRIVATE).edit()
                .putInt(Globals.IConstants.cKeyConfig, version).apply();
    }

    @Override
    public void onError() {
        // Any error reported by the controller falls back to the local game.
        showGame();
    }

    @Override
    public void startIntentWithPermission(Intent intent, int requestCode, @Nullable String[] permissions) {
        // Collects only the permissions not yet granted; when permissions is null or all are
        // granted, the intent starts at once.
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                    missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Only one pending intent is kept; a second request made before the result arrives
            // replaces it.
            mIntentForPermissions = intent;
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The intent is started whatever the grant results are, with the request code of the
        // permission request.
        if (mIntentForPermissions != null)
            startActivityForResult(mIntentForPermissions, requestCode);
        mIntentForPermissions = null;
    }

    @Override
    public String getPushToken() {
        return "";
    }

    @Override
    public String getLinkOverride(String url) {
        // Authorized users get their autologin URL in place of the requested one.
        return Globals.user.isAutorizedUser() ? Globals.user.getAutologinURL() : url;
    }
}
