/*
 * Receives attribution callbacks and turns the first install conversion result into shared static
 * state: campaign and media source (CA, MR), a readable summary, and a filtered copy of selected
 * fields. The first call to setInstallData records this data and reports it to Yandex Metrica and
 * AppsFlyer; the static sessionCount gates that first call. That call also hands a utm query
 * string to ConversionManager at its highest trust level, then asks it to reload the stored
 * values. Lower-trust data reaches setLowTrustedData but is parsed only while sessionCount is
 * still zero. GetUserInfo packs the fields left by the latest ParseData call, so ParseData must
 * run before it.
 */
package com.cocos.server;

import android.support.annotation.NonNull;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.elsavel.game.MainActivity;
import com.yandex.metrica.YandexMetrica;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConversionListener implements AppsFlyerConversionListener, UserData.IUserListener {
    private static final String TAG = ConversionListener.class.getCanonicalName();

    /**
     * Campaign and media source from the latest accepted data; "none" until set, and again
     * whenever the source lacks that field.
     */
    public static String CA = "none";
    public static String MR = "none";
    public static  void setMRValue(String val){MR = val; }

    /**
     * Fields kept by the latest ParseData call, keyed by their original attribute name; static, so
     * every instance shares them.
     */
    private static Map<String, String> data = new HashMap<>();
    /**
     * Insertion-ordered groups: GetUserInfo writes each prefix, then the values of its attributes
     * in exactly this order.
     */
    private static Map<String, String[]> mergeData = new LinkedHashMap<String, String[]>() {{
        put("ucnt_", new String[]{"af_adset", "adset", "af_channel", "adset_id"});
        put("ucmp_", new String[]{"campaign"});
        put("ofid_", new String[]{"af_sub_siteid"});
        put("aid_", new String[]{"adgroup","af_ad"});
        put("lid_", new String[]{"af_siteid"});
        put("uts_", new String[]{"media_source"});
        put("utm_", new String[]{"af_sub1"});
        put("key_", new String[]{"af_sub2"});
    }};
    /**
     * Attributes whose value gets an extra label in GetUserInfo, so an adset value X is written as
     * aid|X.
     */
    private static Map<String, String> additionalId = new HashMap<String, String>() {{
        put("adset","aid"); put("af_channel", "source");put("adset_id", "as.id");
    }};
    /**
     * Prefixes whose first attribute, when present, stands alone for the whole group in
     * GetUserInfo.
     */
    private static Map<String, Boolean> multiData = new HashMap<String, Boolean>() {{
        put("aid_",true);put("ucnt_",true);
    }};
    public static String InstallConversionData = "";
    /**
     * A value above zero makes setInstallData skip parsing and setLowTrustedData do nothing.
     */
    public static int sessionCount =0;

    private String _pendingMS = "";
    private String _pendingCA = "";

    // AppsFlyerConversionListener
    @Override
    public void onInstallConversionDataLoaded(Map<String, String> attributeMap) {
        Log.d(TAG, "onInstallConversionDataLoaded");
        for (String attrName : attributeMap.keySet()) {
            Log.d(TAG, "attribute: " + attrName + " = " + attributeMap.get(attrName));
        }

        setInstallData(attributeMap);
    }

    @Override
    public void onInstallConversionFailure(String errorMessage) {
        Log.d(TAG, "error getting conversion data: " + errorMessage);
    }

    @Override
    public void onAppOpenAttribution(Map<String, String> attributeMap) {
        Log.d(TAG, "onAppOpenAttribution");

        for (String attrName : attributeMap.keySet()) {
            Log.d(TAG, "attribute: " + attrName + " = " + attributeMap.get(attrName));
        }
    }

    @Override
    public void onAttributionFailure(String errorMessage) {
        Log.d("AppsFlyer_4.8.13", "error onAttributionFailure : " + errorMessage);
    }

    private Map<String, Object> getParamsForSource(String source) {
        // Matches the lower-cased source by substring, and the first match wins; a source matching
        // none gives an empty map, and a null source throws.
        String lowerSource = source.toLowerCase();
        Map<String, Object> params = new HashMap<>();
        if (lowerSource.contains("facebook"))
            params.put("af_registration_method", "Facebook");
        else if (lowerSource.contains("googlead"))
            params.put("af_registration_method", "Google Ads");
        else if (lowerSource.contains("appsflyer_test"))
            params.put("af_registration_method", "AppsFlyer_Test");
        return params;
    }

    public void setInstallData(Map<String, String> conversionData) {
        if (sessionCount == 0) {
            String cid = "Install Type: " + conversionData.get("af_status") + "\n";
            String ms = "Media Source: " + conversionData.get("media_source") + "\n";
            String at = "Install Time(GMT): " + conversionData.get("install_time") + "\n";
            String ct = "Click Time(GMT): " + conversionData.get("click_time") + "\n";
            String isl = "Is First Launch: " + conversionData.get("is_first_launch") + "\n";
            // Appends rather than replaces; each field missing from the map shows as the text
            // null.
            InstallConversionData += cid + ms + at + ct + isl;
            // Raised before updateData runs, so the setLowTrustedData call made through it returns
            // without overwriting the parsed fields.
            sessionCount++;
            Log.d(TAG, "setInstallData: " + InstallConversionData);
            ParseData(conversionData);

            ConversionListener.CA = conversionData.get("campaign");
            ConversionListener.MR = conversionData.get("media_source");
            // Replacing null keeps the literal text null out of the Yandex event and the referrer
            // string.
            if(ConversionListener.CA == null) ConversionListener.CA = "none";
            if(ConversionListener.MR == null) ConversionListener.MR = "none";

            YandexMetrica.reportEvent("getApps", "{\"medias\":\"" + ConversionListener.MR + "\",\"camp\":\"" + ConversionListener.CA + "\"}");
            Map<String, Object> prms = new HashMap<>();
            prms.put("status", ConversionListener.CA);
            prms.put("media_source", ConversionListener.MR);
            // Example: MR fb and CA spring give utm_source=fb&utm_campaign=spring.
            String referrer = ConversionManager.UTM_SOURCE + "=" + ConversionListener.MR + "&" + ConversionManager.UTM_CAMPAIGN + "=" + ConversionListener.CA;

            // HIGHT has the largest ordinal, so this overwrites values saved at any lower level,
            // but not values already saved at HIGHT.
            ConversionManager.obtainReffererString(Globals.context, referrer, ConversionManager.TRUST_LEVEL.HIGHT);
            // After this, MR holds the stored utm_source, or an empty string if that key was never
            // stored.
            Globals.conversionManager.updateData(Globals.context);

            // While start locks are still held, only the acquisition lock is released; otherwise
            // the packed user string goes straight to the web controller as redirect target.
            if(Globals.startLocksHashSet.size() > 0)
                ((MainActivity)Globals.context).releaseLockForLoading("acquisition");
            else {
                String id = GetUserInfo();
                Globals.webController.setRedirectTarget(id);
            }

            AppsFlyerLib.getInstance().trackEvent(Globals.context, "info", prms);
        }else{
            // Later calls only log the data and release the acquisition lock.
            for (Map.Entry<String, String> entry : conversionData.entrySet()) {
                Log.d(TAG, ">>>setInstallData: " + entry.getKey() + "=" + entry.getValue());
            }
            ((MainActivity)Globals.context).releaseLockForLoading("acquisition");
        }
    }

    public void setLowTrustedData(@NonNull String ms, String medium, String term, String content, String campaign) {
        if (sessionCount == 0) {
            // ParseData keeps only attributes listed in mergeData, so of these only media_source
            // and campaign reach data.
            Map<String, String> conversionData = new HashMap<>();
            conversionData.put("media_source", ms);

            if(medium != null) conversionData.put("medium", medium);
            if(term != null) conversionData.put("term", term);
            if(content != null) conversionData.put("content", content);
            if(campaign != null) conversionData.put("campaign", campaign);
            ParseData(conversionData);
            ((MainActivity)Globals.context).releaseLockForLoading("acquisition");
        }
    }

    private void ParseData(Map<String, String> conversionData){
        // Clearing first stops fields from an earlier parse leaking into GetUserInfo; attributes
        // absent from the input are left out.
        data.clear();
        for(Map.Entry<String, String[]> entry: mergeData.entrySet()) {
            for (String s : entry.getValue()) {
                if (conversionData.containsKey(s))
                    data.put(s, conversionData.get(s));
            }
        }
    }
    /**
     * Example: with data holding only campaign Spring Sale and media_source fb, the result is
     * ucnt_0|0|0_ucmp_Spring_Sale_ofid_0_aid_0_lid_0_uts_fb_utm_0_key_0.
     */
    public static String GetUserInfo(){
        String res = "";
        boolean flag;
        for (Map.Entry<String, String[]> entry: mergeData.entrySet()){
            res += entry.getKey();
            // Multi-value keys use only their first value when present;
            // otherwise that first value is skipped and the rest are written as usual.
            flag = multiData.containsKey(entry.getKey());
            for(String str : entry.getValue()){
                if(flag && data.containsKey(str)) {
                    res += (additionalId.containsKey(str)?additionalId.get(str) + "|":"") + data.get(str) + "|";
                    break;
                }
                if(flag) {
                    flag = false;
                }
                else if(data.containsKey(str)){
                    res += (additionalId.containsKey(str)?additionalId.get(str) + "|":"") + data.get(str) + "|";
                } else {
                    res += "0|";
                }
            }
            // Drops only this group's trailing separator; each absent attribute still leaves a 0.
            if(res.contains("|")) res=res.replaceAll("\\|$","");
            res += "_";
        }
        res = res.replaceAll("_$","");
        // Spaces and %20 become underscores, so Spring Sale turns into Spring_Sale.
        res = res.replaceAll("%20| ", "_");
        Log.d(TAG, ">>>GetUserInfo: " + res);
        return res;
    }

    // IUserListener

    @Override
    public void onLogin() {

    }

    @Override
    public void onLogout() {
        Globals.user.clearUserFlag("af_complete_registration");
    }

    @Override
    public void onPurchase() {

    }
}
