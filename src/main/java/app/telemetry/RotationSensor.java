package app.telemetry;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Records the rotation vector samples that arrive between start() and collectRotations().
 */
final class RotationSensor implements SensorEventListener {

    private final SensorManager sensorManager;
    private final List<float[]> samples = new ArrayList<float[]>();

    RotationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    void start() {
        // On a device without a rotation vector sensor the default sensor is null and registration
        // fails. No samples then arrive, and collectRotations() returns null.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR),
                                       SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Stops listening.
     *
     * @return one array of values per sample, or null when no sample arrived
     */
    JSONArray collectRotations() {
        // Unregister first so the list stops growing. An event already being delivered may still
        // land after the lock is released and is kept for the next call.
        sensorManager.unregisterListener(this);

        // The same lock guards the writes in onSensorChanged.
        synchronized (samples) {
            if (samples.isEmpty()) {
                return null;
            }
            JSONArray rotations = new JSONArray();
            for (float[] values : samples) {
                JSONArray sample = new JSONArray();
                for (float value : values) {
                    sample.put(Float.valueOf(value));
                }
                rotations.put(sample);
            }
            // Cleared so each start/collect pair returns only its own samples.
            samples.clear();
            return rotations;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        synchronized (samples) {
            // The platform may reuse the event and its values array, so a copy is kept.
            samples.add(event.values.clone());
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
