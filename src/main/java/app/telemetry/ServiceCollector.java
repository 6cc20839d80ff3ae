package app.telemetry;

import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Lists the services that the installed packages declare.
 */
class ServiceCollector {

    // Package name -> names of its components
    private final Map<String, List<String>> found = new TreeMap<String, List<String>>();

    /**
     * Collects on a thread of its own and then calls the callback once.
     */
    void start(final Context context, final Action callback) {
        // The scan of all installed packages can be slow, so it runs off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (PackageInfo info : context.getPackageManager().getInstalledPackages(flags())) {
                        ComponentInfo[] components = components(info);
                        // Packages whose array is null are left out. An empty array still adds an
                        // empty list.
                        if (components != null) {
                            List<String> names = new ArrayList<String>();
                            for (ComponentInfo component : components) {
                                names.add(component.name);
                            }
                            // TreeMap keeps the packages sorted by name in the JSON.
                            found.put(info.packageName, names);
                        }
                    }
                } finally {
                    // Runs even when the scan throws, so whatever waits on the callback is still
                    // told.
                    callback.execute();
                }
            }
        }).start();
    }

    /**
     * A subclass overrides flags() and components() together to scan another component type.
     */
    int flags() {
        return PackageManager.GET_SERVICES;
    }

    ComponentInfo[] components(PackageInfo info) {
        return info.services;
    }

    /**
     * Call only after the callback has run, because found is filled on the collector's thread
     * without a lock.
     */
    JSONObject toJson() {
        return new JSONObject(found);
    }
}
