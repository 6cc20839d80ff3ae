/*
 * Turns a daily broadcast on and off. scheduleAlarm registers an inexact repeating alarm for 06:30
 * local time that fires AlarmBroadcastReceiver and enables BootReceiver. cancelAlarm removes that
 * alarm and disables BootReceiver. The alarm manager and pending intent live in static fields
 * shared by both calls.
 */
package in.ralmerio.mohit.hindistories.d;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import in.ralmerio.mohit.hindistories.broadcastReceivers.AlarmBroadcastReceiver;
import in.ralmerio.mohit.hindistories.broadcastReceivers.BootReceiver;

import java.util.Calendar;

public class AlarmScheduler {
    /**
     * Null until scheduleAlarm runs in this process, so cancelAlarm before then only disables the
     * boot receiver.
     */
    private static AlarmManager alarmManager;
    private static PendingIntent alarmIntent;

    public static void cancelAlarm(Context context) {
        if (alarmManager != null) {
            alarmManager.cancel(alarmIntent);
        }

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public static void scheduleAlarm(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each call, so
        // scheduling again replaces the earlier alarm instead of adding one.
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar calendar = Calendar.getInstance();

        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        Calendar now = Calendar.getInstance();

        // If 06:30 has already passed today the first trigger moves to tomorrow: at 07:15 it
        // becomes 06:30 the next day, at 05:00 it stays 06:30 today.
        if (calendar.getTimeInMillis() < now.getTimeInMillis()) {
            calendar.add(Calendar.DATE, 1);
        }

        final long interval = AlarmManager.INTERVAL_DAY;

        // RTC alarms do not wake a sleeping device, and inexact repeating lets the system shift
        // delivery to batch it with others.
        alarmManager.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), interval, alarmIntent);

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
}
