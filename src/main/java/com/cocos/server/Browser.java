/*
 * Hosts the app's web pages in a WebView subclass and sends every navigation through a blocklist,
 * an ad handler, logout handling and autologin tracking, and it connects page file inputs to
 * camera or content pickers. The inner ResourceClient passes page events to onPageReady and
 * onPageError, which set visibility, notify the one IPageHandler and the redirector, and step a
 * redirect state machine. An autologin URL moves that state to AUTOLOGIN, the next finished page
 * to PENDING, and the page after that fires a background GET through callYS before returning to
 * DISABLED. File choosers keep their callback in a field until handleActivityResult receives the
 * picker result under INPUT_FILE_REQUEST_CODE and delivers it once. Static helpers rewrite or
 * extend tracking URLs with values read from Globals.
 */
package com.cocos.server;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.elsavel.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Browser extends WebView implements IBrowser {
    /**
     * Stages of the autologin redirect sequence: checkAutologin sets AUTOLOGIN, onPageReady moves
     * it to PENDING and then to DISABLED after callYS, and a page that follows a timeout resets it
     * to DISABLED.
     */
    private enum REDIRECT_STATE {DISABLED, AUTOLOGIN, PENDING}

    ;
    /**
     * Callback for whoever started a load through loadUrl(url, handler); m_handler holds only one
     * at a time.
     */
    public interface IPageHandler {
        void onPageReady(String url);
        void onPageError();

    }

    private static final String TAG = Browser.class.getSimpleName();

    /**
     * "file:" path of the temp file handed to the camera on API 21+; it becomes the result when
     * the camera returns no data intent.
     */
    private String mCameraPhotoPath;
    /**
     * Request code sent with the chooser or camera intent; handleActivityResult only acts on this
     * code.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 102;
    /**
     * Pending upload callback for the pre-5.0 openFileChooser path; it is cleared after one
     * delivery.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending callback from onShowFileChooser; it is set to null after receiving a value so it is
     * never answered twice.
     */
    private ValueCallback<Uri[]> mFilePathCallback;

    private IBrowserRedirector mRedirector;
    private REDIRECT_STATE m_redirectState = REDIRECT_STATE.DISABLED;
    /**
     * "token" query value of the last autologin URL, sent by callYS; it stays empty until such a
     * URL is seen.
     */
    private String m_token = "";

    /**
     * Set by a timeout in onPageError so that the next onPageReady is ignored once instead of
     * being treated as a loaded page.
     */
    private boolean isPageFailed = false;
    /**
     * Matched by exact string equality: navigation to these URLs is blocked in shouldOverrideURL,
     * and onPageReady leaves the view hidden for them. A trailing slash or an added query changes
     * the match.
     */
    private final List<String> m_firewall = new ArrayList<>(Arrays.asList(
            "https://games.casino-host.example/",
            "http://codecanyon.net/user/example-author",
            "https://codecanyon.net/user/example-author"
    ));


    /**
     * Replaced on every loadUrl(url, handler) call.
     */
    private IPageHandler m_handler = null;

    public Browser(Context context) {
        super(context);
        init();
    }

    public Browser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors call this, so clients and settings are in place before anything loads;
     * cache and history are wiped each time.
     */
    protected void init() {
        setWebViewClient(new ResourceClient());
        setWebChromeClient(new ChromeClient());

        clearCache(true);
        clearHistory();

        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        // Lets pages start audio and video without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowContentAccess(true);
        //use the system default http user agent
        webSettings.setUserAgentString(System.getProperty("http.agent"));

        setupGlobalCookieStorage();

        this.setVisibility(VISIBLE);
        setupGlobalCookieStorage();
    }

    /**
     * Session cookies, and the ones read by checkLoginFromCookie, depend on this. Third-party
     * cookie acceptance is set per WebView and exists only from API 21.
     */
    private void setupGlobalCookieStorage() {
        CookieManager.setAcceptFileSchemeCookies(true);
        CookieManager.getInstance().setAcceptCookie(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
    }

    /**
     * Used on logout: it drops the cache, the back stack and every cookie, so the next page starts
     * without a session.
     */
    private void doClearHistory() {
        clearCache(true);
        clearHistory();
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * Empty strings are dropped without a load; null still reaches WebView because "".equals(null)
     * is false.
     */
    @Override
    public void loadUrl(String url) {
        Log.d(TAG, ">>>loadUrl: " + url);
        if (!"".equals(url))
            super.loadUrl(url);
    }

    /**
     * Loads through loadDataWithBaseURL with the asset folder as base, so relative references in
     * the markup resolve to bundled assets and the history entry shows about:blank.
     */
    @Override
    public void loadData(String data, String mimeType, String encoding) {
        Log.d(TAG, ">>>loadData: " + data);
        super.loadDataWithBaseURL("file:///android_asset/", data, mimeType, encoding, "about:blank");
    }

    /**
     * The switch only handles INPUT_FILE_REQUEST_CODE. A cancelled pick still delivers null, which
     * releases the page's file input.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case INPUT_FILE_REQUEST_CODE:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (mFilePathCallback == null) return;
                    Uri[] results = null;
                    // Check that the response is a good one
                    if (resultCode == Activity.RESULT_OK) {
                        if (data == null) {
                            // If there is not data, then we may have taken a photo
                            if (mCameraPhotoPath != null) {
                                results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                            }
                        } else {
                            String capturedImage = data.getDataString();
                            if (capturedImage != null) {
                                results = new Uri[]{Uri.parse(capturedImage)};
                            }
                        }
                    }
                    // The WebView expects exactly one answer per chooser; clearing the field lets
                    // onShowFileChooser start a new one.
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                } else {
                    if (mUploadMessage == null) return;
                    Uri result;
                    try {
                        // Before 5.0 a camera capture returns no data intent, so the URI prepared
                        // in openFileChooser is used: RESULT_OK with data null gives
                        // mCapturedImageURI, and any other result code gives null.
                        result = resultCode != Activity.RESULT_OK ? null : (data == null ? mCapturedImageURI : data.getData());
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                        result = null;
                    }

                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
        }
    }

    public void setRedirector(IBrowserRedirector redirector) {
        mRedirector = redirector;
    }

    /**
     * Returns true only when the view is visible and has history; otherwise it returns false so
     * the caller handles the back key itself.
     */
    public boolean handleBackKey() {
        boolean rc = false;
        if (getVisibility() == VISIBLE) {
            if (this.canGoBack()) {
               return doGoBack();
            }
        }
        return rc;
    }

    /**
     * The handler is registered before loading so that this load's onPageReady reaches it.
     */
    public void loadUrl(String url, IPageHandler handler) {
        Log.d(TAG, ">>>loadUrl: " + url);
        m_handler = handler;
        loadUrl(url);
    }

    public void loadUrlWithCookie(String url, String cookie) {
        //todo save cookie
        loadUrl(url);
    }

    public boolean canGoBack() {
        return super.canGoBack();
    }

    /**
     * Always returns true, so handleBackKey reports the key as consumed.
     */
    public boolean doGoBack() {
        goBack();
        return true;
    }

    public void goBack() {
        super.goBack();
    }

    /**
     * Static, so it is shared by every Browser; checkAutologin reads it and clears it, which makes
     * a block last for one navigation only.
     */
    private static boolean mIsALBlocked = false;

    public static void setBlockALCheckOnce(boolean blocked) {
        mIsALBlocked = blocked;
    }

    private Uri mCapturedImageURI = null;

    public static void preInit() {
    }

    /**
     * Clears only when the given handler is the current one, so an old owner cannot remove a newer
     * registration.
     */
    public void removePageHandler(IPageHandler handler){
        if(m_handler == handler)
            m_handler = null;
    }

    /**
     * Returns false here; a subclass that returns true makes shouldOverrideURL reload the URL in
     * this view.
     */
    protected boolean doModifyForYS(String url){
        boolean r = false;

       return r;
    }

    /**
     * Returning true cancels the WebView navigation. Checks run in order and the first match wins:
     * data URLs load, blocklisted URLs and URLs taken by the ad delegate are dropped, logout URLs
     * end the session, and everything else loads after checkAutologin.
     */
    protected boolean shouldOverrideURL(WebView view, String url) {
        Log.d(TAG, ">>>shouldOverrideURL: " + url);
        // skip data base64 urls
        if(url.startsWith("data:"))return false;
        if(m_firewall.contains(url)) return true;
        if (Globals.gameDelegate.handleADSAction(url)) {
            return true;
        }

        if (doModifyForYS(url)) {
            loadUrl(url);
            return true;
        }

        // Matches "logout" anywhere in the URL, query included; returning true keeps the logout
        // page itself from loading.
        if (url.contains("logout")) {
            doClearHistory();
            Globals.user.resetAuthorization();
            Globals.gameDelegate.doShowDefaultMain();
            return true;
        }

        // Runs for every URL that is allowed to load, so autologin links and payment pages are
        // recorded while the load goes on.
        checkAutologin(url);

        return false;
    }

    /**
     * Passes WebView navigation events on to the Browser methods.
     */
    private class ResourceClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The base result is discarded; only shouldOverrideURL decides.
            super.shouldOverrideUrlLoading(view,url);
            return shouldOverrideURL(view, url) ;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view,url);
            onPageReady(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            onPageError(failingUrl, errorCode);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the request, so a page with a certificate error does
            // not load; this override only adds a log line.
            super.onReceivedSslError(view,handler,error);
            Log.d(TAG, ">>>onReceivedSslError: " + error.toString());
        }

        /**
         * Builds a modal username and password form on Globals.context. OK passes the typed values
         * to handler.proceed, and Cancel stops the page and calls handler.cancel. The dialog
         * cannot be dismissed any other way, so one of the two always answers the handler.
         */
        @Override
        public void onReceivedHttpAuthRequest(final WebView view, final HttpAuthHandler handler, String host, String realm) {
            Log.d(TAG, ">>>onReceivedHttpAuthRequest");

            final EditText usernameInput = new EditText(Globals.context);
            usernameInput.setHint("Username");
            final EditText passwordInput = new EditText(Globals.context);
            passwordInput.setHint("Password");
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
            LinearLayout layout = new LinearLayout(Globals.context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(usernameInput);
            layout.addView(passwordInput);

            AlertDialog.Builder builder = new AlertDialog.Builder(Globals.context)
                    .setTitle("Authentication")
                    .setView(layout)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed(usernameInput.getText().toString(), passwordInput.getText().toString());
                            dialog.dismiss();

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            view.stopLoading();
                            handler.cancel();
                        }
                    });

            if (view != null) {
                builder.show();
            }
        }

        @Override
        public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
            Log.d(TAG, ">>>onReceivedLoginRequest");
        }
    }

    /**
     * Called from onPageFinished. After a timeout the page is skipped once and the redirect state
     * is reset. Otherwise the view is shown unless the URL is blocklisted, both listeners are
     * notified, and the state advances. Example: an autologin URL sets AUTOLOGIN, the first
     * finished page sets PENDING, and the second runs callYS and sets DISABLED.
     */
    protected void onPageReady(String url) {
        Log.d(TAG, ">>>onPageReady: " + url);

        if (isPageFailed) {
            isPageFailed = false;
            m_redirectState = REDIRECT_STATE.DISABLED;
            return;
        }

        if(!m_firewall.contains(url)){
            setVisibility(VISIBLE);
        }
        if(m_handler != null){
            m_handler.onPageReady(url);
        }

        // DISABLED has no case and stays unchanged.
        switch (m_redirectState) {
            case AUTOLOGIN:
                m_redirectState = REDIRECT_STATE.PENDING;
                break;
            case PENDING:
                //for yspartner
                callYS(url);
                m_redirectState = REDIRECT_STATE.DISABLED;
                break;
        }
        if(mRedirector != null){
            mRedirector.onPageReady(url);
        }
    }


    protected void onPageCanceled(String url) {
        Log.d(TAG,"page canceled: " + url);
    }

    /**
     * Any error hides the view, and a toast appears only when offline. Only a timeout notifies the
     * handler, stops loading and sets isPageFailed so that the following onPageReady is skipped.
     */
    protected void onPageError(String url, int errorCode) {
        setVisibility(INVISIBLE);
        Log.d(TAG, ">>>>onPageError: " + url);
        if (!Globals.hasConnection()) {
            Toast.makeText(Globals.context, R.string.no_connection_toast, Toast.LENGTH_SHORT).show();
        }

        if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            if (m_handler != null) {
                m_handler.onPageError();
            }
            stopLoading();
            isPageFailed = true;
        }
    }

    /**
     * Does nothing for an authorized user or when there are no cookies for url. Example: the
     * cookie string "a=1; _udid=xyz; b=2" stores "_udid=xyz", with the name kept because the
     * substring starts at the match.
     */
    protected void  checkLoginFromCookie(String url) {

        if (Globals.user.isAutorizedUser())
            return;

        String cookies = CookieManager.getInstance().getCookie(url);
        if(cookies == null)
            return;
        final String auth = "_udid=";
        int start = cookies.indexOf(auth);
        if (start < 0)
            return;

        int eol = cookies.indexOf(";", start);
        // the last cookie has no trailing ';'
        eol = eol < 0 ? cookies.length() : eol;
        String token = cookies.substring(start, eol);
        Globals.user.storeAuthorization(token);
    }

    /**
     * Called for each allowed navigation. The URL is percent-decoded before parsing so that the
     * query check sees decoded text.
     */
    protected void checkAutologin(String url) {
        // skip the check once when blocked
        if (mIsALBlocked) {
            mIsALBlocked = false;
            return;
        }

        Uri u;
        try {
            u = Uri.parse(URLDecoder.decode(url, "UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, e.getLocalizedMessage());
            return;
        }
        String autologin = u.getQuery();

        // The raw URL is compared with the stored autologin URL, so a link that is already stored
        // is not processed again.
        if (autologin != null
                && autologin.contains("autologin")
                && !Globals.user.getAutologinURL().equalsIgnoreCase(url)) {
            Log.d(TAG, "store autologin candidate URL: " + url);
            String host = u.getHost();
            // "p=vp" anywhere in the raw URL selects the first active host; any other URL gets the
            // second.
            String newHost = url.contains("p=vp")?Globals.gameDelegate.getActiveHost():Globals.gameDelegate.getActiveHost2();
            // String.replace swaps every occurrence of the host text, including any inside the
            // query.
            String replaced = url.replace(host, newHost);
            Log.d(TAG, "store autologin stored URL: " + replaced);
            // true selects the percent-encoded masks, which match trackCode parameters where the
            // undecoded URL still holds them encoded.
            Globals.user.storeAuthorization(patchAutologinTrack(replaced,true));
            if(u.getQueryParameterNames().contains("token")){
                m_token = u.getQueryParameter("token");
            }
            // The next two finished pages complete the sequence in onPageReady.
            m_redirectState = REDIRECT_STATE.AUTOLOGIN;
        }

        if (url.contains("logout")) {
            Globals.user.resetAuthorization();
            doClearHistory();
        }

        // A payment page whose decoded path does not contain "fail" records a payment action.
        if(url.contains("payment/")){
            String path = u.getPath();
            if(!path.contains("fail")){
                Globals.user.storePaymentAction();
            }
        }

    }

    //for yspartner
    protected void callYS(String url){
        // The request goes to the host of the page that just finished, carrying the
        // string-resource signature and m_token; OSID is left empty.
        Uri uri = Uri.parse(url);
        String ysAPI = uri.getHost();
        // https://{host}/token/fire-sign-up-pixel-by-autologin/?signature={secret}&token={token}&OSID=
        url = "https://" + ysAPI + "/token/fire-sign-up-pixel-by-autologin/?"
                + "signature=" + getContext().getString(R.string.ys_hash) +
                "&token=" + m_token+
                "&OSID=";

        YSRequest ys = new YSRequest();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ys.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            ys.execute(url);
        }
    }
    //for yspart
    private class YSRequest extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String...url){
            String response ="";
            try{
                URL myurl = new URL(url[0]);
                URLConnection con = myurl.openConnection();
                con.connect();
                InputStreamReader is = new InputStreamReader(con.getInputStream());
                BufferedReader br = new BufferedReader(is);
                String read = br.readLine();
                StringBuilder data = new StringBuilder();
                while(read !=null){
                    data.append(read);
                    read = br.readLine();
                }
                br.close();
                is.close();
                response = data.toString();
            }catch (Exception e){

            }

            return response;

        }

        @Override
        protected  void onPostExecute(String result){
            super.onPostExecute(result);
        }

    }

    /**
     * Replaces the first skipTrackCode parameter, or failing that the first trackCode one, with
     * trackCode=ean_rp_PARTNER_ID_ plus the user info and terminator. Example with decoded false
     * and user info "u": "a?skipTrackCode=x&b=1" becomes "a?trackCode=ean_rp_PARTNER_ID_u&b=1".
     * Both patterns need a terminator after the value, so a parameter at the very end is not
     * matched and the URL comes back unchanged.
     */
    public static String patchAutologinTrack(String redirectURLStr,boolean decoded){
        String trackMask= "trackCode=";
        String rMask = "skipTrackCode=(.*?)&";
        String trackRMask = "trackCode=(.*?)&";
        String terminator = "&";
        // With decoded true, "=" and "&" are matched in their %3D and %26 forms.
        if(decoded){
            // URL-encoded form of the masks
            trackMask = "trackCode%3D";
            rMask = "skipTrackCode%3D(.*?)%26";
            trackRMask = "trackCode%3D(.*?)%26";
            terminator = "%26";
        }

        String track = redirectURLStr;
        String rStr = rMask;
        Pattern p = Pattern.compile(rStr);
        Matcher m = p.matcher(track);
        String outStr = "";
        String userInfo = ConversionListener.GetUserInfo();
        final String twinCamPrefix ="ean_rp_PARTNER_ID_";
        String trackCode = trackMask + twinCamPrefix + userInfo + terminator;

        // skipTrackCode is tried first because the plain trackCode pattern would also match the
        // tail of "skipTrackCode=" and leave "skip" in front of the replacement.
        if (m.find()) {
            outStr = m.replaceFirst(trackCode);
        } else {
            rStr = trackRMask;
            p = Pattern.compile(rStr);
            m = p.matcher(track);
            if (m.find()) {
                outStr = m.replaceFirst(trackCode);
            }else{
                outStr = track;
                Log.d(TAG, ">>>track RE not Found!");
            }
        }
        return outStr;
    }

    /**
     * Appends three parameters with "&", so the URL passed in must already have a query. The
     * values are appended without URL encoding.
     */
    public static String patchLinkForFirebase(String redirectURLStr){
        String outStr = redirectURLStr
                + "&app_name=" + Globals.context.getPackageName()
                + "&app_token=" + Globals.gameDelegate.getAppMediator().getPushToken()
                + "&app_uuid=" + Globals.advertId;
                ;

        Log.d(TAG, "patchLinkForFirebase: " + outStr);
        return outStr;

    }


    /**
     * Joins the two ids with underscores and adds a leading one only when none is present: "abc"
     * and "abc_" both become "abc_tid=T_cid=C".
     */
    public static String patchLinkForS2S(String redirectURLStr){
        String separator = redirectURLStr.endsWith("_") ? "":"_";
        String outStr = redirectURLStr
                + separator +"tid=" + AppsFlyerLib.getInstance().getAppsFlyerUID(Globals.context)
                + "_" + "cid=" + Globals.advertId;

        Log.d(TAG, "patchLinkForS2S: " + outStr);
        return outStr;

    }

    /**
     * Handles popup windows, alerts, permission requests and file choosers.
     */
    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            Log.d(TAG, ">>>onCreateWindow ");
            WebView newWebView = new WebView(Globals.context);
            newWebView.getSettings().setJavaScriptEnabled(true);
            newWebView.getSettings().setSupportZoom(true);
            newWebView.getSettings().setBuiltInZoomControls(true);
            newWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            newWebView.getSettings().setSupportMultipleWindows(true);
            view.addView(newWebView);
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Log.d(TAG, ">>>onJsAlert ");
            return false;
        }

        @Override
        public void onPermissionRequest(final PermissionRequest request){
            Log.d(TAG,"onPermissionRequest");

            ((Activity)Globals.context).runOnUiThread(new Runnable(){

                @TargetApi(Build.VERSION_CODES.M)
                @Override
                public void run() {
                    Log.d(TAG,request.getOrigin().toString());
                    if(request.getOrigin().toString().equals("file:///")) {
                        Log.d(TAG, "GRANTED");
                        request.grant(request.getResources());
                    } else {
                        Log.d(TAG, "DENIED");
                        request.deny();
                    }
                }
            });
        }

        @Override
        public boolean onShowFileChooser(
                WebView webView, ValueCallback<Uri[]> filePathCallback,
                WebChromeClient.FileChooserParams fileChooserParams) {
            Log.d(TAG, ">>>>>onShowFileChooser ");
            // A chooser still waiting gets null, which releases that page input before the new
            // callback replaces it.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = null;
            }

            // Returning false tells WebView that no chooser is shown, and mFilePathCallback stays
            // null.
            if (Globals.user.isAutorizedUser()) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(Globals.user.getAutologinURL()));
                Globals.gameDelegate.getAppMediator().startIntentWithPermission(viewIntent, 0, null);
                return false;
            }

            mFilePathCallback = filePathCallback;
            boolean fileCaptureEnabled = false;
            String[] acceptTypes = {"image/*"};
            //get rights
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.d(TAG, "FileChooserParams m:" + fileChooserParams.getMode() +
                        "Types: " + fileChooserParams.getAcceptTypes() +
                        "Capture: " + fileChooserParams.isCaptureEnabled());
                fileCaptureEnabled = fileChooserParams.isCaptureEnabled();
                acceptTypes = fileChooserParams.getAcceptTypes();
            }

            String type = acceptTypes.length > 0 ? acceptTypes[0] : "image/*";
            type = type.isEmpty() ? "*/*" : type;

            Intent cameraIntent = new Intent(getAcceptTypeCameraAction(type));
            // The file and extras are prepared only if some app handles the capture action.
            if (cameraIntent.resolveActivity(Globals.context.getPackageManager()) != null) {
                File photoFile = null;
                try {
                    photoFile = createMediaFile(type.equalsIgnoreCase("image/*"));
                    cameraIntent.putExtra("quality", 60);

                } catch (IOException e) {
                    Log.e(TAG, "Unable to create Image File", e);
                    fileCaptureEnabled = false; // to be sure
                }

                if (photoFile != null) {
                    // Kept for handleActivityResult, which returns it when the camera sends back
                    // no data intent.
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    cameraIntent.putExtra("PhotoPath", mCameraPhotoPath);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                } else {
                    // Without an output file the camera is dropped and capture is turned off, so
                    // the chooser path below runs.
                    cameraIntent = null;
                    fileCaptureEnabled = false;
                }
            }

            Intent result;
            if (!fileCaptureEnabled) {
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType(type);

                Intent[] intentArray;
                // Permissions are requested only when the camera is offered; a content-only
                // chooser passes null.
                if (cameraIntent != null) {
                    intentArray = new Intent[]{contentSelectionIntent, cameraIntent};
                } else {
                    intentArray = new Intent[]{contentSelectionIntent};
                    permissions = null;
                }

                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, fileChooserParams.getTitle());
                }
                result = chooserIntent;
            } else {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                result = cameraIntent;
            }

            // The pick comes back through handleActivityResult with INPUT_FILE_REQUEST_CODE.
            Globals.gameDelegate.getAppMediator().startIntentWithPermission(result, INPUT_FILE_REQUEST_CODE, permissions);
            return true;
        }

        /**
         * Older WebView versions call the openFileChooser overloads by name. Authorized users get
         * the autologin URL and a null answer, so the page input is not left waiting.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            Log.d(TAG, ">>>>>openFileChooser Android below 5.0");
            if (Globals.user.isAutorizedUser()) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(Globals.user.getAutologinURL()));
                Globals.gameDelegate.getAppMediator().startIntentWithPermission(viewIntent, 0, null);
                if (uploadMsg != null) {
                    uploadMsg.onReceiveValue(null);
                }
            } else {
                mUploadMessage = uploadMsg;
                try {
                    File imageFile = createMediaFile(acceptType.equalsIgnoreCase("image/*"));
                    mCapturedImageURI = Uri.fromFile(imageFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    // On failure Uri.EMPTY becomes both the camera output and the fallback result
                    // in handleActivityResult.
                    mCapturedImageURI = Uri.EMPTY;
                }
                // create a camera capture intent
                Intent cameraIntent = new Intent(getAcceptTypeCameraAction(acceptType));
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

                // create a file chooser intent based on acceptType parameter
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType(acceptType);

                // create a chooser intent for file chooser and camera capture
                Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "Image Chooser");
                // Offers the camera alongside the content picker.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
                Globals.gameDelegate.getAppMediator().startIntentWithPermission(chooserIntent, INPUT_FILE_REQUEST_CODE,
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        } );
            }
        }

        /**
         * No accept type gives "", so createMediaFile(false) makes an .mp4 file while the camera
         * action stays image capture.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        /**
         * The capture argument is ignored.
         */
        public void openFileChooser(ValueCallback<Uri>uploadMsg,
                                    String acceptType,
                                    String capture) {
                openFileChooser(uploadMsg, acceptType);
        }

        /**
         * Both overloads only log; no callback is stored or answered.
         */
        public void showFileChooser(ValueCallback<String[]> filePathCallback, String n1, boolean n2) {
            Log.d(TAG,"showFileChooser");
        }
        public void showFileChooser(ValueCallback<String[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d(TAG,"showFileChooser with FileChooserParams");
        }

        private String getAcceptTypeCameraAction(String type) {
            if("video/*".equals(type)) {
                return MediaStore.ACTION_VIDEO_CAPTURE;
            } else {
                return MediaStore.ACTION_IMAGE_CAPTURE;
            }
        }
    }

    /**
     * Creates an empty, uniquely named file in the public Pictures directory, named "JPEG_" plus a
     * yyyyMMdd_HHmmss stamp, digits added by createTempFile, and a .jpg or .mp4 suffix. It throws
     * IOException when the file cannot be created there.
     */
    private File createMediaFile(boolean isPhoto) throws IOException {
        // Create a temp file in the public pictures directory
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String name = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String suffix = (isPhoto) ? ".jpg" : ".mp4";
        File imageFile = File.createTempFile(
                name,  // prefix
                suffix,         // suffix
                storageDir      // directory
        );
        return imageFile;
    }
}
