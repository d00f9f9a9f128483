/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost), which no registry here serves.
 * There is no ad network: no ad is ever cached, and each interstitial or rewarded video asked for
 * is reported to the registered delegate as failed to load. It grants no reward by itself.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {
    private static ChartboostDelegate delegate;

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
    }

    public static void setDelegate(ChartboostDelegate value) {
        delegate = value;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static boolean onBackPressed() {
        return false;
    }

    public static boolean hasInterstitial(String location) {
        return false;
    }

    public static void cacheInterstitial(String location) {
        showInterstitial(location);
    }

    public static void showInterstitial(String location) {
        if (delegate != null)
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
    }

    public static void showRewardedVideo(String location) {
        if (delegate != null)
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
    }
}
