/*
 * Builds a device identifier and reads the launch intent's data, both through the current Unity
 * activity. getUID reads telephony IDs and the Android ID, each under its own try, and then
 * returns a stored ID from private preferences if one exists; otherwise it derives a UUID string,
 * saves it and returns it. It returns null if nothing can be derived or an exception occurs.
 */
package com.lorderio.androidfingerprintlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.math.BigInteger;
import java.util.UUID;

public class AndroidFingerprint
{
    private static final String LOG_TAG = "AndroidFingerprint";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getUID()
    {
        final Activity context = UnityPlayer.currentActivity;
        String tmDevice;
        String tmSerial = null;

        try
        {
            final TelephonyManager tm = (TelephonyManager) context.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            tm.getSubscriberId();
            // String concatenation turns a null result into the text "null", so tmDevice is null
            // only after an exception.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        }
        catch (Exception e)
        {
            // Clearing tmDevice also covers a failed serial read, so a non-null tmDevice means
            // tmSerial was set.
            tmDevice = null;
        }

        try
        {
            String androidId = null;
            try
            {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            catch (Exception e) {}

            final SharedPreferences prefs = context.getBaseContext().getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            String uniqueId = prefs.getString(PREF_UNIQUE_ID, null);

            // Derivation runs only when no ID is stored yet.
            if (uniqueId == null)
            {
                UUID deviceUuid = null;

                if (tmDevice != null && androidId != null)
                {
                    // The high bits come from the Android ID hash; the low 64 bits hold the device
                    // ID hash in the upper half and the serial hash, masked against sign
                    // extension, in the lower half.
                    deviceUuid = new UUID(androidId.hashCode(), (long) tmDevice.hashCode() << 32 | (tmSerial.hashCode() & 0xffffffffL));
                }
                else if (androidId != null && androidId.equals("9774d56d682e549c") == false)
                {
                    // derive the ID from the Android ID alone, unless it is the excluded value
                    final BigInteger bigInt = new BigInteger(androidId, 16);
                    // longValue keeps only the low 64 bits of the hex value; a non-hex Android ID
                    // throws, and the outer catch then makes getUID return null.
                    final long id = bigInt.longValue();
                    deviceUuid = new UUID(id, 0);
                }

                if (deviceUuid != null)
                {
                    uniqueId = deviceUuid.toString();
                }

                // store the generated ID so later calls return the same value
                if (uniqueId != null)
                {
                    final SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PREF_UNIQUE_ID, uniqueId);
                    editor.apply();
                }
            }

            return uniqueId;
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Can't get UID: " + e);
        }

        return null;
    }

    /**
     * Returns the data URI string of the intent that started the current activity, or null.
     */
    public static String getLaunchURL()
    {
        String retval = null;

        try
        {
            final Activity context = UnityPlayer.currentActivity;
            final Intent intent = context.getIntent();
            retval = intent.getDataString();
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "Can't launch URL: " + e);
        }

        return retval;
    }
}
