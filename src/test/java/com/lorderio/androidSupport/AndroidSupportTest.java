/*
 * Checks on a simulated device that the launcher intent opens AndroidSupport and that it becomes
 * UnityPlayer.currentActivity, then checks the static calls that read the device serial and switch
 * Wi-Fi. The Wi-Fi test starts the app through AppStart before the calls, while the serial test
 * starts nothing.
 */
package com.lorderio.androidSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;

import air.com.lorderio.DreamlandStory.AppStart;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AndroidSupportTest
{
    @Test
    public void launcherIntentStartsAndroidSupportAsTheScriptsActivity() throws Exception
    {
        // The manifest's launcher entry must name AndroidSupport itself, because AppStart loads
        // the activity class from this same component.
        assertEquals(AndroidSupport.class.getName(), AppStart.launcherIntent().getComponent().getClassName());

        Activity activity = AppStart.start(null);

        assertTrue(activity instanceof AndroidSupport);
        // Being the same object shows that setup reached the step that publishes the activity to
        // UnityPlayer.
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void getIdReturnsTheDeviceSerial()
    {
        // Build.SERIAL is a static final field, so the test sets a known value by reflection.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", "R58M123ABC");

        assertEquals("R58M123ABC", AndroidSupport.GetID());
    }

    @Test
    public void disableWifiTurnsWifiOffAndEnableWifiTurnsItOn() throws Exception
    {
        AppStart.start(null);
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);

        // Each call is checked right after it, so the pair shows both directions.
        AndroidSupport.DisableWifi();
        assertFalse(wifiManager.isWifiEnabled());

        AndroidSupport.EnableWifi();
        assertTrue(wifiManager.isWifiEnabled());
    }
}
