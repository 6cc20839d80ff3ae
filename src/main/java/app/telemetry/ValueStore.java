package app.telemetry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values collected in a pass, each with its status (1 collected, 0 failed, -1 disabled), and
 * the objects kept across passes.
 */
final class ValueStore {

    /**
     * LinkedHashMap keeps the order in which keys were first put. A repeated key keeps its place
     * but takes the new value and status.
     */
    private static final Map<String, Object[]> values  = new LinkedHashMap<String, Object[]>();
    private static final Map<String, Object>   objects = new HashMap<String, Object>();

    static synchronized void putValue(String key, Object value, int status) {
        values.put(key, new Object[] {value, status});
    }

    static synchronized void putObject(String key, Object value) {
        objects.put(key, value);
    }

    static synchronized Object getObject(String key) {
        return objects.get(key);
    }

    /**
     * @return the collected values as {key: {"v": value, "s": status}}; the store is empty after
     */
    static synchronized JSONObject flush() throws JSONException {
        JSONObject data = new JSONObject();
        for (Map.Entry<String, Object[]> entry : values.entrySet()) {
            // A null value is written as JSON null. A value that wrap() cannot convert comes back
            // null, and put() then leaves "v" out.
            data.put(entry.getKey(), new JSONObject().put("v", JSONObject.wrap(entry.getValue()[0]))
                                                     .put("s", entry.getValue()[1]));
        }
        // Only the values are cleared. The objects survive every flush.
        values.clear();
        return data;
    }
}
