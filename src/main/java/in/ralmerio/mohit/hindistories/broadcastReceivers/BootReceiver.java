package in.ralmerio.mohit.hindistories.broadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.ralmerio.mohit.hindistories.d.AlarmScheduler;

/**
 * Alarms do not survive a reboot, so the daily alarm is scheduled again once the device has
 * booted. AlarmScheduler enables this receiver only while the alarm is on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast that reaches the receiver calls onReceive, and only boot completion
        // reschedules the alarm.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AlarmScheduler.scheduleAlarm(context);
        }
    }
}
