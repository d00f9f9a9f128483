/*
 * The start: Robolectric stands in for the device. It starts the stand-in game server, points the
 * app's `url` setting at it, opens the manifest's launcher activity, hands AppsFlyer's conversion
 * data to the app's listener as the SDK would online, runs the main looper until the flow settles
 * and prints what the app reached.
 */
package com.elsavel.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.cocos.server.Globals;
import com.cocos.server.LoaderFragment;
import com.elsavel.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        GameServer server = new GameServer(Files.readAllBytes(Paths.get("stubs/host/config.json")));
        setServerURL(server.getURL());
        AppCompatActivity activity = (AppCompatActivity) launch().get();
        Globals.conversionManager.getListener().onInstallConversionDataLoaded(conversionData());
        settle(activity);
        server.stop();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        System.out.println("fragment shown: " + shown.getClass().getSimpleName());
        if (Globals.browser != null) {
            System.out.println("browser URL: " + shadowOf(Globals.browser).getLastLoadedUrl());
            if (shadowOf(Globals.browser).getLastLoadDataWithBaseURL() != null)
                System.out.println("browser page: " + shadowOf(Globals.browser).getLastLoadDataWithBaseURL().data);
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("activity started: " + (started == null ? "none" : started.getComponent().getClassName()));
    }

    public static void setServerURL(String url) {
        RuntimeEnvironment.getApplication().getSharedPreferences(Globals.IConstants.cUserKey, Context.MODE_PRIVATE)
                .edit().putString(Globals.IConstants.cKeyURL, url).commit();
    }

    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    public static Map<String, String> conversionData() {
        Map<String, String> data = new HashMap<>();
        data.put("af_status", "Non-organic");
        data.put("media_source", "googleadwords_int");
        data.put("campaign", "halloween");
        data.put("af_adset", "slots fans");
        data.put("af_sub1", "promo");
        data.put("is_first_launch", "true");
        return data;
    }

    /** Runs the main looper while the loader is shown (the config request is on its way), then once more. */
    public static void settle(AppCompatActivity activity) throws InterruptedException {
        for (int i = 0; i < 200 && activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoaderFragment; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
