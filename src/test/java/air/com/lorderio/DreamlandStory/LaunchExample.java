package air.com.lorderio.DreamlandStory;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.lorderio.androidSupport.AndroidSupport;
import com.lorderio.androidfingerprintlibrary.AndroidFingerprint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example start: the app opened from its launcher intent on a simulated device, then the calls
 * that the game's scripts make. ANDROID_ID and the launch URL come from -Dandroid.id and
 * -Dlaunch.url when given.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample
{
    @Test
    public void run() throws Exception
    {
        String androidId = System.getProperty("android.id");
        if (androidId != null)
        {
            Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        }
        Activity activity = AppStart.start(System.getProperty("launch.url"));
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        System.out.println("Started: " + activity.getClass().getName());
        System.out.println("GetID: " + AndroidSupport.GetID());
        System.out.println("getUID: " + AndroidFingerprint.getUID());
        System.out.println("getLaunchURL: " + AndroidFingerprint.getLaunchURL());
        AndroidSupport.DisableWifi();
        System.out.println("DisableWifi: Wi-Fi enabled = " + wifiManager.isWifiEnabled());
        AndroidSupport.EnableWifi();
        System.out.println("EnableWifi: Wi-Fi enabled = " + wifiManager.isWifiEnabled());
    }
}
