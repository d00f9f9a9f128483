/*
 * Holds app-wide static state: fixed flags, lock names, preference keys and constants, plus shared
 * objects such as context and the controllers that are assigned elsewhere. The two helpers
 * dereference context directly, so it must be set before they are called.
 */
package com.cocos.server;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

public class Globals {
    /**
     * These static final booleans are compile-time constants, so every read of them is inlined as
     * false.
     */
    public static final boolean USE_FIREBASE = false;
    public static final boolean USE_ONESIGNAL = false;
    public static final boolean TEST_APPSFLYER_MR = false;
    public static final boolean TEST_BAD_MR = false;
    public static final boolean TEST_PURCHASE_LOG = false;
    public static final boolean TEST_ERROR_CONNECTION = false;

    public static final String lockProfile = "profile";
    public static final String lockAcquisition = "acquisition";
    public static final String lockFragment = "fragment";
    /**
     * A mutable, unsynchronized static set that starts with only the fragment and acquisition
     * locks; lockProfile is not in the initial set.
     */
    public static HashSet<String> startLocksHashSet = new HashSet<>(
            Arrays.asList(lockFragment, lockAcquisition));


    public static final String PREF_REFFERAL_KEY = "source";
    public static final String PREF_REFFERAL = "refferal";
    public static final String PREF_REFFERAL_LVL = "refferal_lvl";

    /**
     * getInstance runs during Globals class initialization, that is, on first use of any static
     * member.
     */
    public static ConversionManager conversionManager = ConversionManager.getInstance();

    public static Context context = null;
    public static UserData user = null;
    public static Browser browser = null;
    public static GameController gameDelegate;
    public static WebController webController;
    public static String advertId = "";

    /*===================
    * Helpers
    *===================*/
    public static boolean hasConnection() {
        // Returns true only when an active network exists and reports connected; with no active
        // network it returns false.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Schedules a single broadcast to "<package>.action.DISPLAY_NOTIFICATION" that carries the
     * string resource as "message", delay seconds from now. Every call uses the same intent,
     * request code 100 and FLAG_UPDATE_CURRENT, so each call replaces the pending alarm and its
     * extras. For example, calls with 60 and then 120 leave only the 120 s alarm.
     */
    public static void setupNotifier(int stringId, int delay){
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(context.getPackageName() + ".action.DISPLAY_NOTIFICATION");
        notificationIntent.addCategory("android.intent.category.DEFAULT"); //must have
        // A freshly built Intent has no extras, so this is null and a new Bundle is used.
        Bundle data = notificationIntent.getExtras();
        if (data == null) {
            data = new Bundle();
        }
        data.putString("message", context.getString(stringId));
        notificationIntent.putExtras(data);
        PendingIntent broadcast = PendingIntent.getBroadcast(context, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar cal = Calendar.getInstance();
        // add delay seconds to the calendar object
        cal.add(Calendar.SECOND, delay);
        // From KITKAT on, set may be deferred, so setExact keeps the exact time.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
        }
    }


    public interface IConstants {
        String cAutoLogin = "autologin";
        String cPrefLogin = "login";
        String cUserKey = "user";
        String cCoinsKey = "coins";
        String cKeyConfig = "cfg_ver";
        String cKeyURL = "url";
        String cKeyLogout = "logout";
        String cKeyPayment = "payment/";

        /**
         * Each separator and track pattern has an encoded form (%26, %3D) and a decoded form. The
         * lazy groups capture up to the next separator, so "trackCode=abc&x=1" yields "abc", but a
         * value at the end with no trailing & does not match.
         */
        String cSeparator = "%26";
        String cSeparatorEnc = "&";
        String cTrack = "trackCode%3D";
        String cTrackRE = "trackCode%3D(.*?)%26";
        String cTrackEnc = "trackCode=";
        String cTrackREEnc = "trackCode=(.*?)&";
        String cSkipRE = "skipTrackCode%3D(.*?)%26";
        String cSkipREenc = "skipTrackCode=(.*?)&";

        String cServerURL = "http://gameserver.example";

        /**
         * Query-parameter prefixes; each ends in "=" and is followed by its value.
         */
        String cGameID = "app_name=";
        String cAppsFlyerID = "tid=";
        String cAppsAdsID = "cid=";
        String cAppUDID = "app_uuid=";
        String cPushToken = "app_token=";
        
        String cTrackCode = "YOUR_TRACK_CODE";

        boolean cIsMagicAveilable = true;
        int cInitCoins = 100;
        int cPurchaseCoins = 100;
        int cADSErrorDelay = 10000;
    }

    /**
     * The screen kinds passed to IFragmentAttachListener callbacks.
     */
    public enum FRAGMENTS {
        LOADING,
        LOCAL,
        BROWSER
    }

    public interface IFragmentAttachListener{
        void onFragmentAttached(FRAGMENTS type);
        void onViewCreated(FRAGMENTS type);
    }
}
