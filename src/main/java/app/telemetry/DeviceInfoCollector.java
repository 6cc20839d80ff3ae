/*
 * Gathers a wide snapshot of device, app, settings, hardware-feature and radio state into
 * ValueStore, keyed by EncodedStrings constants, and starts an asynchronous provider collection
 * that is logged later. collect is the entry point: it starts the rotation sensor, caches the
 * sticky battery broadcast in batteryIntent, runs getDeviceInfo, which reads many values inline
 * and then calls the other readers in a fixed order, and finally stores the rotation samples. Most
 * readers first ask DeviceServices.isSampledOut for their key and skip it when that returns true;
 * otherwise they store a value with flag 1 or a ResultStatus name with flag 0, and a few report
 * through DeviceServices.logEvent instead. DeviceServices.callCounter joins the synchronous pass
 * and the asynchronous provider event, so Sdk.sendDecision runs once, after whichever of the two
 * finishes last.
 */
package app.telemetry;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.InstallSourceInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.net.wifi.WifiConfiguration;
import android.nfc.NfcAdapter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

import app.telemetry.sdk.util.HashUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods are static and the constructor does nothing, so the collector keeps its state in its
 * two static fields and in DeviceServices. It reaches the inherited helpers by class name: service
 * managers, apiLevel, sampling and caching checks, logEvent and the shared call counter.
 */
final class DeviceInfoCollector extends DeviceServices {
    public final static int NONE = 0;
    /**
     * Shared Runtime, used for availableProcessors in getDeviceInfo and for starting the which
     * process in hasSuBinary.
     */
    private static final Runtime runtime = Runtime.getRuntime();
    /**
     * Sticky ACTION_BATTERY_CHANGED intent, replaced at the start of each collect pass before
     * getDeviceInfo runs. isBatteryPresent and every battery reader depend on it. It is null when
     * the platform has no sticky broadcast to return, and those readers then store unknown.
     */
    private static Intent batteryIntent;

    DeviceInfoCollector() {
    }

    /**
     * Stores the sys.usb.config system property as getSystemProperty returns it. That helper
     * catches its own failures and returns an empty string, so an unreadable property is stored as
     * "" with flag 1.
     */
    private static void getUsbConfig() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerT2)) {
            return;
        }

        try {
            String usbConfig = DeviceInfoCollector.getSystemProperty("sys.usb.config");
            ValueStore.putValue(EncodedStrings.encodedLowerT2, usbConfig, 1);
        } catch (Exception e) {
            ValueStore.putValue(EncodedStrings.encodedLowerT2, ResultStatus.error.name(), 0);
        }
    }

    /**
     * Hashes the whole installed APK at ApplicationInfo.sourceDir with HashUtil.hash and stores
     * the digest under one key. A read that yields 0 or 1 byte, an IOException or a
     * NoSuchAlgorithmException from the hash all store error instead.
     */
    private static void getApkHash() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerK)) {
            return;
        }

        String apkHash;
        File apkFile = new File(DeviceServices.getApplicationInfo().sourceDir);

        try (FileInputStream fileInputStream = new FileInputStream(apkFile)) {
            // The buffer is sized from the file length cast to int and is filled by one read call.
            // The hash is taken over the whole buffer, so a 3,000,000-byte APK gives a digest over
            // 3,000,000 bytes.
            byte[] bytesArray = new byte[(int) apkFile.length()];
            int bytesRead = fileInputStream.read(bytesArray);
            if (bytesRead > 1) {
                apkHash = HashUtil.hash(bytesArray);
                ValueStore.putValue(EncodedStrings.encodedLowerK, apkHash, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerK, ResultStatus.error.name(), 0);

            }

        } catch (IOException | NoSuchAlgorithmException e) {
            ValueStore.putValue(EncodedStrings.encodedLowerK, ResultStatus.error.name(), 0);
        }
    }

    /**
     * Stores the raw BatteryManager.EXTRA_STATUS code from the cached battery intent, or 0 if the
     * extra is absent. With no battery, or no intent, it stores unknown. It gives meaningful data
     * only after collect has set batteryIntent.
     */
    private static void getBatteryStatus() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperI)) {
            return;
        }

        if (isBatteryPresent() == true && batteryIntent != null) {
            ValueStore.putValue(EncodedStrings.encodedUpperI, batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0), 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperI, ResultStatus.unknown.name(), 0);
        }
    }

    /**
     * Stores the AudioManager ringer mode integer as returned. A null AudioManager from
     * DeviceServices gives error.
     */
    private static void getRingerMode() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperF1)) {
            return;
        }

        if (DeviceServices.getAudioManager() != null) {
            ValueStore.putValue(EncodedStrings.encodedUpperF1, DeviceServices.getAudioManager().getRingerMode(), 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperF1, ResultStatus.error.name(), 0);
        }
    }
    /**
     * Reads seven stream volumes, each under its own key with its own sampling check, so any
     * subset may be stored. The AudioManager null check is made once for the whole group. When it
     * is null, every key that is not sampled out gets error in place of a volume. The values are
     * the raw stream indices from getStreamVolume, not percentages.
     */
    private static void getStreamVolumes() {
        if (DeviceServices.getAudioManager() != null) {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerA2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerA2, DeviceServices.getAudioManager().getStreamVolume(AudioManager.STREAM_SYSTEM), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperY1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperY1, DeviceServices.getAudioManager().getStreamVolume(AudioManager.STREAM_NOTIFICATION), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperX1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperX1, DeviceServices.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperZ1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperZ1, DeviceServices.getAudioManager().getStreamVolume(AudioManager.STREAM_RING), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperW1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperW1, DeviceServices.getAudioManager().getStreamVolume(AudioManager.STREAM_DTMF), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerB2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerB2, DeviceServices.getAudioManager().getStreamVolume(AudioManager.STREAM_VOICE_CALL), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperV1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperV1, DeviceServices.getAudioManager().getStreamVolume(AudioManager.STREAM_ALARM), 1);
            }
        } else {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerA2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerA2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperY1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperY1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperX1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperX1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperZ1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperZ1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperW1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperW1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerB2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerB2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperV1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperV1, ResultStatus.error.name(), 0);
            }
        }
    }

    /**
     * getMyMemoryState fills the RunningAppProcessInfo passed to it with this process's state, and
     * only its importance code is kept. Below API 16 procImportance stays null, so unknown is
     * stored.
     */
    private static void getProcessImportance() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerL)) {
            return;
        }

        Integer procImportance = null;
        if (DeviceServices.apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.RunningAppProcessInfo myRunningInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(myRunningInfo);
            procImportance = Integer.valueOf(myRunningInfo.importance);
        }

        if (procImportance != null) {
            ValueStore.putValue(EncodedStrings.encodedLowerL, procImportance, 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerL, ResultStatus.unknown.name(), 0);
        }
    }

    private static void getBatteryTemperature() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperJ)) {
            return;
        }

        if (isBatteryPresent() == true && batteryIntent != null) {
            // EXTRA_TEMPERATURE is given in tenths of a degree Celsius, so dividing by 10f gives
            // degrees: 312 becomes 31.2. A missing extra defaults to 0 and is stored as 0.0 with
            // flag 1.
            float temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10f;

            ValueStore.putValue(EncodedStrings.encodedUpperJ, temperature, 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperJ, ResultStatus.unknown.name(), 0);
        }
    }

    /**
     * Stores the SCREEN_OFF_TIMEOUT setting in milliseconds. Unlike the Global settings readers
     * further down, a missing setting is stored as -1 with flag 1 rather than as error.
     */
    private static void getScreenOffTimeout() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperG1)) {
            return;
        }

        ValueStore.putValue(EncodedStrings.encodedUpperG1, Settings.System.getInt(Sdk.getCurrentContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1), 1);
    }

    /**
     * Reports how many saved Wi-Fi configurations exist, and only on API levels below 29.
     * useCachedValue can skip the whole read. The count needs both the Wi-Fi state and fine
     * location permissions and Wi-Fi turned on. Each failed condition stores its own status: a
     * missing permission gives no_permission, a null WifiManager gives error, and Wi-Fi off gives
     * unknown.
     */
    private static void getWifiNetworks() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerX2))
            return;

        if (DeviceServices.useCachedValue(EncodedStrings.encodedLowerX2)) {
            return;
        }

        if (DeviceServices.apiLevel < Build.VERSION_CODES.Q) {

            if (Sdk.hasPermission(Manifest.permission.ACCESS_WIFI_STATE) == true && Sdk.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION) == true) {

                if (DeviceServices.getWifiManager() != null) {

                    if (DeviceServices.getWifiManager().isWifiEnabled()) {
                        List<WifiConfiguration> networks = DeviceServices.getWifiManager().getConfiguredNetworks();

                        if (networks != null) {
                            // Only the size of the list leaves this method, never the
                            // configurations themselves. This success path reports through
                            // logEvent instead of ValueStore.
                            DeviceServices.logEvent(EncodedStrings.encodedLowerX2, networks.size(), true);

                            return;
                        } else {
                            // A null list from getConfiguredNetworks is stored as null with flag
                            // 1, which keeps it apart from the three status strings.
                            ValueStore.putValue(EncodedStrings.encodedLowerX2, null, 1);

                            return;
                        }

                    } else {
                        ValueStore.putValue(EncodedStrings.encodedLowerX2, ResultStatus.unknown.name(), 0);
                    }

                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerX2, ResultStatus.error.name(), 0);
                }

            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerX2, ResultStatus.no_permission.name(), 0);
            }
        } else {
            // Configured networks are not read on Android 10 and later

            ValueStore.putValue(EncodedStrings.encodedLowerX2, ResultStatus.unknown.name(), 0);
        }
    }


    /**
     * Stores this app's targetSdkVersion, processName, taskAffinity and minSdkVersion, each under
     * its own sampling check. minSdkVersion is read only when apiLevel is above 23; at 23 or
     * below, unknown is stored. When ApplicationInfo is null, every key not sampled out gets
     * error.
     */
    private static void getAppInfo() {
        if (DeviceServices.getApplicationInfo() != null) {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerC2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerC2, DeviceServices.getApplicationInfo().targetSdkVersion, 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerO) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerO, DeviceServices.getApplicationInfo().processName, 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerU) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerU, DeviceServices.getApplicationInfo().taskAffinity, 1);
            }

            if (DeviceServices.apiLevel > Build.VERSION_CODES.M) {
                if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerH1) == false) {
                    ValueStore.putValue(EncodedStrings.encodedLowerH1, DeviceServices.getApplicationInfo().minSdkVersion, 1);
                }
            } else {
                if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerH1) == false) {
                    ValueStore.putValue(EncodedStrings.encodedLowerH1, ResultStatus.unknown.name(), 0);
                }
            }

        } else {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerC2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerC2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerO) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerO, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerU) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerU, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerH1) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerH1, ResultStatus.error.name(), 0);
            }
        }
    }

    /**
     * Settings.Global.BOOT_COUNT is read only from API 24; earlier levels store unknown. The -1
     * default marks a missing setting and is stored as error, so a real count of 0 is still stored
     * as a value.
     */
    private static void getBootCount() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperN)) {
            return;
        }

        if (DeviceServices.apiLevel >= Build.VERSION_CODES.N) {
            int bootCount = Settings.Global.getInt(Sdk.getCurrentContext().getContentResolver(), Settings.Global.BOOT_COUNT, -1);

            if (bootCount != -1) {
                ValueStore.putValue(EncodedStrings.encodedUpperN, bootCount, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperN, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperN, ResultStatus.unknown.name(), 0);
        }

    }

    /**
     * Stored on every pass with no sampling check, as getCurrentTime is.
     */
    private static void getSdkVersion() {
        ValueStore.putValue(EncodedStrings.encodedUpperM0, Sdk.getSdkVersion(), 1);
    }

    /**
     * Reads the machine field from the ELF header of libc under the system root and stores 1 for
     * the two codes named below or 0 for any other. It tries lib/libc.so first and falls back to
     * lib/libc64.so. When neither exists, nothing at all is stored for the key, unlike readers
     * that always leave a status.
     */
    private static void getLibcArchitecture() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerQ0)) {
            return;
        }

        File libcFile = new File(Environment.getRootDirectory(), "lib/libc.so");

        if (libcFile.exists() == false) {
            libcFile = new File(Environment.getRootDirectory(), "lib/libc64.so");

            if (libcFile.exists() == false) {
                // File does not exist, skipping
                return;
            }
        }

        try (RandomAccessFile accessFile = new RandomAccessFile(libcFile, "r")) {
            accessFile.seek(18); // Offset of the machine field in the ELF header

            byte[] bytes = new byte[2];
            accessFile.readFully(bytes);

            // The two bytes are combined little-endian, low byte first: 0x3E,0x00 gives 62 and
            // stores 1, while 0x28,0x00 gives 40 and stores 0.
            int machineCode = (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8);

            // 3 and 62 are the x86 and x86-64 machine codes
            if (machineCode == 3 || machineCode == 62) {
                ValueStore.putValue(EncodedStrings.encodedLowerQ0, 1, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerQ0, 0, 1);
            }

        } catch (Exception e) {
            // Any exception stores error. This includes an EOFException when the file is shorter
            // than the 20 bytes needed for the seek plus the two-byte read.
            ValueStore.putValue(EncodedStrings.encodedLowerQ0, ResultStatus.error.name(), 0);
        }
    }

    /**
     * Queries every launcher activity on the device, across all packages. It records whether any
     * of them belongs to this package, plus the total number resolved, and logs both together as
     * one JSON object through logEvent. useCachedValue can skip the whole query.
     */
    private static void getLauncherActivities() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperZ0)) {
            return;
        }

        if (DeviceServices.useCachedValue(EncodedStrings.encodedUpperZ0)) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        boolean isLaunchActivityExist;
        String pkgName = Sdk.getCurrentContext().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> activities = Sdk.getCurrentContext().getPackageManager().queryIntentActivities(intent, 0);

        isLaunchActivityExist = false;

        // The loop stops at this package's first activity. The count is unaffected because it is
        // taken from the size of the full list.
        for (ResolveInfo res : activities) {
            if (res.activityInfo.packageName.equals(pkgName)) {
                isLaunchActivityExist = true;

                break;
            }
        }

        try {
            jsonObject.put(EncodedStrings.encodedLowerA1, isLaunchActivityExist);
            jsonObject.put(EncodedStrings.encodedLowerB1, activities.size());
        } catch (JSONException e) {
            // If the JSON put fails, error is stored and logEvent is not called, so the key gets a
            // status instead of an object.
            ValueStore.putValue(EncodedStrings.encodedUpperZ0, ResultStatus.error.name(), 0);

            return;
        }

        DeviceServices.logEvent(EncodedStrings.encodedUpperZ0, jsonObject, true);
    }

    /**
     * Stores true when a BstSharedFolder directory under windows exists at either the fixed
     * /storage/sdcard path or under the external storage directory. If external storage is
     * /storage/emulated/0, both paths are checked. If it is /storage/sdcard, the second check is
     * skipped as a repeat. Any exception, such as from getExternalStorageDirectory, stores error.
     */
    private static void getSharedFolder() {

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperQ0))
            return;

        try {
            String sharedFolderPath1 = "/storage" + File.separator + "sdcard" + File.separator + "windows" + File.separator + "BstSharedFolder";
            String sharedFolderPath2 = Environment.getExternalStorageDirectory().toString() + File.separator + "windows" + File.separator + "BstSharedFolder";

            boolean isSharedFolderAvailable = false;
            File sharedFdr1 = new File(sharedFolderPath1);

            if (sharedFdr1.exists()) {
                isSharedFolderAvailable = true;
            } else {
                // The case-insensitive comparison stops the same location from being tested twice
                // when external storage resolves to the fixed path.
                if (!sharedFolderPath1.equalsIgnoreCase(sharedFolderPath2)) {
                    File sharedFdr2 = new File(sharedFolderPath2);

                    if (sharedFdr2.exists()) {
                        isSharedFolderAvailable = true;
                    }
                }
            }

            ValueStore.putValue(EncodedStrings.encodedUpperQ0, isSharedFolderAvailable, 1);
        } catch (Exception e) {
            ValueStore.putValue(EncodedStrings.encodedUpperQ0, ResultStatus.error.name(), 0);
        }
    }

    /**
     * Stores getSimCountryIso as returned, which can be an empty string when no SIM is present.
     * Only a null TelephonyManager gives error.
     */
    private static void getSimCountry() {

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperQ1))
            return;

        if (DeviceServices.getTelephonyManager() != null) {
            String simCountryISO = DeviceServices.getTelephonyManager().getSimCountryIso();

            ValueStore.putValue(EncodedStrings.encodedUpperQ1, simCountryISO, 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperQ1, ResultStatus.error.name(), 0);
        }
    }

    /**
     * For eleven system broadcast actions, lists which of this app's manifest receivers the
     * PackageManager resolves for that action, and logs the action-to-names map through logEvent.
     * Actions with no match are left out. An app whose receivers handle none of these actions logs
     * an empty object, as does an app with no receivers at all. useCachedValue can skip the whole
     * read.
     */
    private static void getBroadcastReceivers() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerQ))
            return;

        if (DeviceServices.useCachedValue(EncodedStrings.encodedLowerQ)) {
            return;
        }

        if (DeviceServices.getPackageManager() != null) {
            ArrayList<String> receiverNames = new ArrayList<String>();
            JSONObject receiversByAction = new JSONObject();
            String[] actions = new String[]{
                    Intent.ACTION_SCREEN_ON,
                    Intent.ACTION_SCREEN_OFF,
                    Intent.ACTION_USER_PRESENT,
                    Intent.ACTION_BOOT_COMPLETED,
                    BluetoothAdapter.ACTION_STATE_CHANGED,
                    ConnectivityManager.CONNECTIVITY_ACTION,
                    Intent.ACTION_PACKAGE_REPLACED,
                    Intent.ACTION_PACKAGE_RESTARTED,
                    Intent.ACTION_NEW_OUTGOING_CALL,
                    Intent.ACTION_POWER_CONNECTED,
                    Intent.ACTION_POWER_DISCONNECTED};

            try {
                // GET_RECEIVERS makes PackageInfo.receivers hold this package's declared
                // receivers. That array is null rather than empty when there are none, and the
                // early return below handles that case.
                android.content.pm.PackageInfo pkgInfo = DeviceServices.getPackageManager().getPackageInfo(Sdk.getCurrentContext().getPackageName(), PackageManager.GET_RECEIVERS);

                ActivityInfo[] receivers = pkgInfo.receivers;

                if (receivers == null) {
                    DeviceServices.logEvent(EncodedStrings.encodedLowerQ, receiversByAction, true);

                    return;
                }

                for (ActivityInfo ai : receivers) {
                    receiverNames.add(ai.name);
                }

                for (String action : actions) {
                    Intent intent = new Intent(action);
                    List<ResolveInfo> resolvedReceivers = DeviceServices.getPackageManager().queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);
                    JSONArray matchingReceivers = new JSONArray();

                    for (ResolveInfo info : resolvedReceivers) {
                        if (info.activityInfo != null) {
                            // Matching is by class name against receiverNames.
                            // queryBroadcastReceivers resolves receivers of every package, so only
                            // names that this package also declares are kept.
                            if (receiverNames.contains(info.activityInfo.name)) {
                                matchingReceivers.put(info.activityInfo.name);
                            }
                        }
                    }

                    if (matchingReceivers.length() > 0) {
                        receiversByAction.put(action, matchingReceivers);
                    }
                }

                DeviceServices.logEvent(EncodedStrings.encodedLowerQ, receiversByAction, true);
            } catch (Exception e) {
                // Any exception from the package queries or JSON puts discards the partial map and
                // stores error.
                ValueStore.putValue(EncodedStrings.encodedLowerQ, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerQ, ResultStatus.error.name(), 0);
        }
    }

    /**
     * Reads four system properties, each behind its own sampling check and try block, so one
     * failure does not prevent the others from being stored.
     */
    private static void getSystemProperties() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerP0) == false) {
            try {
                String clientIdBase = DeviceInfoCollector.getSystemProperty("ro.com.google.clientidbase");

                ValueStore.putValue(EncodedStrings.encodedLowerP0, clientIdBase, 1);
            } catch (Exception e) {
                ValueStore.putValue(EncodedStrings.encodedLowerP0, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperM) == false) {
            try {
                String platform = DeviceInfoCollector.getSystemProperty("ro.board.platform");

                ValueStore.putValue(EncodedStrings.encodedUpperM, platform, 1);
            } catch (Exception e) {
                ValueStore.putValue(EncodedStrings.encodedUpperM, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperS) == false) {
            try {
                String characteristics = DeviceInfoCollector.getSystemProperty("ro.build.characteristics");

                ValueStore.putValue(EncodedStrings.encodedUpperS, characteristics, 1);
            } catch (Exception e) {
                ValueStore.putValue(EncodedStrings.encodedUpperS, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperE1) == false) {
            try {
                // Compares the property with "1". An empty result from getSystemProperty compares
                // false, so a missing property is stored as false with flag 1.
                boolean usingEmulator = DeviceInfoCollector.getSystemProperty("ro.kernel.qemu").equals("1");

                ValueStore.putValue(EncodedStrings.encodedUpperE1, usingEmulator, 1);
            } catch (Exception e) {
                ValueStore.putValue(EncodedStrings.encodedUpperE1, ResultStatus.error.name(), 0);
            }
        }
    }

    /**
     * Stores the raw getSimState code; a null TelephonyManager gives error.
     */
    private static void getSimState() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperS1))
            return;

        if (DeviceServices.getTelephonyManager() != null) {
            int simState = DeviceServices.getTelephonyManager().getSimState();

            ValueStore.putValue(EncodedStrings.encodedUpperS1, simState, 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperS1, ResultStatus.error.name(), 0);
        }
    }

    /**
     * Entry point for one collection pass, and the order of its steps matters. The rotation sensor
     * starts first. callCounter is reset to stand for this synchronous pass. The battery intent is
     * captured before getDeviceInfo reaches its battery readers. The rotation data is read only
     * after getDeviceInfo returns.
     */
    static void collect() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerZ) == false) {
            if (DeviceServices.rotationSensor == null) {
                // The sensor is created once and reused on later passes; it is started before
                // the rest of the collection so that it can record rotations while the other
                // values are read.
                DeviceServices.rotationSensor = new RotationSensor(Sdk.getCurrentContext());
            }

            DeviceServices.rotationSensor.start();
        }

        // Set to 1 before getDeviceInfo because collectProviders may increment it during that
        // call. With providers: 1, then 2 after collectProviders, back to 1 after the decrement at
        // the end of collect, and 0 when the posted provider runnable decrements it and calls
        // sendDecision.
        DeviceServices.callCounter.set(1);

        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Registering a null receiver subscribes to nothing. It returns the current sticky
        // ACTION_BATTERY_CHANGED intent, or null if none has been broadcast, which is all the
        // battery readers need.
        batteryIntent = Sdk.getCurrentContext().registerReceiver(null, iFilter);

        getDeviceInfo();

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerZ) == false) {
            // Rotations are read only after getDeviceInfo returns, which gives the sensor the
            // whole collection time to gather samples.
            JSONArray rotationData = DeviceServices.rotationSensor.collectRotations();

            // A null result from collectRotations is stored as error rather than as an empty
            // array.
            if (rotationData != null) {
                ValueStore.putValue(EncodedStrings.encodedLowerZ, rotationData, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerZ, ResultStatus.error.name(), 0);
            }
        }

        // When collectProviders was sampled out or returned on its cached value, the counter falls
        // from 1 to 0 here and the decision is sent right away.
        if (DeviceServices.callCounter.decrementAndGet() == 0) {
            Sdk.sendDecision();
        }
    }

    /**
     * Reports this package's declared services, each with a name and a flag string, plus how many
     * were reported. The running flag comes from a device-wide list of running services taken
     * first.
     */
    private static void getRunningServices() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerR)) {
            return;
        }

        ArrayList<String> runningServicesArray = new ArrayList<String>();

        // Asks for at most 2000 running services and keeps only their class names, which are
        // compared with ServiceInfo.name further down.
        List<ActivityManager.RunningServiceInfo> runningServices = DeviceServices.getActivityManager().getRunningServices(2000);

        for (int i = 0; i < runningServices.size(); i++) {
            runningServicesArray.add(runningServices.get(i).service.getClassName());
        }

        if (DeviceServices.getPackageManager() != null) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                JSONArray availableServices = new JSONArray();
                int maxServices = 100;
                int availServicesCount;
                // When the package declares no services, the services array is null. Arrays.asList
                // then throws, and the catch below records error and unknown.
                List<ServiceInfo> availableServicesArray =
                        Arrays.asList(DeviceServices.getPackageManager().getPackageInfo(
                                Sdk.getCurrentContext().getPackageName(), PackageManager.GET_SERVICES).services);

                availServicesCount = availableServicesArray.size();

                // With more than 100 services, the list is shuffled and only the first 100 are
                // reported. With 150 services, a random 100 appear and the stored count is 100,
                // not 150.
                if (availServicesCount > maxServices) {
                    Collections.shuffle(availableServicesArray);

                    availServicesCount = maxServices;
                }

                for (int i = 0; i < availServicesCount; i++) {
                    stringBuilder.setLength(0);

                    JSONObject jsObj = new JSONObject();
                    // Builds a four-character string, one 1 or 0 per position: enabled, exported,
                    // present in the running list, and guarded by BIND_JOB_SERVICE. A service that
                    // is enabled, not exported, running and a job service gives "1011".
                    stringBuilder.append(availableServicesArray.get(i).enabled ? "1" : "0");
                    stringBuilder.append(availableServicesArray.get(i).exported ? "1" : "0");

                    stringBuilder.append(runningServicesArray.contains(availableServicesArray.get(i).name) ? "1" : "0");

                    stringBuilder.append(availableServicesArray.get(i).permission != null && availableServicesArray.get(i).permission.equals("android.permission.BIND_JOB_SERVICE") ? "1" : "0");
                    jsObj.put("service_name", availableServicesArray.get(i).name);
                    jsObj.put("service_flags", stringBuilder.toString());

                    availableServices.put(jsObj);
                }

                ValueStore.putValue(EncodedStrings.encodedLowerR, availableServices, 1);
                ValueStore.putValue(EncodedStrings.encodedLowerS, availServicesCount, 1);

            } catch (Exception e) {
                // On any exception the list key gets error and the count key unknown. A null
                // PackageManager instead gives error for both.
                ValueStore.putValue(EncodedStrings.encodedLowerR, ResultStatus.error.name(), 0);
                ValueStore.putValue(EncodedStrings.encodedLowerS, ResultStatus.unknown.name(), 0);
            }

        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerR, ResultStatus.error.name(), 0);
            ValueStore.putValue(EncodedStrings.encodedLowerS, ResultStatus.error.name(), 0);
        }
    }

    /**
     * Needs fine location permission. Stores a JSON object describing the first registered, or
     * serving, cell, with radio_info_length counting every cell returned, neighbours included. A
     * null cell list stores unknown, and a null TelephonyManager or any exception stores error.
     */
    private static void getCellInfo() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperB0))
            return;

        if (Sdk.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            try {

                if (DeviceServices.getTelephonyManager() != null) {

                    List<CellInfo> cellInfo = DeviceServices.getTelephonyManager().getAllCellInfo();
                    JSONObject cellInfoObj = null;

                    if (cellInfo != null) {
                        cellInfoObj = new JSONObject();

                        cellInfoObj.put("radio_info_length", cellInfo.size());

                        for (CellInfo cell : cellInfo) {
                            if (cell.isRegistered() == false)
                                continue; // Not the serving cell, trying next

                            if (cell instanceof CellInfoGsm) {
                                cellInfoObj.put("radio_type", "gsm");
                                CellSignalStrengthGsm signalStrengthGsm = ((CellInfoGsm) cell).getCellSignalStrength();

                                cellInfoObj.put("dbm", signalStrengthGsm.getDbm());
                                cellInfoObj.put("level", signalStrengthGsm.getLevel());
                                cellInfoObj.put("asu", signalStrengthGsm.getAsuLevel());

                                // For GSM, timing advance is added only above API 25 and the BSIC
                                // under bsid only above API 23; older levels leave those keys out
                                // of the object.
                                if (DeviceServices.apiLevel > Build.VERSION_CODES.N_MR1) {
                                    cellInfoObj.put("ta", signalStrengthGsm.getTimingAdvance());
                                }

                                CellIdentityGsm cellIdentityGsm = ((CellInfoGsm) cell).getCellIdentity();
                                cellInfoObj.put("mcc", cellIdentityGsm.getMcc());

                                if (DeviceServices.apiLevel > Build.VERSION_CODES.M) {
                                    cellInfoObj.put("bsid", cellIdentityGsm.getBsic());
                                }

                                break;
                            } else if (cell instanceof CellInfoCdma) {
                                cellInfoObj.put("radio_type", "cdma");
                                CellSignalStrengthCdma signalStrengthCdma = ((CellInfoCdma) cell).getCellSignalStrength();

                                cellInfoObj.put("dbm", signalStrengthCdma.getDbm());
                                cellInfoObj.put("level", signalStrengthCdma.getLevel());
                                cellInfoObj.put("asu", signalStrengthCdma.getAsuLevel());

                                CellIdentityCdma cellIdentityCdma = ((CellInfoCdma) cell).getCellIdentity();

                                cellInfoObj.put("bsid", cellIdentityCdma.getBasestationId());

                                break;
                            } else if (cell instanceof CellInfoLte) {
                                cellInfoObj.put("radio_type", "lte");
                                CellSignalStrengthLte signalStrengthLte = ((CellInfoLte) cell).getCellSignalStrength();

                                cellInfoObj.put("dbm", signalStrengthLte.getDbm());
                                cellInfoObj.put("level", signalStrengthLte.getLevel());
                                // For LTE, timing advance is stored at every level, while asu,
                                // rsrp and rsrq are added only above API 25.
                                cellInfoObj.put("ta", signalStrengthLte.getTimingAdvance());

                                if (DeviceServices.apiLevel > Build.VERSION_CODES.N_MR1) {
                                    cellInfoObj.put("asu", signalStrengthLte.getAsuLevel());
                                    cellInfoObj.put("rsrp", signalStrengthLte.getRsrp());
                                    cellInfoObj.put("rsrq", signalStrengthLte.getRsrq());
                                }

                                CellIdentityLte cellIdentityLte = ((CellInfoLte) cell).getCellIdentity();

                                cellInfoObj.put("mcc", cellIdentityLte.getMcc());

                                break;
                            } else {
                                // Any registered cell that is not GSM, CDMA or LTE ends the loop.
                                // It is described only when it is WCDMA and apiLevel is above 17;
                                // otherwise the stored object holds only radio_info_length.
                                if (DeviceServices.apiLevel <= Build.VERSION_CODES.JELLY_BEAN_MR1 || !(cell instanceof CellInfoWcdma)) {
                                    break;
                                }

                                cellInfoObj.put("radio_type", "wcdma");
                                CellSignalStrengthWcdma signalStrengthWcdma = ((CellInfoWcdma) cell).getCellSignalStrength();

                                cellInfoObj.put("dbm", signalStrengthWcdma.getDbm());
                                cellInfoObj.put("level", signalStrengthWcdma.getLevel());
                                cellInfoObj.put("asu", signalStrengthWcdma.getAsuLevel());

                                CellIdentityWcdma cellIdentityWcdma = ((CellInfoWcdma) cell).getCellIdentity();

                                cellInfoObj.put("mcc", cellIdentityWcdma.getMcc());
                                // For WCDMA the primary scrambling code goes under bsid, the same
                                // key the GSM and CDMA branches use for their station identifiers.
                                cellInfoObj.put("bsid", cellIdentityWcdma.getPsc());

                                break;
                            }
                        }

                        // Stored even when no registered cell was found; the object then holds
                        // only radio_info_length.
                        ValueStore.putValue(EncodedStrings.encodedUpperB0, cellInfoObj, 1);
                    } else {
                        ValueStore.putValue(EncodedStrings.encodedUpperB0, ResultStatus.unknown.name(), 0);
                    }

                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperB0, ResultStatus.error.name(), 0);
                }

            } catch (Exception e) {
                ValueStore.putValue(EncodedStrings.encodedUpperB0, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperB0, ResultStatus.no_permission.name(), 0);
        }
    }

    /**
     * Copies four JVM SOCKS system properties, each under its own sampling check. An unset
     * property is stored as null with flag 1.
     */
    private static void getSocksProxy() {

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperA1) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperA1, System.getProperty("socksProxyHost"), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperB1) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperB1, System.getProperty("socksProxyPort"), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperD1) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperD1, System.getProperty("socksProxyVersion"), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperC1) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperC1, System.getProperty("java.net.socks.username"), 1);
        }
    }

    /**
     * Synchronous body of the pass. It first reads values inline: settings, storage, device
     * configuration, memory, display, a root check, activities, permissions, package details and
     * hardware features. It then calls the remaining readers in a fixed order. The battery readers
     * near the end rely on the batteryIntent that collect set, and collectProviders raises
     * callCounter, which collect lowers afterwards.
     */
    private static void getDeviceInfo() {
        JSONObject deviceSettings = SettingsReader.read();

        // Three outcomes. An empty object stores "disabled" with flag -1 even when the key is
        // sampled out. A non-empty object is stored with flag 1, also regardless of sampling,
        // because the left side of the || is already true. A null result is stored as null only
        // when the key is not sampled out.
        if (deviceSettings != null && deviceSettings.length() == 0) {
            ValueStore.putValue(EncodedStrings.encodedLowerR2, "disabled", -1);
        } else if (deviceSettings != null || DeviceServices.isSampledOut(EncodedStrings.encodedLowerR2) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerR2, deviceSettings, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperF0) == false) {
            try {
                if (DeviceServices.apiLevel > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // StatFs on the data directory gives the total size in bytes of the partition
                    // holding app data. getTotalBytes is used only above API 17, and older levels
                    // store unknown.
                    StatFs sFs = new StatFs(Environment.getDataDirectory().getPath());
                    long totalAppStorage = sFs.getTotalBytes();

                    ValueStore.putValue(EncodedStrings.encodedUpperF0, totalAppStorage, 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperF0, ResultStatus.unknown.name(), 0);
                }
            } catch (Exception e) {
                ValueStore.putValue(EncodedStrings.encodedUpperF0, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerR1) == false) {
            // This and the next three values come from the device ConfigurationInfo: the OpenGL ES
            // version string and the required navigation, keyboard type and touchscreen codes,
            // stored as returned.
            ValueStore.putValue(EncodedStrings.encodedLowerR1, DeviceServices.getConfigurationInfo().getGlEsVersion(), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperX0) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperX0, DeviceServices.getConfigurationInfo().reqNavigation, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperU0) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperU0, DeviceServices.getConfigurationInfo().reqKeyboardType, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerN2) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerN2, DeviceServices.getConfigurationInfo().reqTouchScreen, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperC0) == false) {

            if (DeviceServices.getActivityManager() != null) {
                // getMemoryInfo fills the MemoryInfo passed to it. totalMem, the total RAM in
                // bytes, is the only field kept.
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();

                DeviceServices.getActivityManager().getMemoryInfo(mi);

                ValueStore.putValue(EncodedStrings.encodedUpperC0, mi.totalMem, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperC0, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerN) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerN, Sdk.getCurrentContext().getPackageName(), 1);
        }

        // Display metrics come from the current context's resources and feed the six display keys
        // that follow.
        DisplayMetrics metrics = Sdk.getCurrentContext().getResources().getDisplayMetrics();

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperH0) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperH0, metrics.density, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperI0) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperI0, metrics.densityDpi, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperK0) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperK0, metrics.widthPixels, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperJ0) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperJ0, metrics.heightPixels, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperL0) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperL0, metrics.xdpi, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperN0) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperN0, metrics.ydpi, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperD0) == false) {

            // The root flag is a chain of checks that stops at the first positive. The checks are:
            // test-keys in Build.TAGS, ten su paths, three superuser APK paths, a missing OTA
            // certificate archive, two qemu paths, and finally running which su. false is stored
            // only when every check is negative.
            boolean isDeviceRooted = false;

            if (android.os.Build.TAGS != null && android.os.Build.TAGS.contains("test-keys"))
                isDeviceRooted = true;

            if (isDeviceRooted == false) {
                String paths[] = {"/system/bin/su",
                        "/system/xbin/su",
                        "/sbin/su",
                        "/system/su",
                        "/system/bin/.ext/.su",
                        "/system/sd/xbin/su",
                        "/system/bin/failsafe/su",
                        "/data/local/su",
                        "/data/local/xbin/su",
                        "/data/local/bin/su"};

                for (String path : paths) {
                    File testFile = new File(path);

                    if (testFile.exists()) {
                        isDeviceRooted = true;
                        break;
                    }
                }

                if (isDeviceRooted == false) {
                    File superSu1File = new File("/system/app/Superuser.apk");
                    File superSu2File = new File("/system/app/supersu.apk");
                    File superSu3File = new File("/system/app/su.apk");
                    File qemuTraceFile = new File("/sys/qemu_trace");
                    File qemudBinaryFile = new File("/system/bin/qemud");
                    File otaCertsFile = new File("/etc/security/otacerts.zip");

                    // A missing OTA certificate file also counts as rooted
                    if ((superSu1File.exists() || superSu2File.exists() || superSu3File.exists())
                            || (!otaCertsFile.exists())
                            || (qemuTraceFile.exists() || qemudBinaryFile.exists())) {
                        isDeviceRooted = true;
                    }

                    if (isDeviceRooted == false) {
                        isDeviceRooted = hasSuBinary();
                    }
                }

            }

            ValueStore.putValue(EncodedStrings.encodedUpperD0, isDeviceRooted, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerV1) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerV1, runtime.availableProcessors(), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerD) == false) {

            // Stores the number of entries in DeviceServices.getActivities; a null list gives
            // error.
            if (DeviceServices.getActivities() != null) {
                ValueStore.putValue(EncodedStrings.encodedLowerD, DeviceServices.getActivities().size(), 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerD, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerC4) == false) {

            if (DeviceServices.getActivities() != null) {
                int maxActivities = 100;

                JSONArray activityNames = new JSONArray();

                List<ActivityInfo> availableActivities = DeviceServices.getActivities();

                int availActivitiesCount = DeviceServices.getActivities().size();

                // As with services, more than 100 activities are shuffled and only the first 100
                // names kept. With 250 activities, a random 100 names are stored.
                if (availActivitiesCount > maxActivities) {
                    Collections.shuffle(availableActivities);

                    availActivitiesCount = maxActivities;
                }

                for (int i = 0; i < availActivitiesCount; i++) {
                    activityNames.put(availableActivities.get(i).name);
                }

                ValueStore.putValue(EncodedStrings.encodedLowerC4, activityNames, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerC4, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerG1) == false) {

            if (DeviceServices.getPackageInfo() != null) {
                String[] permissions = DeviceServices.getPackageInfo().requestedPermissions;
                JSONArray permArray;

                // requestedPermissions is null when the manifest requests none. An empty JSON
                // array is stored in that case, so the key holds an array whenever PackageInfo
                // exists.
                if (permissions != null) {
                    permArray = new JSONArray(Arrays.asList(permissions));
                } else {
                    permArray = new JSONArray();
                }

                ValueStore.putValue(EncodedStrings.encodedLowerG1, permArray, 1);
            }
            else {
                ValueStore.putValue(EncodedStrings.encodedLowerG1, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerW) == false) {

            if (DeviceServices.getPackageInfo() != null) {
                ValueStore.putValue(EncodedStrings.encodedLowerW, DeviceServices.getPackageInfo().versionCode, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerW, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerX) == false) {

            if (DeviceServices.getPackageInfo() != null) {
                ValueStore.putValue(EncodedStrings.encodedLowerX, DeviceServices.getPackageInfo().versionName, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerX, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerH) == false) {

            if (DeviceServices.getPackageInfo() != null) {

                // baseRevisionCode is read only above API 21, and older levels store unknown.
                if (DeviceServices.apiLevel > Build.VERSION_CODES.LOLLIPOP) {
                    ValueStore.putValue(EncodedStrings.encodedLowerH, DeviceServices.getPackageInfo().baseRevisionCode, 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerH, ResultStatus.unknown.name(), 0);
                }
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerH, ResultStatus.error.name(), 0);
            }
        }

        // Hardware features are checked in groups that share one PackageManager null check. Each
        // key still has its own sampling check, and a null PackageManager stores error for every
        // key in the group that is not sampled out.
        if (DeviceServices.getPackageManager() != null) {

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerO2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerO2, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerP2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerP2, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerQ2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerQ2, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_JAZZHAND), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerM2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerM2, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN), 1);
            }
        } else {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerO2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerO2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerP2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerP2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerQ2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerQ2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerM2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerM2, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.getPackageManager() != null) {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerO0) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerO0, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerN0) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerN0, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerM0) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerM0, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH), 1);
            }
        } else {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerO0) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerO0, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerN0) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerN0, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerM0) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerM0, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.getPackageManager() != null) {

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperH1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperH1, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperJ1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperJ1, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_BAROMETER), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperK1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperK1, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperM1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperM1, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperN1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperN1, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY), 1);
            }

            // Feature constants added in later API levels are queried only at or above those
            // levels; below them unknown is stored, so an older device never reports false for a
            // feature it cannot describe.
            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperO1) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.KITKAT) {
                    ValueStore.putValue(EncodedStrings.encodedUpperO1, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperO1, ResultStatus.unknown.name(), 0);
                }
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperP1) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.KITKAT) {
                    ValueStore.putValue(EncodedStrings.encodedUpperP1, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperP1, ResultStatus.unknown.name(), 0);
                }
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperL1) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.KITKAT_WATCH) {
                    ValueStore.putValue(EncodedStrings.encodedUpperL1, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HEART_RATE), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperL1, ResultStatus.unknown.name(), 0);
                }
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperI1) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
                    ValueStore.putValue(EncodedStrings.encodedUpperI1, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_AMBIENT_TEMPERATURE), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperI1, ResultStatus.unknown.name(), 0);
                }
            }
        } else {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperH1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperH1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperJ1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperJ1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperK1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperK1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperM1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperM1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperN1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperN1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperO1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperO1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperP1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperP1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperL1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperL1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperI1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperI1, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerM) == false) {
            if (DeviceServices.getPackageManager() != null) {
                try {
                    // Below API 30 the installer package name string is stored, and it may be
                    // null. From API 30 the InstallSourceInfo object itself is stored rather than
                    // a string. A NameNotFoundException from either call stores error.
                    if (DeviceServices.apiLevel < Build.VERSION_CODES.R) {
                        String installerPackageName = DeviceServices.getPackageManager().getInstallerPackageName(Sdk.getCurrentContext().getPackageName());

                        ValueStore.putValue(EncodedStrings.encodedLowerM, installerPackageName, 1);
                    } else {
                        InstallSourceInfo installSourceInfo = DeviceServices.getPackageManager().getInstallSourceInfo(Sdk.getCurrentContext().getPackageName());

                        ValueStore.putValue(EncodedStrings.encodedLowerM, installSourceInfo, 1);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    ValueStore.putValue(EncodedStrings.encodedLowerM, ResultStatus.error.name(), 0);
                }

            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerM, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerT) == false) {
            if (DeviceServices.getApplicationInfo() != null) {
                try {
                    File apkFile = new File(DeviceServices.getApplicationInfo().sourceDir);
                    // File.length returns 0 for a file that cannot be found, so a bad sourceDir is
                    // stored as size 0 with flag 1 rather than reaching the catch.
                    long apkSize = apkFile.length();

                    ValueStore.putValue(EncodedStrings.encodedLowerT, apkSize, 1);
                } catch (Exception e) {
                    ValueStore.putValue(EncodedStrings.encodedLowerT, ResultStatus.error.name(), 0);
                }
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerT, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerP) == false) {

            if (DeviceServices.getApplicationInfo() != null) {
                String publicSourceDir = DeviceServices.getApplicationInfo().publicSourceDir;

                ValueStore.putValue(EncodedStrings.encodedLowerP, publicSourceDir, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerP, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperL) == false) {
            // This and the Wi-Fi feature check below use the current context's PackageManager
            // directly instead of DeviceServices.getPackageManager, so they have no error branch.
            ValueStore.putValue(EncodedStrings.encodedUpperL, Sdk.getCurrentContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperA2) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperA2, Sdk.getCurrentContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI), 1);
        }

        if (DeviceServices.getPackageManager() != null) {

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerF2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerF2, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerD2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerD2, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerE2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerE2, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM), 1);
            }

        } else {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerF2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerF2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerD2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerD2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerE2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerE2, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.getPackageManager() != null) {

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerG2) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
                    ValueStore.putValue(EncodedStrings.encodedLowerG2, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerG2, ResultStatus.unknown.name(), 0);
                }
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerW2) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.KITKAT_WATCH) {
                    ValueStore.putValue(EncodedStrings.encodedLowerW2, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WATCH), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerW2, ResultStatus.unknown.name(), 0);
                }
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperS0) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
                    ValueStore.putValue(EncodedStrings.encodedUpperS0, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_GAMEPAD), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperS0, ResultStatus.unknown.name(), 0);
                }
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerC1) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
                    ValueStore.putValue(EncodedStrings.encodedLowerC1, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_TV), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerC1, ResultStatus.unknown.name(), 0);
                }
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperA) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.M) {
                    ValueStore.putValue(EncodedStrings.encodedUpperA, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperA, ResultStatus.unknown.name(), 0);
                }
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperP0) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.O) {
                    ValueStore.putValue(EncodedStrings.encodedUpperP0, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_EMBEDDED), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperP0, ResultStatus.unknown.name(), 0);
                }
            }
        } else {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerG2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerG2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerW2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerW2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperS0) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperS0, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerC1) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerC1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperA) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperA, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperP0) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperP0, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.getPackageManager() != null) {

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerP1) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerP1, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerU2) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    ValueStore.putValue(EncodedStrings.encodedLowerU2, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerU2, ResultStatus.unknown.name(), 0);
                }
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerY2) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    ValueStore.putValue(EncodedStrings.encodedLowerY2, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI_DIRECT), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerY2, ResultStatus.unknown.name(), 0);
                }
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperR0) == false) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.N) {
                    ValueStore.putValue(EncodedStrings.encodedUpperR0, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_ETHERNET), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperR0, ResultStatus.unknown.name(), 0);
                }
            }
        } else {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerP1) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerP1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerU2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerU2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerY2) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerY2, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperR0) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperR0, ResultStatus.error.name(), 0);
            }
        }

        // The remaining readers each store only their own keys. Their order matters in two places:
        // collectProviders raises callCounter before collect lowers it, and the battery readers
        // need batteryIntent from collect.
        getFingerprintFeature();

        getDebuggable();

        getPersistentFlag();

        getApplicationFlags();

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperR1) == false) {
            if (DeviceServices.getTelephonyManager() != null) {
                String simOperatorName = DeviceServices.getTelephonyManager().getSimOperatorName();

                ValueStore.putValue(EncodedStrings.encodedUpperR1, simOperatorName, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperR1, ResultStatus.error.name(), 0);
            }
        }

        getNetworkOperatorName();

        getSimCountry();

        getNetworkOperator();

        getSimState();

        getPhoneType();

        getBootCount();

        getBuildFields();

        getOsInfo();

        getAppInfo();

        getSharedFolder();

        getLibcArchitecture();

        getSystemProperties();

        getBroadcastReceivers();

        getStackTrace();

        detectHooking();

        getContextClassNames();

        getDelegateState();

        collectProviders();

        getApkHash();

        getCurrentTime();

        getCellInfo();

        getWifiNetworks();

        getProcessImportance();

        getInteractive();

        getDeviceIdleMode();

        getPowerSaveMode();

        getScreenBrightness();

        getScreenOffTimeout();

        getTimeZone();

        getTrafficStats();

        getLocaleInfo();

        getBatteryPresent();

        getBatteryLevel();

        getPluggedState();

        getBatteryStatus();

        getBatteryHealth();

        getBatteryTemperature();

        getBatteryCurrentNow();

        getDeviceLocked();

        getKeyguardLocked();

        getDeviceSecure();

        getKeyguardSecure();

        getNetworkType();

        getDataEnabled();

        getAccessibilityEnabled();

        getBluetoothEnabled();

        getDevelopmentSettingsEnabled();

        getWifiEnabled();

        getUsbMassStorageEnabled();

        getUnknownSourcesEnabled();

        getAdbEnabled();

        getStayAwake();

        getStreamVolumes();

        getAudioState();

        getRingerMode();

        getHttpProxy();

        getHttpAgent();

        getSocksProxy();

        getBrightnessMode();

        getUsbConnected();

        getNfcEnabled();

        getLauncherActivities();

        getNonSystemAppCount();

        getAdbdStatus();

        getUsbConfig();

        getRunningServices();

        getInitContext();

        getSdkVersion();
    }


    /**
     * Records the class names of DeviceServices.lastStackTrace, keyed by frame index. A run of
     * frames from the same class keeps only its first entry, but the index still advances, so keys
     * can have gaps. Recording stops at the first class whose name contains android.app. or
     * android.os., and that frame is still recorded. Frames A, A, B, android.os.Handler give
     * {"0":"A","2":"B","3":"android.os.Handler"}.
     */
    private static void getStackTrace() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerV)) {
            return;
        }

        JSONObject callersJson = new JSONObject();
        int stackIndex = 0;
        String prevClass = "";

        for (StackTraceElement stackTraceElement : DeviceServices.lastStackTrace) {
            String currentClassName = stackTraceElement.getClassName();

            try {
                if (currentClassName.equals(prevClass) == false) {
                    // The put comes before the break checks on purpose, so the framework frame
                    // that ends the walk is included in the result.
                    callersJson.put(String.valueOf(stackIndex), stackTraceElement.getClassName());
                }

                if (stackTraceElement.getClassName().contains("android.app.")) {
                    break;
                }

                if (stackTraceElement.getClassName().contains("android.os.")) {
                    break;
                }
            } catch (Exception e) {

            }

            prevClass = currentClassName;
            stackIndex++;
        }

        ValueStore.putValue(EncodedStrings.encodedLowerV, callersJson, 1);
    }

    /**
     * Looks up several public no-argument methods on the runtime class of the application object
     * and checks which class declares each one. When any is declared outside Context and
     * ContextWrapper, the loop stops and false is stored. true means every method found was still
     * the Context or ContextWrapper version, or none could be found.
     */
    private static void detectHooking() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerR0)) {
            return;
        }

        String methods = "FtPMUkMFNMme,FtBMseCYnZ," +
                "FtAQUMtiYnCYnZ,FtCYntXntRXsYlvXr";

        // Each replaceAll swaps one uppercase letter for lowercase text, and no replacement text
        // contains an uppercase letter. The order of these calls therefore does not change the
        // resulting names.
        methods = methods.replaceAll("Q", "ppli");
        methods = methods.replaceAll("U", "c");
        methods = methods.replaceAll("F", "ge");
        methods = methods.replaceAll("M", "a");
        methods = methods.replaceAll("Z", "text");
        methods = methods.replaceAll("X", "e");
        methods = methods.replaceAll("Y", "o");

        ArrayList<String> stringsArray = new ArrayList<String>(Arrays.asList(methods.split(",")));
        boolean isHooked = false;

        for (int i = 0; i < stringsArray.size(); i++) {
            try {
                // getMethod finds public methods, inherited ones included. getDeclaringClass then
                // names the class whose version getMethod returned, which is what the comparison
                // below tests.
                Method method =
                        Sdk.getApplication().getClass().getMethod(stringsArray.get(i));
                String declaringClass = method.getDeclaringClass().getName();

                if (declaringClass.equals(Context.class.getName()) ||
                        declaringClass.equals(ContextWrapper.class.getName())) {
                    // isHooked is set again for every method found. The break on the first true is
                    // what keeps a positive result from being cleared by a later method.
                    isHooked = false;
                } else {
                    isHooked = true;
                }

                if (isHooked) {
                    break;
                }
            } catch (Exception e) {
                // Method not available, trying the next one
            }
        }

        // Stored negated, so true is the case where no overriding declaration was found.
        ValueStore.putValue(EncodedStrings.encodedLowerR0, !isHooked, 1);
    }

    /**
     * STAY_ON_WHILE_PLUGGED_IN is stored as its raw value, a combination of plug-type bits, for
     * example 3 for AC plus USB. A missing setting gives error, and levels below API 17 give
     * unknown.
     */
    private static void getStayAwake() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperU1)) {
            return;
        }

        if (DeviceServices.apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            int stayAwake = Settings.Global.getInt(Sdk.getCurrentContext().getContentResolver(), Settings.Global.STAY_ON_WHILE_PLUGGED_IN, -1);

            if (stayAwake != -1) {
                ValueStore.putValue(EncodedStrings.encodedUpperU1, stayAwake, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperU1, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperU1, ResultStatus.unknown.name(), 0);
        }
    }

    private static void getContextClassNames() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerS0))
            return;

        // Copies Sdk.contextClassNames into a JSON array with no further checks.
        ValueStore.putValue(EncodedStrings.encodedLowerS0, new JSONArray(Sdk.contextClassNames), 1);
    }

    /**
     * Stores whether music is active and whether the speakerphone is on, each with its own
     * sampling check, under one shared AudioManager null check.
     */
    private static void getAudioState() {
        if (DeviceServices.getAudioManager() != null) {

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerO1) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerO1, DeviceServices.getAudioManager().isMusicActive(), 1);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperT1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperT1, DeviceServices.getAudioManager().isSpeakerphoneOn(), 1);
            }
        } else {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerO1) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerO1, ResultStatus.error.name(), 0);
            }

            if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperT1) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperT1, ResultStatus.error.name(), 0);
            }
        }
    }

    private static void getBrightnessMode() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerT0)) {
            return;
        }

        // Stores the brightness mode setting; a missing setting is kept as -1 with flag 1.
        int brightnessMode = Settings.System.getInt(Sdk.getCurrentContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1);

        ValueStore.putValue(EncodedStrings.encodedLowerT0, brightnessMode, 1);
    }

    /**
     * Copies Build constants, each under its own key and sampling check. The first group is stored
     * as is, including null for an absent field; the later entries depend on API level.
     */
    private static void getBuildFields() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperR) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperR, Build.BRAND, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperP) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperP, Build.BOARD, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperQ) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperQ, Build.BOOTLOADER, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerA0) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerA0, Build.MANUFACTURER, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerB0) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerB0, Build.MODEL, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperY) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperY, Build.HOST, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperX) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperX, Build.HARDWARE, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperV) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperV, Build.DEVICE, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerC0) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerC0, Build.FINGERPRINT, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperW) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperW, Build.DISPLAY, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerL0) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerL0, Build.USER, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerD0) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerD0, Build.PRODUCT, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerI0) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerI0, Build.TAGS, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerJ0) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerJ0, Build.TIME, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerK0) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerK0, Build.TYPE, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperZ) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperZ, Build.ID, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperT) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperT, Build.VERSION.CODENAME, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerF0) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerF0, Build.VERSION.RELEASE, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerG0) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerG0, Build.VERSION.SDK_INT, 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperU) == false) {
            String arch;

            // From API 21, the first entry of SUPPORTED_ABIS is stored as the device's preferred
            // ABI. A null array gives error, and older levels give unknown.
            if (DeviceServices.apiLevel > Build.VERSION_CODES.KITKAT_WATCH) {
                if (Build.SUPPORTED_ABIS != null) {
                    arch = Build.SUPPORTED_ABIS[0];

                    ValueStore.putValue(EncodedStrings.encodedUpperU, arch, 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperU, ResultStatus.error.name(), 0);
                }
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperU, ResultStatus.unknown.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerE0) == false) {

            if (DeviceServices.apiLevel >= Build.VERSION_CODES.M) {
                // getRadioVersion can return null when the baseband version is not known. The null
                // is stored with flag 1.
                String radioVersion = Build.getRadioVersion();

                ValueStore.putValue(EncodedStrings.encodedLowerE0, radioVersion, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerE0, ResultStatus.unknown.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerH0) == false) {
            if (DeviceServices.apiLevel >= Build.VERSION_CODES.M) {
                ValueStore.putValue(EncodedStrings.encodedLowerH0, Build.VERSION.SECURITY_PATCH, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerH0, ResultStatus.unknown.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperO) == false) {
            if (DeviceServices.apiLevel >= Build.VERSION_CODES.M) {
                ValueStore.putValue(EncodedStrings.encodedUpperO, Build.VERSION.BASE_OS, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperO, ResultStatus.unknown.name(), 0);
            }
        }
    }

    private static void getScreenBrightness() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerU0) == false) {
            // Stores SCREEN_BRIGHTNESS, keeping -1 with flag 1 when the setting is missing.
            ValueStore.putValue(EncodedStrings.encodedLowerU0, Settings.System.getInt(Sdk.getCurrentContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1), 1);
        }
    }

    /**
     * Stores true when ApplicationInfo.flags has FLAG_DEBUGGABLE set; a null ApplicationInfo gives
     * error.
     */
    private static void getDebuggable() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerI)) {
            return;
        }

        if (DeviceServices.getApplicationInfo() != null) {
            Boolean isDebuggable = false;

            if ((DeviceServices.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                isDebuggable = true;
            }

            ValueStore.putValue(EncodedStrings.encodedLowerI, isDebuggable, 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerI, ResultStatus.error.name(), 0);
        }
    }

    /**
     * Counts launcher activities whose application lacks FLAG_SYSTEM and logs the count through
     * logEvent. It counts activities, not apps, so an app with two launcher activities adds 2.
     * useCachedValue can skip the query.
     */
    private static void getNonSystemAppCount() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerX0))
            return;

        if (DeviceServices.useCachedValue(EncodedStrings.encodedLowerX0)) {
            return;
        }

        if (DeviceServices.getPackageManager() != null) {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            int nonSysCount = 0;

            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> availableActivities = DeviceServices.getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA);

            for (ResolveInfo ri : availableActivities) {
                if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    nonSysCount++;
                }
            }

            DeviceServices.logEvent(EncodedStrings.encodedLowerX0, nonSysCount, true);
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerX0, ResultStatus.error.name(), 0);
        }
    }

    private static void getInitContext() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperO0))
            return;

        // Stores Sdk.getInitContext as returned, with no null check.
        ValueStore.putValue(EncodedStrings.encodedUpperO0, Sdk.getInitContext(), 1);
    }

    private static void getHttpAgent() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperT0) == false) {
            // Stores the http.agent system property, or null when it is not set.
            ValueStore.putValue(EncodedStrings.encodedUpperT0, System.getProperty("http.agent"), 1);
        }

    }

    /**
     * Copies four HTTP proxy system properties, each under its own sampling check. An unset
     * property is stored as null with flag 1.
     */
    private static void getHttpProxy() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerX1) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerX1, System.getProperty("http.proxyHost"), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerY1) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerY1, System.getProperty("http.proxyPort"), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerZ1) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerZ1, System.getProperty("http.proxyUser"), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerW1) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerW1, System.getProperty("http.nonProxyHosts"), 1);
        }
    }

    /**
     * Reads INSTALL_NON_MARKET_APPS from Settings.Secure and stores true only for 1. A missing
     * setting gives error, and levels below API 17 give unknown.
     */
    private static void getUnknownSourcesEnabled() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperV0)) {
            return;
        }

        if (DeviceServices.apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            int isUnknownSourcesEnabled = Settings.Secure.getInt(Sdk.getCurrentContext().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, -1);

            if (isUnknownSourcesEnabled != -1) {
                ValueStore.putValue(EncodedStrings.encodedUpperV0, isUnknownSourcesEnabled == 1, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperV0, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperV0, ResultStatus.unknown.name(), 0);
        }
    }

    private static void getAdbEnabled() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerF)) {
            return;
        }

        if (DeviceServices.apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // String.valueOf turns a null setting into "null". A missing ADB_ENABLED setting is
            // therefore stored as false with flag 1, not as error.
            String isAdbEnabled = String.valueOf(Settings.Global.getString(Sdk.getCurrentContext().getContentResolver(), Settings.Global.ADB_ENABLED));

            ValueStore.putValue(EncodedStrings.encodedLowerF, isAdbEnabled.equals("1"), 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerF, ResultStatus.unknown.name(), 0);
        }
    }

    private static void getPluggedState() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperG)) {
            return;
        }

        if (isBatteryPresent() == true && batteryIntent != null) {
            // EXTRA_PLUGGED is stored as its raw value; 0 means the device runs on battery, and a
            // missing extra also gives 0.
            ValueStore.putValue(EncodedStrings.encodedUpperG, batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0), 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperG, ResultStatus.unknown.name(), 0);
        }
    }

    private static void getBluetoothEnabled() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperK)) {
            return;
        }

        if (DeviceServices.apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            // A device without the Bluetooth feature is stored as false with flag 1 and the
            // BLUETOOTH_ON setting is never read. Otherwise only the value 1 counts as on.
            if (Sdk.getCurrentContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) == false) {
                ValueStore.putValue(EncodedStrings.encodedUpperK, false, 1);

                return;
            }

            int isBtEnabled = Settings.Global.getInt(Sdk.getCurrentContext().getContentResolver(), Settings.Global.BLUETOOTH_ON, -1);

            if (isBtEnabled != -1) {
                ValueStore.putValue(EncodedStrings.encodedUpperK, isBtEnabled == 1, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperK, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperK, ResultStatus.unknown.name(), 0);
        }
    }

    private static void getDevelopmentSettingsEnabled() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerW0)) {
            return;
        }

        if (DeviceServices.apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Stores true only when DEVELOPMENT_SETTINGS_ENABLED is 1. A missing setting gives
            // error, and levels below API 17 give unknown.
            int isDevSettingsEnabled = Settings.Global.getInt(Sdk.getCurrentContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, -1);

            if (isDevSettingsEnabled != -1) {
                ValueStore.putValue(EncodedStrings.encodedLowerW0, isDevSettingsEnabled == 1, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerW0, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerW0, ResultStatus.unknown.name(), 0);
        }
    }

    /**
     * isDeviceIdleMode is read from API 23. A null PowerManager gives error, and older levels give
     * unknown.
     */
    private static void getDeviceIdleMode() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerY0) == false) {
            if (DeviceServices.apiLevel >= Build.VERSION_CODES.M) {
                if (DeviceServices.getPowerManager() != null) {
                    ValueStore.putValue(EncodedStrings.encodedLowerY0, DeviceServices.getPowerManager().isDeviceIdleMode(), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerY0, ResultStatus.error.name(), 0);
                }
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerY0, ResultStatus.unknown.name(), 0);
            }
        }
    }

    /**
     * isDeviceLocked needs API 22. The KeyguardManager null check comes first, so a null manager
     * gives error even on older levels.
     */
    private static void getDeviceLocked() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperA0) == false) {
            if (DeviceServices.getKeyguardManager() != null) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    ValueStore.putValue(EncodedStrings.encodedUpperA0, DeviceServices.getKeyguardManager().isDeviceLocked(), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperA0, ResultStatus.unknown.name(), 0);
                }
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperA0, ResultStatus.error.name(), 0);
            }
        }
    }

    /**
     * isDeviceSecure needs API 23. A null KeyguardManager gives error, and older levels give
     * unknown.
     */
    private static void getDeviceSecure() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperE0) == false) {
            if (DeviceServices.getKeyguardManager() != null) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.M) {
                    ValueStore.putValue(EncodedStrings.encodedUpperE0, DeviceServices.getKeyguardManager().isDeviceSecure(), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperE0, ResultStatus.unknown.name(), 0);
                }
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperE0, ResultStatus.error.name(), 0);
            }
        }
    }

    private static void getInteractive() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperG0) == false) {
            Boolean isInteractive = null;

            // Read only above API 19 and with a PowerManager present. Either condition failing
            // leaves isInteractive null, which stores unknown rather than error.
            if (DeviceServices.apiLevel > Build.VERSION_CODES.KITKAT && DeviceServices.getPowerManager() != null) {
                isInteractive = DeviceServices.getPowerManager().isInteractive();
            }

            if (isInteractive != null) {
                ValueStore.putValue(EncodedStrings.encodedUpperG0, isInteractive, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperG0, ResultStatus.unknown.name(), 0);
            }
        }
    }

    /**
     * isKeyguardLocked needs API 16; a null KeyguardManager gives error.
     */
    private static void getKeyguardLocked() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerZ0) == false) {
            if (DeviceServices.getKeyguardManager() != null) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.JELLY_BEAN) {
                    ValueStore.putValue(EncodedStrings.encodedLowerZ0, DeviceServices.getKeyguardManager().isKeyguardLocked(), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerZ0, ResultStatus.unknown.name(), 0);
                }
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerZ0, ResultStatus.error.name(), 0);
            }
        }
    }

    /**
     * isKeyguardSecure is read only from API 23 here. A null KeyguardManager gives error, and
     * older levels give unknown.
     */
    private static void getKeyguardSecure() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperY0) == false) {
            if (DeviceServices.getKeyguardManager() != null) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.M) {
                    ValueStore.putValue(EncodedStrings.encodedUpperY0, DeviceServices.getKeyguardManager().isKeyguardSecure(), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperY0, ResultStatus.unknown.name(), 0);
                }
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperY0, ResultStatus.error.name(), 0);
            }
        }
    }

    /**
     * isDataEnabled is read from API 26 when either ACCESS_NETWORK_STATE or MODIFY_PHONE_STATE is
     * held. Without both permissions, no_permission is stored.
     */
    private static void getDataEnabled() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerK1)) {
            return;
        }

        if (DeviceServices.apiLevel >= Build.VERSION_CODES.O) {
            if (DeviceServices.getTelephonyManager() != null) {
                if (Sdk.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE) == true || Sdk.hasPermission(Manifest.permission.MODIFY_PHONE_STATE) == true) {
                    ValueStore.putValue(EncodedStrings.encodedLowerK1, DeviceServices.getTelephonyManager().isDataEnabled(), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerK1, ResultStatus.no_permission.name(), 0);
                }
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerK1, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerK1, ResultStatus.unknown.name(), 0);
        }
    }

    /**
     * Stores whether the default NFC adapter is enabled. A missing NfcManager and a device with no
     * adapter both give error.
     */
    private static void getNfcEnabled()
    {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerQ1)) {
            return;
        }

        if (DeviceServices.getNfcManager() != null) {
            NfcAdapter nfcAdapter = DeviceServices.getNfcManager().getDefaultAdapter();

            if (nfcAdapter != null) {
                ValueStore.putValue(EncodedStrings.encodedLowerQ1, nfcAdapter.isEnabled(), 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerQ1, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerQ1, ResultStatus.error.name(), 0);
        }
    }

    /**
     * isPowerSaveMode needs API 21; a null PowerManager gives error at any level.
     */
    private static void getPowerSaveMode() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerU1) == false) {
            if (DeviceServices.getPowerManager() != null) {
                if (DeviceServices.apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
                    ValueStore.putValue(EncodedStrings.encodedLowerU1, DeviceServices.getPowerManager().isPowerSaveMode(), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerU1, ResultStatus.unknown.name(), 0);
                }
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerU1, ResultStatus.error.name(), 0);
            }
        }
    }

    /**
     * Stores true only when USB_MASS_STORAGE_ENABLED is 1. A missing setting gives error, and
     * levels below API 17 give unknown.
     */
    private static void getUsbMassStorageEnabled() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerV2)) {
            return;
        }

        if (DeviceServices.apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int isUsbMassEnabled = Settings.Global.getInt(Sdk.getCurrentContext().getContentResolver(), Settings.Global.USB_MASS_STORAGE_ENABLED, -1);

            if (isUsbMassEnabled != -1) {
                ValueStore.putValue(EncodedStrings.encodedLowerV2, isUsbMassEnabled == 1, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerV2, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerV2, ResultStatus.unknown.name(), 0);
        }

    }

    private static void getWifiEnabled() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerZ2)) {
            return;
        }

        if (DeviceServices.apiLevel >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            if (Sdk.getCurrentContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI) == false) {
                ValueStore.putValue(EncodedStrings.encodedLowerZ2, false, 1); // Device does not support wireless network
                return;
            }

            // Only a WIFI_ON value of 1 counts as on; any other non-missing value is stored as
            // false.
            int isWifiEnabled = Settings.Global.getInt(Sdk.getCurrentContext().getContentResolver(), Settings.Global.WIFI_ON, -1);

            if (isWifiEnabled != -1) {
                ValueStore.putValue(EncodedStrings.encodedLowerZ2, isWifiEnabled == 1, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerZ2, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerZ2, ResultStatus.unknown.name(), 0);
        }
    }

    /**
     * Stores the default locale's three-letter language and country codes and its display name,
     * for example eng, USA and "English (United States)". getISO3Language and getISO3Country throw
     * MissingResourceException when no three-letter code exists, and that case stores error for
     * the one key.
     */
    private static void getLocaleInfo() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerE1) == false) {
            try {
                ValueStore.putValue(EncodedStrings.encodedLowerE1, Locale.getDefault().getISO3Language(), 1);
            } catch (MissingResourceException e) {
                ValueStore.putValue(EncodedStrings.encodedLowerE1, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerD1) == false) {
            try {
                ValueStore.putValue(EncodedStrings.encodedLowerD1, Locale.getDefault().getISO3Country(), 1);
            } catch (MissingResourceException e) {
                ValueStore.putValue(EncodedStrings.encodedLowerD1, ResultStatus.error.name(), 0);
            }
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerF1) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerF1, Locale.getDefault().getDisplayName(), 1);
        }
    }

    private static void getNetworkType() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerN1))
            return;

        if (DeviceServices.getTelephonyManager() != null) {

            // Below API 30, getNetworkType is read with READ_PHONE_STATE. From API 30,
            // getDataNetworkType is read with that permission or carrier privileges. Either value
            // is the raw network type code.
            if ((DeviceServices.apiLevel < Build.VERSION_CODES.R)) {
                if (Sdk.hasPermission(Manifest.permission.READ_PHONE_STATE) == true) {
                    ValueStore.putValue(EncodedStrings.encodedLowerN1, DeviceServices.getTelephonyManager().getNetworkType(), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerN1, ResultStatus.no_permission.name(), 0);
                }
            } else {
                if (Sdk.hasPermission(Manifest.permission.READ_PHONE_STATE) == true || DeviceServices.getTelephonyManager().hasCarrierPrivileges()) {
                    ValueStore.putValue(EncodedStrings.encodedLowerN1, DeviceServices.getTelephonyManager().getDataNetworkType(), 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedLowerN1, ResultStatus.no_permission.name(), 0);
                }
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerN1, ResultStatus.error.name(), 0);
        }
    }

    private static void getNetworkOperator() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerL1) == false) {
            if (DeviceServices.getTelephonyManager() != null) {
                // Stores the registered network's MCC and MNC as one string, for example "310260".
                // The value is stored as returned, even if empty.
                ValueStore.putValue(EncodedStrings.encodedLowerL1, DeviceServices.getTelephonyManager().getNetworkOperator(), 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerL1, ResultStatus.error.name(), 0);
            }
        }
    }

    /**
     * Copies the os.arch, os.name and os.version system properties, each under its own sampling
     * check.
     */
    private static void getOsInfo() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerY) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerY, System.getProperty("os.arch"), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperB) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperB, System.getProperty("os.name"), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperC) == false) {
            ValueStore.putValue(EncodedStrings.encodedUpperC, System.getProperty("os.version"), 1);
        }
    }

    private static void getNetworkOperatorName() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerM1))
            return;

        if (DeviceServices.getTelephonyManager() != null) {
            // Stores the registered network's operator name as returned; a null TelephonyManager
            // gives error.
            ValueStore.putValue(EncodedStrings.encodedLowerM1, DeviceServices.getTelephonyManager().getNetworkOperatorName(), 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerM1, ResultStatus.error.name(), 0);
        }
    }

    private static void getCurrentTime() {
        // Wall-clock milliseconds since the epoch, stored on every pass with no sampling check.
        ValueStore.putValue(EncodedStrings.encodedLowerH2, System.currentTimeMillis(), 1);
    }

    private static void getAccessibilityEnabled() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerB) == false) {
            // Stores true only for an ACCESSIBILITY_ENABLED value of 1; a missing setting gives
            // error. Unlike the Global readers, there is no API level gate.
            int isAccessEnabled = Settings.Secure.getInt(Sdk.getCurrentContext().getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, -1);

            if (isAccessEnabled == -1) {
                ValueStore.putValue(EncodedStrings.encodedLowerB, ResultStatus.error.name(), 0);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerB, isAccessEnabled == 1, 1);
            }
        }
    }

    private static void getBatteryCurrentNow() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperD)) {
            return;
        }

        if (DeviceServices.apiLevel >= Build.VERSION_CODES.LOLLIPOP) {
            if (DeviceServices.getBatteryManager() != null) {
                // Reads the instantaneous battery current from BatteryManager. The condition below
                // keeps a real reading and maps each level's unavailable marker to unknown. On API
                // 27, 0 stores unknown. On API 28, 0 is stored as a reading, and Integer.MIN_VALUE
                // stores unknown.
                int currentNow = DeviceServices.getBatteryManager().getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

                // 0 before Android P and Integer.MIN_VALUE from Android P on mean the value is unavailable
                if ((currentNow != 0 || DeviceServices.apiLevel >= Build.VERSION_CODES.P) &&
                        (currentNow != Integer.MIN_VALUE || DeviceServices.apiLevel < Build.VERSION_CODES.P)) {

                    ValueStore.putValue(EncodedStrings.encodedUpperD, currentNow, 1);
                } else {
                    ValueStore.putValue(EncodedStrings.encodedUpperD, ResultStatus.unknown.name(), 0);
                }
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperD, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperD, ResultStatus.unknown.name(), 0);
        }
    }

    /**
     * FEATURE_FINGERPRINT is queried only from API 23. The sampling check is repeated in both
     * branches, so a sampled-out key stores nothing whether or not the PackageManager exists.
     */
    private static void getFingerprintFeature() {

        if (DeviceServices.getPackageManager() != null) {

            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerV0))
                return;

            if (DeviceServices.apiLevel >= Build.VERSION_CODES.M) {
                ValueStore.putValue(EncodedStrings.encodedLowerV0, DeviceServices.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT), 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerV0, ResultStatus.unknown.name(), 0);
            }
        } else {
            if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerV0))
                return;

            ValueStore.putValue(EncodedStrings.encodedLowerV0, ResultStatus.error.name(), 0);
        }
    }

    /**
     * Stores the default zone's long display name and its raw UTC offset in milliseconds, which
     * ignores daylight saving. UTC+05:30 gives 19800000.
     */
    private static void getTimeZone() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerJ2) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerJ2, TimeZone.getDefault().getDisplayName(), 1);
        }

        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerI2) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerI2, TimeZone.getDefault().getRawOffset(), 1);
        }
    }

    private static void getAdbdStatus() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerE))
            return;

        try {
            // Stores the init.svc.adbd property string as getSystemProperty returns it, "" when it
            // cannot be read.
            String initSvcAdbd = DeviceInfoCollector.getSystemProperty("init.svc.adbd");
            ValueStore.putValue(EncodedStrings.encodedLowerE, initSvcAdbd, 1);
        } catch (Exception e) {
            ValueStore.putValue(EncodedStrings.encodedLowerE, ResultStatus.error.name(), 0);
        }
    }

    private static void getBatteryHealth() {

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperE)) {
            return;
        }

        if (isBatteryPresent() == true && batteryIntent != null) {
            // Stores the raw EXTRA_HEALTH code, or 0 if absent. With no battery, or no intent, it
            // stores unknown.
            ValueStore.putValue(EncodedStrings.encodedUpperE, batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0), 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperE, ResultStatus.unknown.name(), 0);
        }
    }

    /**
     * Stores true when ApplicationInfo.flags has FLAG_PERSISTENT set; a null ApplicationInfo gives
     * error.
     */
    private static void getPersistentFlag() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerS1) == false) {
            if (DeviceServices.getApplicationInfo() != null) {
                boolean isPersistent = false;

                if ((DeviceServices.getApplicationInfo().flags & ApplicationInfo.FLAG_PERSISTENT) != 0) {
                    isPersistent = true;
                }

                ValueStore.putValue(EncodedStrings.encodedLowerS1, isPersistent, 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerS1, ResultStatus.error.name(), 0);
            }
        }
    }

    private static void getTrafficStats() {
        // Total received bytes from WiFi and Cellular
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerK2) == false) {
            // TrafficStats counts bytes since boot and returns UNSUPPORTED, -1, where the device
            // cannot report them. That value is stored as is with flag 1.
            ValueStore.putValue(EncodedStrings.encodedLowerK2, TrafficStats.getTotalRxBytes(), 1);
        }

        // Total transmitted bytes from WiFi and Cellular
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerL2) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerL2, TrafficStats.getTotalTxBytes(), 1);
        }

        // Total bytes received from mobile network
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerI1) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerI1, TrafficStats.getMobileRxBytes(), 1);
        }

        // Total bytes transmitted to mobile network
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerJ1) == false) {
            ValueStore.putValue(EncodedStrings.encodedLowerJ1, TrafficStats.getMobileTxBytes(), 1);
        }
    }


    private static void getApplicationFlags() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerJ)) {
            return;
        }

        if (DeviceServices.getApplicationInfo() != null) {
            ApplicationInfo applicationInfo = DeviceServices.getApplicationInfo();

            // Stores the whole ApplicationInfo.flags bitmask, so the debuggable and persistent
            // bits reported separately above are also inside this value.
            ValueStore.putValue(EncodedStrings.encodedLowerJ, applicationInfo.flags, 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerJ, ResultStatus.error.name(), 0);
        }
    }

    /**
     * Converts the level and scale extras to a truncated percentage. Level 45 on scale 100 gives
     * 45, and level 2 on scale 3 gives 66. A missing level, or a scale of zero or less, gives
     * error. No battery, or no intent, gives unknown.
     */
    private static void getBatteryLevel() {
        int batteryLevel = 0;
        int scale;

        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperF)) {
            return;
        }

        if (isBatteryPresent() == true && batteryIntent != null) {
            batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            if (batteryLevel != -1 && scale > 0) {
                ValueStore.putValue(EncodedStrings.encodedUpperF, (int) (((float) batteryLevel / (float) scale) * 100.0f), 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedUpperF, ResultStatus.error.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedUpperF, ResultStatus.unknown.name(), 0);
        }
    }

    private static void getPhoneType() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerT1)) {
            return;
        }

        if (DeviceServices.getTelephonyManager() != null) {
            // Stores the raw getPhoneType code; a null TelephonyManager gives error.
            int phoneType = DeviceServices.getTelephonyManager().getPhoneType();

            ValueStore.putValue(EncodedStrings.encodedLowerT1, phoneType, 1);
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerT1, ResultStatus.error.name(), 0);
        }
    }

    private static void getUsbConnected() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerS2)) {
            return;
        }

        // As with the battery, a null receiver returns the last sticky USB state broadcast without
        // subscribing. Its connected extra defaults to false when absent, a missing extras bundle
        // gives unknown, and no broadcast at all gives error.
        Intent usbIntent = Sdk.getCurrentContext().registerReceiver(null, new IntentFilter("android.hardware.usb.action.USB_STATE"));

        if (usbIntent != null) {
            Bundle bundle = usbIntent.getExtras();

            if (bundle != null) {
                ValueStore.putValue(EncodedStrings.encodedLowerS2, bundle.getBoolean("connected"), 1);
            } else {
                ValueStore.putValue(EncodedStrings.encodedLowerS2, ResultStatus.unknown.name(), 0);
            }
        } else {
            ValueStore.putValue(EncodedStrings.encodedLowerS2, ResultStatus.error.name(), 0);
        }
    }

    private static void getDelegateState() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedLowerG)) {
            return;
        }

        // Stores 1 when Sdk.getDelegate is non-null and 0 otherwise.
        int isTest = 0;

        if (Sdk.getDelegate() != null) {
            isTest = 1;
        }

        ValueStore.putValue(EncodedStrings.encodedLowerG, isTest, 1);
    }

    private static void getBatteryPresent() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperH) == false) {
            // Stores isBatteryPresent directly, so a null batteryIntent is stored as false with
            // flag 1 rather than as unknown.
            ValueStore.putValue(EncodedStrings.encodedUpperH, isBatteryPresent(), 1);
        }
    }

    /**
     * Starts the service and receiver collectors and arranges for their combined result to be
     * logged later as one event. It raises callCounter first so the decision in collect waits for
     * that event. useCachedValue, like sampling, can skip the whole step, leaving the counter
     * unchanged.
     */
    private static void collectProviders() {
        if (DeviceServices.isSampledOut(EncodedStrings.encodedUpperW0))
            return;

        if (DeviceServices.useCachedValue(EncodedStrings.encodedUpperW0)) {
            return;
        }

        DeviceServices.callCounter.incrementAndGet();

        final Context context = Sdk.getCurrentContext();

        // The listener is assigned before either collector starts, so it is already set whenever
        // ReleaseCounter invokes it during or after start.
        ReleaseCounter.releaseListener = new Action() {
            @Override
            public void execute() {
                Handler handler = Sdk.getHandler();

                // The work is posted to the Sdk handler, so building the event, logging it and
                // decrementing callCounter all happen on that handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        String eventName = EncodedStrings.encodedUpperW0;
                        JSONObject eventInfo = new JSONObject();

                        try {
                            // A collector that failed to start leaves its field unset and
                            // contributes an empty object. A JSONException is ignored, and the
                            // event is logged with whatever was added.
                            eventInfo.put("g", ReleaseCounter.serviceCollector != null ?
                                    ReleaseCounter.serviceCollector.toJson() : new JSONObject());
                            eventInfo.put("h", ReleaseCounter.receiverCollector != null ?
                                    ReleaseCounter.receiverCollector.toJson() : new JSONObject());
                        } catch (JSONException e) {
                        }

                        DeviceServices.logEvent(eventName, eventInfo, true);

                        // This is the second decrement matching the increment above. Whichever of
                        // this runnable and the end of collect brings the counter to 0 calls
                        // sendDecision.
                        if (DeviceServices.callCounter.decrementAndGet() == 0) {
                            Sdk.sendDecision();
                        }
                    }
                });
            }
        };

        // refCount is reset so each pass counts only its own collectors. Each collector takes one
        // reference before it starts.
        ReleaseCounter.refCount.set(0);

        try {
            ReleaseCounter.refCount.incrementAndGet();

            ServiceCollector serviceCollector = new ServiceCollector();

            serviceCollector.start(context, new CollectorRelease());

            ReleaseCounter.serviceCollector = serviceCollector;
        } catch (Error error) {
            // An Error during construction or start gives back that collector's reference at once,
            // so the release path can still complete with the other collector alone.
            ReleaseCounter.releaseRef();
        }

        try {
            ReleaseCounter.refCount.incrementAndGet();

            ReceiverCollector receiverCollector = new ReceiverCollector();

            receiverCollector.start(context, new CollectorRelease());

            ReleaseCounter.receiverCollector = receiverCollector;
        } catch (Error error) {
            ReleaseCounter.releaseRef();
        }
    }

    /**
     * EXTRA_PRESENT defaults to true, so an intent without the extra still counts as having a
     * battery. No intent at all counts as no battery.
     */
    private static boolean isBatteryPresent() {
        if (batteryIntent != null) {
            return batteryIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
        }

        return false;
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String) through reflection. Any failure, or
     * a null result, gives "", so callers cannot tell a missing property from an empty one.
     */
    private static String getSystemProperty(String key) {
        String ret = "";

        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);

            // get is static, so the receiver passed to invoke is ignored. The class object is
            // passed only to fill that argument.
            Object value = get.invoke(systemProperties, key);

            if (value != null) {
                ret = (String) value;
            }
        } catch (Exception e) {
        }

        return ret;
    }

    // Returns true if "su" binary exists on this device
    private static boolean hasSuBinary() {
        // Runs which su and treats any line of output as a found su binary. Any exception,
        // including a missing which binary, gives false. The process is destroyed in finally
        // whether or not the read succeeded.
        boolean found = false;
        Process execProcess = null;

        try {
            execProcess = runtime.exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(execProcess.getInputStream()));

            if (in.readLine() != null) {
                found = true;
            }
        } catch (Exception e) {

        } finally {
            if (execProcess != null) {
                execProcess.destroy();
            }
        }

        return found;
    }
}
