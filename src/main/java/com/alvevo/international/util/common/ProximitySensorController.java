/*
 * Switches voice playback between earpiece and speaker based on proximity sensor readings, while
 * the speaker-mode preference is on. register and unregister track whether the listener is
 * attached. Each sensor event checks the preference before changing the speaker.
 */
package com.alvevo.international.util.common;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.alvevo.international.component.audio.VoiceMessagePlayer;
import com.alvevo.international.util.PrefsUtil;

/**
 * 监控手机耳朵靠近感，即听筒模式和扬声器模式的切换
 */
public class ProximitySensorController implements SensorEventListener {

    private SensorManager sensorManager;
    private Sensor proximitySensor;

    private boolean registered;

    public ProximitySensorController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    private boolean isSpeakerMode() {
        return PrefsUtil.getBoolean("ChatActivity", "isSpeakerMode", true);
    }

    public void register() {
        if (!registered && sensorManager != null) {
            // Stores the result, so a registration that returns false leaves the flag off and a
            // later call can try again.
            registered = sensorManager.registerListener(this,
                    proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister() {
        if (sensorManager == null || !registered) {
            return;
        }

        sensorManager.unregisterListener(this, proximitySensor);
        registered = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (isSpeakerMode()) {
            // A reading below the sensor's maximum range counts as near and turns the speaker off;
            // a reading at or above the maximum turns it back on.
            if (event.values[0] < proximitySensor.getMaximumRange()) {
                VoiceMessagePlayer.setSpeakerOn(false);
            } else {
                VoiceMessagePlayer.setSpeakerOn(true);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int ac) {
    }
}
