/*
 * Runs a game screen that can switch to a web view for promo events set by a server.
 * messageReceived parses a JSON config into one EventData per event name and then raises
 * enter_game. handleEvent selects activeRecord and posts a message to mMainHandler. That message
 * either builds a local video page from the record's path (showRecordData) or loads a patched
 * remote URL (showRecordURL), while the mediator switches to the browser. Page actions come back
 * through handleADSAction, which returns to the game and may open the record's link.
 */
package com.cocos.server;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GameController implements IBEDelegate, IADSDelegate {

    /**
     * messageReceived reads these keys from the config and from each event object: "prize" fills
     * reward, and "android_link"/"ios_link" fill link/link2.
     */
    private static final String KEY_VERSION = "version";
    private static final String KEY_EVENTS = "events";
    private static final String KEY_REWARD = "prize";
    private static final String KEY_PATTERN = "patternAds";
    private static final String KEY_LINK = "android_link";
    private static final String KEY_LINK2 = "ios_link";
    private static final String KEY_PATH = "path";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_PIVOT = "pivot";
    private static final String KEY_SIZE = "size";

    /**
     * These names are passed to handleEvent; this class raises only enter_game itself, right after
     * a config is parsed.
     */
    public static final String EVENT_ENTER_GAME = "enter_game";
    public static final String EVENT_COINS_LEFT = "coins_left";
    public static final String EVENT_FREE_COINS = "free_coins";
    public static final String EVENT_SLOT_UNLOCK = "slot_unlock";

    /**
     * Holds one event's settings. messageReceived reads every key with getInt/getString, which
     * throw on a missing key, so these defaults never reach the map.
     */
    private  class EventData {
        public int size = 100;
        public int duration = 0;
        public int reward = 0;
        public String pivot = "";
        public String link = "";
        public String link2 = "";
        public String path = "";
    }

    /**
     * The controller calls showGame, showBrowser, canShowLocalData, onVersionUpdate, onError and
     * getLinkOverride on the host; the other members are not called in this class.
     */
    public interface IGameMediator{
        void showGame();
        void showBrowser();
        boolean canShowLocalData();
        void onVersionUpdate(int version);
        void onError();

        void startIntentWithPermission(Intent intent, int requestCode, @Nullable String[] permissions);
        String getPushToken();

        String getLinkOverride(String url);
    }

    private final static String TAG = GameController.class.getSimpleName();
    /**
     * These codes select the handler branch: KTIMER runs onADSTimer, KURL runs showRecordURL and
     * KDATA runs showRecordData. Timer threads and callers post here so the work runs on the
     * handler's looper.
     */
    private final static int KTIMER = 1;
    private final static int KURL = 2;
    private final static int KDATA = 3;

    private IGameMediator    mMediator;
    private WebController   mWebController;
    private Handler         mMainHandler;

    private String          mPagePattern;
    /**
     * Set to true by showBrowser and cleared by a close or show action, by the cancel timeout, or
     * when a local page can't be shown. While it is true, socket errors are not passed to onError.
     */
    private boolean         mIsBrowserActive = false;
    /**
     * isAutologin returns this value unchanged; only setAutorized writes it.
     */
    private int             isAutorized = 0;
    /**
     * Holds the last record that handleEvent looked up, or null when that lookup missed.
     * showRecordURL, showRecordData and handleADSAction read it without a null check.
     */
    private EventData       activeRecord; //актуальный канал

    private JSONObject      gameEventsData = null;

    private String mPixelCompany = null;

    private Map<String, EventData> eventDataMap;

    public GameController(IGameMediator appMediator, WebController webController){
        mMediator = appMediator;
        mWebController = webController;
        eventDataMap = new HashMap<>();
        // Handler() with no looper binds to the constructing thread's looper, so the show methods
        // run on whichever thread built the controller.
        mMainHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case KTIMER:
                        GameController.this.onADSTimer();
                        break;
                    case KURL:
                        GameController.this.showRecordURL();
                        break;
                    case KDATA:
                        GameController.this.showRecordData();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public int isAutologin() {
        return isAutorized;
    }
    @Override
    public void userConnected() {
        Log.d(TAG, "userConnected");
    }
    @Override
    public void userDisconnected() {
        Log.d(TAG, "userDisconnected");
    }
    @Override
    public void onSocketError() {
        Log.d(TAG, "onSocketError");
        // A dropped socket while the browser overlay is up does not reach the mediator's error
        // path.
        if (!mIsBrowserActive)
            mMediator.onError();
    }

    @Override
    public boolean handleADSAction(String url){
        if (url.contains("uniwebview") || url.contains("bubblesquirrel") || url.contains("slotspin")){
            Uri uri = Uri.parse(url);
            String query = uri.getQueryParameter("play");
            if (query == null)
                return true;
            Log.d(TAG, "handleADSAction: " + query);
            // The local page sends play=true once the video is playing. Cancelling cancelADS stops
            // the timeout that would return to the game. purge only drops cancelled tasks, so the
            // KTIMER task scheduled by handleEventVer1 stays scheduled.
            if (query.equalsIgnoreCase("true")){ //video started work - reset timer
                if (cancelADS != null){
                    cancelADS.cancel();
                    cancelADS = null;
                }
                if (m_ADTimer != null)
                    m_ADTimer.purge();

            } else
            if (query.equalsIgnoreCase("close")){ //roll - close it.
                mIsBrowserActive = false;
                showGame();
            } else
            if (query.equalsIgnoreCase("show")){ //play button pressed
                Log.d(TAG, "handleADSAction: showURL= " + activeRecord.link);
                mIsBrowserActive = false;
                showGame();

                if (activeRecord.link.contains("market://") || activeRecord.link.contains("play.google.com")){
                    String packageURL = activeRecord.link.replace("market://","https://play.google.com/store/apps/");
                    Globals.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageURL)));
                } else
                    mWebController.showURL(activeRecord.link);
            }
            return true;
        }
        return false;
    }

    @Override
    public void messageReceived(String msg) {
        Log.d(TAG, "messageReceived: " + msg);
        try {
            // Expects a top-level "patternAds" (Base64 text), an "events" object keyed by event
            // name, and "version". Any missing key or wrong type jumps to onError, possibly after
            // part of eventDataMap has already been filled.
            JSONObject json = new JSONObject(msg);
            String pattern = json.getString(KEY_PATTERN);
            byte[] data = Base64.decode(pattern, Base64.DEFAULT);
            // new String(data) uses the platform default charset. Only showRecordDataVer1 reads
            // this template.
            mPagePattern = new String(data);
            gameEventsData = json.getJSONObject(KEY_EVENTS);
            // A key that is already present is overwritten. Entries missing from a newer config
            // stay in the map from earlier messages.
            for (int i = 0; i < gameEventsData.length(); i++) {
                String key = gameEventsData.names().getString(i);
                JSONObject obj = gameEventsData.getJSONObject(key);
                EventData record = new EventData();
                record.duration = obj.getInt(KEY_DURATION);
                record.link = obj.getString(KEY_LINK);
                record.link2 = obj.getString(KEY_LINK2);
                record.path = obj.getString(KEY_PATH);
                record.pivot = obj.getString(KEY_PIVOT);
                record.reward = obj.getInt(KEY_REWARD);
                record.size = obj.getInt(KEY_SIZE);
                eventDataMap.put(key, record);
            }
            // The version is read after the event loop, so the map is complete before
            // onVersionUpdate and enter_game run.
            int version = json.getInt(KEY_VERSION);
            mMediator.onVersionUpdate(version);
            // The result is ignored; if the config has no enter_game entry, nothing is shown.
            handleEvent(EVENT_ENTER_GAME);
            if (mPixelCompany != null)
                trackPixel(mPixelCompany);


        } catch (JSONException e) {
            e.printStackTrace();
            mMediator.onError();
        }

    }

    /**
     * Returns true only for a local "[pattern]" record that the mediator allows. A remote record
     * still loads and shows the browser but returns false. A local record that isn't allowed
     * returns false and changes nothing. An unknown name returns false and leaves activeRecord
     * null.
     */
    public boolean handleEvent(String eventName){
        activeRecord = eventDataMap.get(eventName);
        if (activeRecord == null)
            return false;
        if (activeRecord.path.contains("[pattern]")){ //local - wait for server request and return to app.
            if (mMediator.canShowLocalData()) {
                //loading page
                mMainHandler.obtainMessage(KDATA, KDATA).sendToTarget();
                showBrowser();
                return true;
            }
        } else {
            //loading page
            mMainHandler.obtainMessage(KURL, KURL).sendToTarget();
            showBrowser();
        }
        return false;
    }

    @Deprecated
    public boolean handleEventVer1(String eventName){
        activeRecord = eventDataMap.get(eventName);
        if (activeRecord == null)
            return false;
        if (activeRecord.path.contains("[pattern]")){ //local - wait for server request and return to app.
            if (mMediator.canShowLocalData()) {
                m_ADTimer = new Timer();
                m_ADTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        mMainHandler.obtainMessage(KTIMER).sendToTarget();
                    }
                }, activeRecord.duration * 1000);

                cancelADS = new TimerTask() {
                    @Override
                    public void run() {
                        Log.d(TAG, "cancelADS by timer");
                        // This runs on the Timer's own thread, not through the handler, so
                        // showGame is called from that thread. clearTimer also cancels the pending
                        // duration task.
                        mIsBrowserActive = false;
                        clearTimer();
                        showGame();
                    }
                };
                m_ADTimer.schedule(cancelADS, ADErrorDelay);
                //loading page
                mMainHandler.obtainMessage(KDATA, KDATA).sendToTarget();
                showBrowser();
                return true;
            }
        } else {
            //loading page
            mMainHandler.obtainMessage(KURL, KURL).sendToTarget();
            showBrowser();
        }
        return false;
    }

    public void setAutorized(int isAutorized) {
        this.isAutorized = isAutorized;
    }

    /**
     * Returns the active record's link, or "" when no record is selected or the last lookup
     * missed.
     */
    public String getActiveHost(){
        if (activeRecord != null)
            return activeRecord.link;
        return "";
    }

    /**
     * Returns the active record's link2 (ios_link), or "" when no record is active.
     */
    public String getActiveHost2(){
        if (activeRecord != null)
            return activeRecord.link2;
        return "";
    }

    public IGameMediator getAppMediator(){
        return mMediator;
    }

    private Timer m_ADTimer;
    private TimerTask cancelADS;

    /**
     * Delay before cancelADS fires in handleEventVer1.
     */
    private static final int ADErrorDelay = 10000; //ms

    /**
     * Calls showRecordURL on the caller's thread instead of through the handler; activeRecord must
     * be non-null.
     */
    public void doShowDefaultMain(){
        showRecordURL();
    }

    /**
     * Reached through the KTIMER message after the record's duration. It stops both timers before
     * loading the bundled page.
     */
    protected void onADSTimer(){
        clearTimer();

        //loading failed - return in the app
        mWebController.showURL("file:///android_asset/core.html");
    }

    private void showRecordURL(){

        // If getLinkOverride returns anything that differs from path, ignoring case, the URL
        // counts as a redirect. A redirect skips both the user-info suffix and the S2S patch.
        String url = mMediator.getLinkOverride(activeRecord.path);
        boolean hasRedirect = !url.equalsIgnoreCase(activeRecord.path);
        String userInfo = ConversionListener.GetUserInfo();

        //default logic
        String patched = Browser.patchAutologinTrack(url, false);
        if (!hasRedirect && patched.equalsIgnoreCase(url)){ //nothing changed
            Uri uri = Uri.parse( url);
            if (uri.getEncodedQuery() != null && uri.getEncodedQuery().length() > 0){
                url = url + "_" + userInfo;
            } else
                url = url + "?_" + userInfo;
            //first request after registration - set utm
            if (ConversionListener.sessionCount == 0)
                Globals.webController.setRedirectSource(userInfo);
        } else
            url = patched;
        //overrided source or patched url received

        if (!hasRedirect){
            // After the suffix step the query is never empty, so only a patched URL without a
            // query skips patchLinkForS2S.
            Uri uri = Uri.parse( url);
            if (uri.getEncodedQuery() != null && uri.getEncodedQuery().length() > 0)
                url = Browser.patchLinkForS2S(url);
        }

        Log.d(TAG, ">>>showRecordURL: [patched]" + url);
        mWebController.showURL(url);
        // Records with duration above 100 are reported with type adsP and all others with ads. For
        // example, 120 gives adsP and 30 gives ads.
        if (activeRecord.duration > 100)
            YandexMetrica.reportEvent("reqAds", "{\"type\":\"adsP\"}"); //пассивные
        else
            YandexMetrica.reportEvent("reqAds", "{\"type\":\"ads\"}"); //кликабельные
        if (hasRedirect) { //log tests
            YandexMetrica.reportEvent("showLogAds", "{\"events\":\"log\"}"); //просмотры
        }
    }


    private void showRecordData(){
        if (mMediator.canShowLocalData()) {
            String key = "\\[pattern\\]";
            String path = activeRecord.path;
            path = path.replaceAll(key, "");
            // The page plays a muted, autoplaying YouTube video. When the player reaches the
            // playing state, it navigates to play=true. A close button appears after 4.5 s and
            // goes to play=close, and the banner goes to play=show. handleADSAction consumes all
            // three.
            String html = "<html><head><meta charset=\"utf-8\"><meta http-equiv=\"x-ua-compatible\" content=\"ie=edge\"><title>title</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1, shrink-to-fit=no\"><style>html, body {  height: 100%;  -webkit-box-sizing: border-box;  box-sizing: border-box;}*,::after,::before {-webkit-box-sizing: border-box;box-sizing: border-box;}body {margin:0px;padding:20px;min-height: 100%;position: relative;background: #000000 url('back.png') no-repeat 50% 0;background-size: cover;max-width: 440px;margin-left: auto;margin-right: auto;display: flex;justify-content: space-around;flex-direction: column;}.loading:after {content: \"\";display: block;position: absolute;z-index: 100;background: url('loading.png') no-repeat 50% 50%;background-size: contain;width: 100px;height: 100px;margin-top: -50px;margin-left: -50px;animation: spin 3s linear infinite;top: 50%;left: 50%;}@keyframes spin {from {transform:rotate(0deg);}to {transform:rotate(360deg);}}.banner {position: relative;}.frame-box {padding: 3px;border-radius: 5px;background: #ffff00;background: -webkit-linear-gradient(right, #ff6f02 0%, #fffc00 50%, #ff6f02 100%);background: linear-gradient(to right, #ff6f02 0%, #fffc00 50%, #ff6f02 100%);}.close {position: absolute;display: none;cursor: pointer;right: 0;top: 0;width: 50px;height: 50px;background: url('close.png') no-repeat 50% 50%;}iframe,video {width: 100%;height: 100%;max-height: 244px;background: #000;}video::-webkit-media-controls {display:none !important;}#playerId {display: inline;vertical-align:middle;}.banner-img {overflow: hidden;z-index: 1;}.banner-img img {display: block;width: 100%;margin-left: auto;margin-right: auto;border-radius: 5px;}.dummy {display: block;position: fixed;top: 0;left: 0;bottom: 0;right: 0;}body.loading .dummy {z-index: 2;background: #000000 url('back.png') no-repeat 50% 0;background-size: cover;}.loader {display: none;position: absolute;top: 0;right: 0;width: 50px;height: 50px;border-radius: 50%;}.loader svg {width: 100%;max-width: 65px;margin: 0 auto;display: block;-webkit-transform: rotate(-90deg);transform: rotate(-90deg);-moz-transform: rotate(-90deg)}.loader svg circle {stroke: #fff;fill: none;stroke-dasharray: 0 180;stroke-width: 3px;animation-fill-mode: forwards}.loader span {display: block;position: absolute;top: 50%;left: 50%;transform:  translate(-50%, -50%);font-size: 22px;color: #fff;text-align: center;font-weight: bold;}@keyframes small-circle {from {stroke-dasharray: 0 180}to {stroke-dasharray: 188 180}}.game {display: flex;justify-content: space-around;flex-direction: column;height: 100%;}@media only screen  and (min-device-width: 320px)  and (orientation: landscape) {body {max-width: 730px;}iframe, video {max-height: 175px;}.game {align-items: center;flex-direction: row;margin-left: -10px;margin-right: -10px;}.banner,.banner-img {padding: 0 15px;margin-left: auto;margin-right: auto;flex: 1;max-width: 274px;}}@media only screen  and (min-device-width: 668px)  and (orientation: landscape) {.banner, .banner-img {max-width: 324px;}iframe, video {max-height: 213px;}}@media only screen  and (min-device-width: 768px)  and (orientation: portrait) {body {max-width: 550px;}.banner, .banner-img {max-width: 510px;}iframe, video {max-height: 374px;}}@media only screen and (min-device-width: 1024px) {body {max-width: 700px;}iframe, video {max-height: 486px;}.banner, .banner-img {max-width: 660px;}}@media only screen  and (min-device-width: 1024px)  and (orientation: landscape) {body {max-width: 1024px;}iframe, video {max-height: 345px;}.banner, .banner-img {max-width: 502px;}}@media only screen  and (min-device-width: 1300px)  and (orientation: landscape) {body {max-width: 1200px;}iframe, video {max-height: 411px;}.banner, .banner-img {max-width: 590px;}}</style></head><body class=\"loading\"><div class=\"game\"><div class=\"banner\"><div class=\"frame-box\"><iframe id=\"playerId\" type=\"text/html\" width=\"100%\" height=\"100%\" src=\"pattern-video?playsinline=1&enablejsapi=1&rel=0&autoplay=1&showinfo=0&autohide=1&controls=0&modestbranding=1\"frameborder=\"0\"></iframe></div></div><div class=\"dummy\"></div><a href=\"uniwebview://action?play=show\" class=\"banner-img js-btn\" onclick=\"location.href = 'uniwebview://action?play=show'\"><img src=\"banner-gif.gif\" alt=\"\"></a></div><div id=\"loader\" class=\"loader\"><svg x=\"0px\" y=\"0px\" width=\"50px\" height=\"50px\" viewBox=\"27 27 65 65\" xml:space=\"preserve\"><circle r=\"30\" cx=\"60\" cy=\"60\"></circle></svg><span id=\"loader-counter\">0</span></div><span class=\"close\" onclick=\"location.href = 'uniwebview://action?play=close'\"></span><script type=\"text/javascript\" src=\"https://www.youtube.com/iframe_api\"></script><script type=\"text/javascript\">var player;var loading = document.getElementsByTagName('body');\t\tsetTimeout(showBtnClose, 4500);function onYouTubeIframeAPIReady() {player = new YT.Player(\"playerId\", { events: { onReady: onPlayerReady,onStateChange: onPlayerStateChange } })}function onPlayerReady(event) { player.mute(); player.setVolume(0); player.setPlaybackQuality('small');player.playVideo(); }function onPlayerStateChange(event) {var playerState = player.getPlayerState();if(playerState==1) {if (loading[0].classList.contains('loading')) {loading[0].classList.remove('loading');}window.location.href = \"uniwebview://action?play=true\";console.log('1');} }function showBtnClose() {document.querySelector('.close').style.display='block';}function showBtnPlay() {document.querySelector('.js-btn').style.display='flex';}function loader(duration) {var progress = document.getElementById(\"loader\");var counter = document.getElementById(\"loader-counter\");var circle = document.querySelector(\"#loader circle\");progress.style.display='none';var i = 0;var timer = setInterval(function() {progress.style.display='block';counter.innerText = duration - i;circle.style.animation='small-circle 10s linear 0s 1.0 normal forwards';if (i == duration) {console.log(i);clearInterval(timer);setTimeout(function() { progress.style.display='none' }, 1000);} else {i++;}}, 1000);}function hideLoader() {if (loading[0].classList.contains('loading')) {loading[0].classList.remove('loading');}player.parentNode.innerHTML = '<img src=\"banner-static.png\">';}</script></body></html>";
            // A literal replace; the template contains the placeholder once.
            html = html.replace("pattern-video", path);
            Log.d(TAG, "showRecordData path = " + path);
            mWebController.showData(html);
            YandexMetrica.reportEvent("reqAds", "{\"type\":\"ads\"}");
        } else {
            // When local data is no longer allowed by the time the message runs, no page is
            // loaded; only the flag and the timers are reset.
            mIsBrowserActive = false;
            clearTimer();
        }
    }

    @Deprecated
    private void showRecordDataVer1(){
        if (mMediator.canShowLocalData()) {
            String key = "\\[pattern\\]";
            String path = activeRecord.path;
            path = path.replaceAll(key, "");
            String html = mPagePattern.replace("pattern-video", path);
            mWebController.showData(html);
        } else {
            mIsBrowserActive = false;
            clearTimer();
        }
    }

    /*--------------
    * Helpers
    *---------------*/

    private void clearTimer(){
        // Cancels and nulls both fields, skipping any that are null, so repeated calls have no
        // further effect.
        Log.d(TAG, "clearTimer()");
        if (cancelADS != null) {
            cancelADS.cancel();
            cancelADS = null;
        }
        if (m_ADTimer != null){
            m_ADTimer.cancel();
            m_ADTimer.purge();
            m_ADTimer = null;
        }
    }

    private void showBrowser(){
        // The flag is set before the mediator call, so errors during the switch are already
        // suppressed.
        mIsBrowserActive = true;
        mMediator.showBrowser();
    }

    private void showGame(){
        mMediator.showGame();
    }

    public void trackPixel(String app){
    }
}
