package app.telemetry;

import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Lists the broadcast receivers that the installed packages declare.
 */
final class ReceiverCollector extends ServiceCollector {

    /**
     * Reuses the package scan of ServiceCollector. Only the flag and the array read from each
     * package differ.
     */
    @Override
    int flags() {
        return PackageManager.GET_RECEIVERS;
    }

    @Override
    ComponentInfo[] components(PackageInfo info) {
        return info.receivers;
    }
}
