/*
 * Checks how AndroidFingerprint builds a device UID from the telephony IDs and ANDROID_ID, and
 * that it reports the launch intent's data. Before each test the app is started, and the telephony
 * manager's shadow is kept, so a test can set the device ID, the SIM serial or the phone-state
 * permission before it calls getUID.
 */
package com.lorderio.androidfingerprintlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import air.com.lorderio.DreamlandStory.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.math.BigInteger;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AndroidFingerprintTest
{
    private Activity activity;
    private ShadowTelephonyManager telephony;

    @Before
    public void startApp() throws Exception
    {
        activity = AppStart.start(null);
        telephony = shadowOf((TelephonyManager) activity.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE));
    }

    private void setAndroidId(String androidId)
    {
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    @Test
    public void getUidIsBuiltFromTelephonyAndAndroidIdHashesAndStored()
    {
        telephony.setDeviceId("356938035643809");
        telephony.setSimSerialNumber("8991101200003204510");
        setAndroidId("a1b2c3d4e5f60718");
        // In the expected UUID, the high half is the ANDROID_ID hash. The low half has the device
        // ID hash in its top 32 bits and the SIM serial hash in its bottom 32. The mask stops a
        // negative hash from sign-extending over the top bits.
        String expected = new UUID("a1b2c3d4e5f60718".hashCode(),
                (long) "356938035643809".hashCode() << 32 | ("8991101200003204510".hashCode() & 0xffffffffL)).toString();

        assertEquals(expected, AndroidFingerprint.getUID());

        // A changed ANDROID_ID still gives the first UID, which shows that the UID is stored and
        // reused.
        setAndroidId("0000000000000001");
        assertEquals(expected, AndroidFingerprint.getUID());
    }

    @Test
    public void getUidWithoutTelephonyIsBuiltFromAndroidIdAlone()
    {
        telephony.setReadPhoneStatePermission(false);
        setAndroidId("f1e2d3c4b5a69788");

        // Without the permission, the hex ANDROID_ID is parsed as a 64-bit value for the high
        // half, and 0 is the low half.
        assertEquals(new UUID(new BigInteger("f1e2d3c4b5a69788", 16).longValue(), 0).toString(), AndroidFingerprint.getUID());
    }

    @Test
    public void getUidWithoutTelephonyGivesNullForTheExcludedOrANonHexAndroidId()
    {
        telephony.setReadPhoneStatePermission(false);

        // This ANDROID_ID gives null, and nothing is stored under PREF_UNIQUE_ID.
        setAndroidId("9774d56d682e549c");
        assertNull(AndroidFingerprint.getUID());
        assertFalse(activity.getSharedPreferences("PREF_UNIQUE_ID", Context.MODE_PRIVATE).contains("PREF_UNIQUE_ID"));

        // An ID that is not hex also gives null rather than an exception.
        setAndroidId("not-a-hex-id");
        assertNull(AndroidFingerprint.getUID());
    }

    @Test
    public void getLaunchUrlReturnsTheStartDataOrNull() throws Exception
    {
        assertNull(AndroidFingerprint.getLaunchURL());

        // Starting again with a URL as intent data makes getLaunchURL return that exact string.
        AppStart.start("dreamland://invite?from=42");
        assertEquals("dreamland://invite?from=42", AndroidFingerprint.getLaunchURL());
    }
}
