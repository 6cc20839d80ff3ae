package app.telemetry;

import android.content.ContentResolver;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a few global device settings.
 */
final class SettingsReader {

    private static final String[] names = {
        Settings.Global.AIRPLANE_MODE_ON,
        Settings.Global.AUTO_TIME,
        Settings.Global.AUTO_TIME_ZONE,
        Settings.Global.DATA_ROAMING
    };

    /**
     * @return the settings that have a value, by name; null when they could not be put together
     */
    static JSONObject read() {
        ContentResolver resolver = Sdk.getCurrentContext().getContentResolver();
        JSONObject      settings = new JSONObject();
        try {
            for (String name : names) {
                // putOpt skips null values, so a setting with no value is left out rather than
                // stored as null.
                settings.putOpt(name, Settings.Global.getString(resolver, name));
            }
        } catch (JSONException e) {
            return null;
        }
        return settings;
    }
}
