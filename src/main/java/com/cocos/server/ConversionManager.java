/*
 * Saves campaign parameters in shared preferences together with the trust level they came from, so
 * a source can replace stored values only when its level ranks higher. obtainReffererString parses
 * a query string and writes the known utm keys. updateData later reads them back and forwards them
 * to the single ConversionListener this singleton owns. The level is kept as an enum ordinal under
 * "source" in a separate preferences file, with -1 meaning nothing has been saved yet.
 */
package com.cocos.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class ConversionManager {
    public static final String REFERRER = "REF";
    private static final String TAG = ConversionManager.class.getSimpleName();
    /**
     * Query keys copied to and from preferences.
     */
    private static final String[] sources = new String[]{"utm_campaign", "utm_source", "utm_medium", "utm_term", "utm_content"};
    /**
     * Only ordinals are stored (LOW 0, MEDIUM 1, HIGHT 2), so reordering the constants changes how
     * stored levels compare.
     */
    public enum TRUST_LEVEL {
        LOW,
        MEDIUM,
        HIGHT,
    }

    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_SOURCE = "utm_source";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_TERM = "utm_term";
    public static final String UTM_CONTENT = "utm_content";

    private final ConversionListener _listener = new ConversionListener();

    private static ConversionManager _inst = null;
    /**
     * Created on the first call and reused after that.
     */
    public static ConversionManager getInstance(){
        if(_inst == null)
            _inst = new ConversionManager();
        return _inst;
    }
    private ConversionManager(){
    }
    public ConversionListener getListener(){
        return _listener;
    }

    public boolean updateData(Context context){
        Log.d(TAG, "updateData...");
        // Returns false without touching the listener until some referrer has been saved;
        // otherwise it passes the five stored values, with empty strings for keys never saved, and
        // sets MR to the stored utm_source.
        SharedPreferences refLvl = context.getSharedPreferences("refferal_lvl", Context.MODE_PRIVATE);
        int prevSource = refLvl.getInt("source", -1);
        if (prevSource < 0)
            return false;

        Map<String, String> campo = new LinkedHashMap<>();
        SharedPreferences ref = context.getSharedPreferences(REFERRER, Context.MODE_PRIVATE);
        for(String sourceparam : sources)
            campo.put(sourceparam, ref.getString(sourceparam, ""));
        _listener.setLowTrustedData(campo.get(UTM_SOURCE), campo.get(UTM_MEDIUM), campo.get(UTM_TERM), campo.get(UTM_CONTENT), campo.get(UTM_CAMPAIGN));
        Log.d(TAG, "ConversionListener.setMRValue :" + campo.get(UTM_SOURCE));
        ConversionListener.setMRValue(campo.get(UTM_SOURCE));
        return true;
    }
    // 取渠道包参数
    public static void obtainReffererString(Context context, String refferer, TRUST_LEVEL prior) {
        // Writes only when the new level ranks strictly above the stored one, or -1 if none is
        // stored. With LOW 0 stored, HIGHT 2 gives 2 > 0 and writes, while a second HIGHT is
        // refused.
        Log.d(TAG, "obtainReffererString: " + refferer);
        SharedPreferences refLvl = context.getSharedPreferences("refferal_lvl", Context.MODE_PRIVATE);
        int prevSource = refLvl.getInt("source", -1);
        boolean higherPrior = prior.ordinal() > prevSource;
        if (!higherPrior) return;
        try {
            Map<String, String> data = getHashMapFromQuery(refferer);
            SharedPreferences ref = context.getSharedPreferences(REFERRER, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = ref.edit();
            for (String sourceParam : sources) {
                String str = data.get(sourceParam);
                // Keys missing from this query keep any value saved earlier, since nothing is
                // removed.
                if (str != null) edit.putString(sourceParam, str);
            }
            edit.commit();
        } catch (UnsupportedEncodingException e) {
            Log.e("Referrer Error", e.getMessage());
        }
        Log.d(TAG, "obtainReffererString save with prior:" + prior);
        // The level is saved even when decoding threw, so later sources at the same or a lower
        // level are refused.
        context.getSharedPreferences("refferal_lvl", Context.MODE_PRIVATE).edit().putInt("source", prior.ordinal()).commit();
    }

    private static Map<String, String> getHashMapFromQuery(String refferer) throws UnsupportedEncodingException {
        Map<String, String> campo = new LinkedHashMap<>();
        // Splits each piece at its first equals sign, so values may hold more of them. Pieces
        // without one are skipped, a pair that fails to decode is logged and dropped, and a
        // repeated key keeps its last value.
        String[] params = refferer.split("&");
        for (String param : params) {
            int idx = param.indexOf("=");
            if (idx < 0) continue;
            try {
                campo.put(URLDecoder.decode(param.substring(0, idx), "UTF-8"), URLDecoder.decode(param.substring(idx + 1), "UTF-8"));
            } catch (IllegalArgumentException e) {
                Log.e("Referrer Error", e.getMessage());
            }
        }
        return campo;
    }

}
