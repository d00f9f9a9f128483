/*
 * Logs the "referrer" string extra of each received broadcast under the class's simple name, and
 * does nothing else with it.
 */
package com.cocos.server.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InstallReferrerReceiver extends BroadcastReceiver
{
    private static final String TAG = InstallReferrerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // A missing extra leaves referrer null, which the concatenation prints as "null".
        Log.d(TAG, ">>>referrer recive: " + referrer);
    }
}
