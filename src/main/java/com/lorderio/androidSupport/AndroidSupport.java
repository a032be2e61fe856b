/*
 * Static helpers that return the build serial and switch Wi-Fi off or on through the WifiManager
 * of the current Unity activity's application context.
 */
package com.lorderio.androidSupport;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class AndroidSupport extends UnityPlayerActivity
{
    public static String GetID()
    {
        return Build.SERIAL;
    }

    public static void DisableWifi()
    {
        Context appContext = UnityPlayer.currentActivity.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        // Any exception from the toggle is swallowed, so callers get no sign whether the Wi-Fi
        // state actually changed.
        try
        {
            wifiManager.setWifiEnabled(false);
        }
        catch (Exception ex)
        {
        }
    }

    public static void EnableWifi()
    {
        Context appContext = UnityPlayer.currentActivity.getApplicationContext();
        WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

        try
        {
            wifiManager.setWifiEnabled(true);
        }
        catch (Exception ex)
        {
        }
    }
}
