/*
 * Keeps the player's coin balance, autologin URL, counters and flags in the private "user"
 * SharedPreferences file, reading and committing each value on every call rather than caching it.
 * Globals.context must be set before the constructor or any method runs. Storing or clearing the
 * autologin URL calls onLogin or onLogout on each registered IUserListener in registration order.
 */
package com.cocos.server;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class UserData implements Globals.IConstants
{
    private static final String TAG = "UserData";

    public interface IUserListener
    {
        void onLogin();
        void onLogout();
        void onPurchase();
    }

    static final int RC_REQUEST = 10001;
    private String SKU_COINS = "";

    /**
     * Writing the current balance back makes sure the "coins" key exists, holding cInitCoins on
     * first run, before the change listener is registered.
     */
    public UserData(SharedPreferences.OnSharedPreferenceChangeListener listener)
    {
        // Init user and coins
        setUserCoins(getUserCoins());

        SharedPreferences prefs = Globals.context.getSharedPreferences("user", Globals.context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(listener);
    }

    public void dispose()
    {
        _listeners.clear();
    }

    /**
     * Listeners are compared by identity, so adding the same object twice leaves one entry.
     */
    public void addUserListener(IUserListener listener)
    {
        boolean other = false;
        IUserListener[] arr = new IUserListener[_listeners.size()];
        IUserListener[] listeners = _listeners.toArray(arr);
        for (int i = 0 ; i < listeners.length; i++)
        {
            if (listeners[i] == listener)
            {
                other = true;
                break;
            }
        }
        if (!other) _listeners.add(listener);
    }

    /**
     * Access basic shared profile params
     */
    public int getUserCoins()
    {
        SharedPreferences prefs = Globals.context.getSharedPreferences("user", Globals.context.MODE_PRIVATE);
        return prefs.getInt("coins", cInitCoins);
    }
    public void setUserCoins(int data)
    {
        SharedPreferences.Editor editor = Globals.context.getSharedPreferences("user", Globals.context.MODE_PRIVATE).edit();
        editor.putInt("coins", data).commit();
    }
    /**
     * The result is clamped at zero: with 30 coins, a change of -50 stores 0.
     */
    public void modifyUserCoins(int data)
    {
        int coins = getUserCoins();
        coins += data;
        if (coins < 0) coins = 0;
        setUserCoins(coins);
    }

    /**
     * This checks only that the key exists, so any stored URL, even an empty one, counts.
     */
    public boolean isAutorizedUser() {
        SharedPreferences prefs = Globals.context.getSharedPreferences("user", Globals.context.MODE_PRIVATE);
        return prefs.contains("autologin");
    }
    public String getAutologinURL() {
        SharedPreferences prefs = Globals.context.getSharedPreferences("user", Globals.context.MODE_PRIVATE);
        return prefs.getString("autologin", "");
    }
    /**
     * commit writes synchronously, so listeners told of the login already see the new URL.
     */
    public void storeAuthorization(final String url) {
        SharedPreferences.Editor editor = Globals.context.getSharedPreferences("user", Globals.context.MODE_PRIVATE).edit();
        editor.putString("autologin", url).commit();

        notifyLogin();
    }

    public void storePaymentAction() {
    }
    
    /**
     * After the removal, isAutorizedUser returns false and getAutologinURL returns an empty
     * string.
     */
    public void resetAuthorization() {
        SharedPreferences.Editor editor = Globals.context.getSharedPreferences("user", Globals.context.MODE_PRIVATE).edit();
        editor.remove("autologin").commit();

        notifyLogout();
    }

    /**
     * A missing key counts as 0, so the first call for a name stores and returns 1.
     */
    public int incUserParam(String param) {
        SharedPreferences prefs = Globals.context.getSharedPreferences("user", Globals.context.MODE_PRIVATE);
        int val = prefs.getInt(param, 0);
        val ++;

        //change value
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(param, val);
        editor.commit();
        return val;
    }

    public void storeUserFlag(String flag) {
        SharedPreferences.Editor editor = Globals.context.getSharedPreferences("user", Globals.context.MODE_PRIVATE).edit();
        editor.putBoolean(flag, true).commit();
    }

    /**
     * Removing the key makes getUserFlag fall back to false, the same as a flag that was never
     * set.
     */
    public void clearUserFlag(String flag) {
        SharedPreferences.Editor editor = Globals.context.getSharedPreferences("user", Globals.context.MODE_PRIVATE).edit();
        editor.remove(flag).commit();
    }

    public boolean getUserFlag(String flag) {
        SharedPreferences prefs = Globals.context.getSharedPreferences("user", Globals.context.MODE_PRIVATE);
        return prefs.getBoolean(flag, false);
    }

    // Listeners
    private List<IUserListener> _listeners = new ArrayList<IUserListener>();

    /**
     * This iterates the live list, so a listener must not add listeners during its callback.
     */
    private void notifyLogin()
    {
        for (IUserListener listener : _listeners)
        {
        	listener.onLogin();
        }
    }

    private void notifyLogout()
    {
        for (IUserListener listener : _listeners)
        {
        	listener.onLogout();
        }
    }
}
