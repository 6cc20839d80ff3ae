package app.telemetry;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.nfc.NfcManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import app.telemetry.sdk.util.HashUtil;

/**
 * Lazily cached system services, resolved from Sdk.getCurrentContext().
 */
abstract class DeviceServices {

    final static AtomicInteger callCounter = new AtomicInteger();
    static         StackTraceElement[]    lastStackTrace = null;
    private static PackageManager packageManager = null;
    private static ApplicationInfo applicationInfo = null;
    private static PowerManager powerManager = null;
    private static ActivityManager activityManager = null;
    private static KeyguardManager keyguardManager = null;
    private static TelephonyManager telephonyManager = null;
    private static AudioManager audioManager = null;
    private static WifiManager wifiManager = null;
    private static NfcManager nfcManager = null;
    private static BatteryManager batteryManager = null;

    static final Integer apiLevel = HashUtil.sdkLevel;

    private static List             activities           = null;
    private static ConfigurationInfo configurationInfo   = null;

    static RotationSensor rotationSensor = null;

    /**
     * Stores a collected value.
     *
     * @param group   group tag that will wrap the collected data
     * @param value       value to attach
     * @param persist also store the value as an object
     */
    static void logEvent(String group, Object value, boolean persist) {

        if (persist) {
            ValueStore.putObject(group, value);
        }

        ValueStore.putValue(group, value, 1);
    }

    /**
     * Returns true (skip) when sampleValue is 0 or less. Returns false when it is 1. Otherwise it
     * returns true with probability (n-1)/n: for 4, a group is skipped 3 times in 4.
     */
    private static boolean isSkippedBySampling(int sampleValue) {
        if (sampleValue > 0) {

            if (sampleValue == 1) {
                return false;
            }

            int draw = sampleValue > 0 ? new Random().nextInt(sampleValue) : 0;

            return draw + 1 != sampleValue;
        }

        return true;
    }

    /**
     * Reuses a value already stored for the group, if there is one.
     *
     * @param group group-name
     */
    static boolean useCachedValue(String group) {
        Object cached = ValueStore.getObject(group);

        if (cached != null) {

            // A stored object is reused, so the value is not collected again.
            ValueStore.putValue(group, cached, 1);

            return true;
        }

        return false;

    }

    /**
     * Checks if a group is skipped by the sampling value from the remote config; skipped groups are stored as "disabled".
     */
    static boolean isSampledOut(String group) {

        int sampleValue = RemoteConfig.getSampleValue(group);

        boolean skip = isSkippedBySampling(sampleValue);

        if (skip) {
            // Skipped groups are stored as "disabled" with the -1 marker instead of the usual 1.
            ValueStore.putValue(group, "disabled", -1);
        }

        return skip;
    }

    static ApplicationInfo getApplicationInfo() {
        if (applicationInfo != null) {
            return applicationInfo;
        }
        // Cached after the first call. The cache keeps the context that was current at that time.
        return applicationInfo = Sdk.getCurrentContext().getApplicationInfo();
    }

    static ActivityManager getActivityManager() {
        if (activityManager == null) {
            activityManager = (ActivityManager) Sdk.getCurrentContext().getSystemService(Context.ACTIVITY_SERVICE);
        }
        return activityManager;
    }

    static List getActivities() {
        if (activities == null) {
            try {
                activities = Arrays.asList(getPackageManager().getPackageInfo(Sdk.getCurrentContext().getPackageName(),
                                             PackageManager.GET_ACTIVITIES
                             ).activities
                );
            } catch (Exception e) {
                // A failure is not cached, so the next call tries again.
                return null;
            }
        }
        return activities;
    }

    static AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) Sdk.getCurrentContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    static BatteryManager getBatteryManager() {
        // BatteryManager is fetched only on API 21 and above. Below that, this returns null.
        if ((apiLevel > Build.VERSION_CODES.KITKAT_WATCH) && (batteryManager == null)) {
            batteryManager = (BatteryManager) Sdk.getCurrentContext().getSystemService(Context.BATTERY_SERVICE);
        }
        return batteryManager;
    }


    static ConfigurationInfo getConfigurationInfo() {
        if (configurationInfo != null) {
            return configurationInfo;
        }
        return configurationInfo = getActivityManager().getDeviceConfigurationInfo();
    }

    static KeyguardManager getKeyguardManager() {
        if (keyguardManager == null) {
            keyguardManager = (KeyguardManager) Sdk.getCurrentContext().getSystemService(Context.KEYGUARD_SERVICE);
        }
        return keyguardManager;
    }

    static NfcManager getNfcManager() {
        if (nfcManager == null) {
            nfcManager = (NfcManager) Sdk.getCurrentContext().getSystemService(Context.NFC_SERVICE);
        }
        return nfcManager;
    }

    static PackageManager getPackageManager() {
        if (packageManager != null) {
            return packageManager;
        }
        return packageManager = Sdk.getCurrentContext().getPackageManager();
    }

    /**
     * Not cached, so each call queries the PackageManager again.
     */
    static PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(Sdk.getCurrentContext().getPackageName(),
                                                       PackageManager.GET_PERMISSIONS
            );
        } catch (Exception e) {
            return null;
        }
    }

    static PowerManager getPowerManager() {
        if (powerManager == null) {
            powerManager = (PowerManager) Sdk.getCurrentContext().getSystemService(Context.POWER_SERVICE);
        }

        return powerManager;
    }


    static TelephonyManager getTelephonyManager() {
        if (telephonyManager == null) {
            telephonyManager = (TelephonyManager) Sdk.getCurrentContext().getSystemService(Context.TELEPHONY_SERVICE);
        }
        return telephonyManager;
    }

    static WifiManager getWifiManager() {
        if (wifiManager == null) {
            // WifiManager is taken from the application context, not from the current context.
            wifiManager =
             (WifiManager) Sdk.getCurrentContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    enum ResultStatus {
        unknown,
        error,
        no_permission
    }
}
