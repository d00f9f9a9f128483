package com.elsavel.game;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.elsavel.R;
import com.elsavel.utils.Constants;

public class SlotBaseActivity extends AppCompatActivity {
    public static String adSpace = "Halloween_Banner";
    FrameLayout mBanner;
    private ChartboostDelegate delegate = new ChartboostDelegate() {

        /**
         * Called before requesting an interstitial from the back end.
         *
         * @param location
         *            The current location associated with the interstitial.
         * @return Whether or not to allow the interstitial request.
         */
        @Override
        public boolean shouldRequestInterstitial(final String location) {
            Log.i(Constants.TAG,
                    "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
            return true;
        }

        /**
         * Called before an interstitial will be displayed on the screen.
         *
         * @param location
         *            The current location associated with the interstitial.
         * @return Whether or not to allow the interstitial to display.
         */
        @Override
        public boolean shouldDisplayInterstitial(final String location) {
            Log.i(Constants.TAG,
                    "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
            return true;
        }

        /**
         * Called after an interstitial has been loaded from the back end.
         *
         * @param location
         *            The current location associated with the interstitial.
         */
        @Override
        public void didCacheInterstitial(final String location) {
            Log.i(Constants.TAG,
                    "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
        }

        /**
         * Called after an interstitial has attempted to load from the back end but has failed.
         *
         * @param location
         *            The current location associated with the interstitial.
         * @param error The reason for the error defined via a #CBImpressionError
         */
        @Override
        public void didFailToLoadInterstitial(final String location, final CBError.CBImpressionError error) {
            Log.i(Constants.TAG,
                    "DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null")
                            + " Error: " + error.name());
        }

        /**
         * Called after an interstitial has been dismissed.
         *
         * @param location
         *            The current location associated with the interstitial.
         */
        @Override
        public void didDismissInterstitial(final String location) {
            Log.i(Constants.TAG,
                    "DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));
        }

        /**
         * Called after an interstitial has been closed.
         *
         * @param location
         *            The current location associated with the interstitial.
         */
        @Override
        public void didCloseInterstitial(final String location) {
            Log.i(Constants.TAG, "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
        }

        /**
         * Called after an interstitial has been clicked.
         *
         * @param location
         *            The current location associated with the interstitial.
         */
        @Override
        public void didClickInterstitial(final String location) {
            Log.i(Constants.TAG, "DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
        }

        /**
         * Called after an interstitial has been displayed on the screen.
         *
         * @param location
         *            The current location associated with the interstitial.
         */
        @Override
        public void didDisplayInterstitial(final String location) {
            Log.i(Constants.TAG, "DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null"));
        }

        /**
         * Called before requesting a MoreApps from the back end.
         *
         * @param location
         *            The current location associated with the MoreApps.
         * @return Whether or not to allow the MoreApps request.
         */
        @Override
        public boolean shouldRequestMoreApps(final String location) {
            Log.i(Constants.TAG,
                    "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
            return true;
        }

        /**
         * Called before a MoreApps will be displayed on the screen.
         *
         * @param location
         *            The current location associated with the MoreApps.
         * @return Whether or not to allow the MoreApps to display.
         */
        @Override
        public boolean shouldDisplayMoreApps(final String location) {
            Log.i(Constants.TAG,
                    "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
            return true;
        }

        /**
         * Called after a moreApps has attempted to load from the back end but has failed.
         *
         * @param location
         *            The current location associated with the moreApps.
         * @param error
         *            The reason for the error defined via a #CBImpressionError
         */
        @Override
        public void didFailToLoadMoreApps(final String location, final CBError.CBImpressionError error) {
            Log.i(Constants.TAG,
                    "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null")
                            + " Error: " + error.name());
        }

        /**
         * Called after a moreApps has been loaded from the back end.
         *
         * @param location
         *            The current location associated with the moreApps.
         */
        @Override
        public void didCacheMoreApps(final String location) {
            Log.i(Constants.TAG,
                    "DID CACHE MORE APPS: " + (location != null ? location : "null"));

        }

        /**
         * Called after a moreApps has been dismissed.
         *
         * @param location
         *            The current location associated with the moreApps.
         */
        @Override
        public void didDismissMoreApps(final String location) {
            Log.i(Constants.TAG,
                    "DID DISMISS MORE APPS " + (location != null ? location : "null"));

        }

        /**
         * Called after a moreApps has been closed.
         *
         * @param location
         *            The current location associated with the moreApps.
         */
        @Override
        public void didCloseMoreApps(final String location) {
            Log.i(Constants.TAG,
                    "DID CLOSE MORE APPS: " + (location != null ? location : "null"));

        }

        /**
         * Called after a moreApps has been clicked.
         *
         * @param location
         *            The current location associated with the moreApps.
         */
        @Override
        public void didClickMoreApps(final String location) {
            Log.i(Constants.TAG,
                    "DID CLICK MORE APPS: " + (location != null ? location : "null"));

        }

        /**
         * Called after a moreApps has been displayed on the screen.
         *
         * @param location
         *            The current location associated with the moreApps.
         *
         */
        @Override
        public void didDisplayMoreApps(final String location) {
            Log.i(Constants.TAG,
                    "DID DISPLAY MORE APPS: " + (location != null ? location : "null"));

        }

        @Override
        public void didFailToRecordClick(final String location, final CBError.CBClickError error) {
            Log.i(Constants.TAG, "DID FAILED TO RECORD CLICK " + (location != null ? location : "null") + ", error: " + error.name());
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            Log.i(Constants.TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", location != null ? location : "null"));
            return true;
        }


        /**
         * Called after a video has been loaded from the back end and successfully cached.
         *
         * @param location
         *            The current location associated with the video.
         */
        @Override
        public void didCacheRewardedVideo(final String location) {
            Log.i(Constants.TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", location != null ? location : "null"));
        }

        /**
         * Called after a video has attempted to load from the back end but has failed.
         *
         * @param location
         *            The current location associated with the video.
         * @param error
         *            The reason for the error defined via a #CBImpressionError
         */
        @Override
        public void didFailToLoadRewardedVideo(final String location,
                                               final CBError.CBImpressionError error) {

            Log.i(Constants.TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", location != null ? location : "null", error.name()));
        }

        /**
         * Called after a video has been dismissed.
         *
         * @param location
         *            The current location associated with the video.
         */
        @Override
        public void didDismissRewardedVideo(final String location) {
            Log.i(Constants.TAG,
                    String.format("DID DISMISS REWARDED VIDEO '%s'", location != null ? location : "null"));
        }


        /**
         * Called after a video has been closed.
         *
         * @param location
         *            The current location associated with the video.
         */
        @Override
        public void didCloseRewardedVideo(final String location) {
            Log.i(Constants.TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", location != null ? location : "null"));
        }

        /**
         * Called after a video has been clicked.
         *
         * @param location
         *            The current location associated with the video.
         */
        @Override
        public void didClickRewardedVideo(final String location) {
            Log.i(Constants.TAG, String.format("DID CLICK REWARDED VIDEO '%s'", location != null ? location : "null"));
        }

        /**
         * Called after a video has been viewed completely and user is eligible for reward.
         *
         * @param location
         *            The current location associated with the video.
         * @param reward
         *             The reward that is to be rewarded.
         */
        @Override
        public void didCompleteRewardedVideo(final String location, final int reward) {
            Log.i(Constants.TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", location != null ? location : "null", reward));
            onApplyReward(reward);

        }

        /**
         * Called after a video has been displayed on the screen.
         *
         * @param location
         *            The current location associated with the video.
         */
        @Override
        public void didDisplayRewardedVideo(final String location) {
            Log.i(Constants.TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
        }

        @Override
        public void willDisplayVideo(String location) {
            Log.i(Constants.TAG, String.format("WILL DISPLAY VIDEO '%s", location));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        Chartboost.startWithAppId(this, getResources().getString(R.string.appId), getResources().getString(R.string.appSignature));
        Chartboost.setDelegate(this.delegate);
        Chartboost.onCreate(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        Chartboost.onStart(this);
        Chartboost.cacheInterstitial("Game Screen");
    }

    @Override
    public void onStop() {
        super.onStop();
        Chartboost.onStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Chartboost.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Chartboost.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // If an interstitial is on screen, close it.
        if (Chartboost.onBackPressed())
            return;
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Chartboost.onDestroy(this);
    }


    protected void showAd() {
        if (Chartboost.hasInterstitial("Game Screen")) {
            Chartboost.showInterstitial("Game Screen");
            Chartboost.cacheInterstitial("Game Screen");
        } else
            Chartboost.showInterstitial("Default");

    }

    protected void showRewardedAD() {
        Chartboost.showRewardedVideo("Default");
    }

    protected void onApplyReward(int rewarded) {

    }

}
