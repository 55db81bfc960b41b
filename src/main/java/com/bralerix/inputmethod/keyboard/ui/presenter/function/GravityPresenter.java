/*
 * Drives a GravityView from the accelerometer so that a theme's icons move with the device's tilt.
 * init adds one centered ImageView per theme item and registers for local broadcasts, after which
 * the keyboard hidden and shown actions stop and start listening. Each reading is mapped to view
 * axes by device type and by the landscape side tracked by the orientation listener. The listening
 * flag keeps start and stop from repeating.
 */
package com.bralerix.inputmethod.keyboard.ui.presenter.function;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mittit.coolkeyboard.emoji.R;
import com.bralerix.gravity.GravityView;
import com.bralerix.inputmethod.keyboard.ui.helper.KeyboardUiUtil;
import com.bralerix.keyboardtheme.BaseKeyboardTheme;
import com.bralerix.keyboardtheme.installedapk.KeyboardThemeRenderer;
import com.bralerix.util2.DeviceUtils;

public class GravityPresenter {
    private Context context;
    private GravityView gravityView;
    private SensorManager sensorManager;
    private Sensor accelerometer;

    /**
     * True from a startListening call until the next stopListening call; it keeps the sensor and
     * orientation registrations from being doubled.
     */
    private boolean listening;
    /**
     * Set by the orientation listener and read by the sensor listener on every reading.
     */
    private boolean reversed;
    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            // Map the accelerometer axes to the view depending on device orientation
            float x, y;
            // With values (2, 9.8): a reversed device gives (-2, 9.8), the reversed landscape side
            // gives (9.8, 2), and the default gives (-9.8, -2).
            if (DeviceUtils.isReversedDevice()) {
                x = -event.values[0];
                y = event.values[1];
            } else if (reversed) {
                x = event.values[1];
                y = event.values[0];
            } else {
                x = -event.values[1];
                y = -event.values[0];
            }
            // Accuracy is capped at MEDIUM, so a HIGH reading reaches the view as MEDIUM while LOW
            // and UNRELIABLE pass through unchanged.
            gravityView.update(x, y, Math.min(event.accuracy, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Built from KeyboardUiUtil's context when the presenter is constructed, not from the context
     * given to init.
     */
    private OrientationEventListener orientationListener = new OrientationEventListener(KeyboardUiUtil.getContext(), SensorManager.SENSOR_DELAY_UI) {
        @Override
        public void onOrientationChanged(int rotation) {
            // Track which way the device is turned when held in landscape
            if (rotation > 80 && rotation < 100) {
                // Angles outside both bands, such as 0, 180 or the unknown value -1, leave
                // reversed as it was.
                reversed = false;
            } else if (rotation > 260 && rotation < 280) {
                reversed = true;
            }
        }
    };

    private BroadcastReceiver keyboardReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            String action = intent.getAction();
            if ("com.example.coolkeyboard.emoji.KEYBOARD_HIDDEN".equals(action)) {
                stopListening();
            } else if ("com.example.coolkeyboard.emoji.KEYBOARD_SHOWN".equals(action)) {
                startListening();
            }
        }
    };

    /**
     * Without a SensorManager, init returns before adding icons or registering the receiver, and
     * startListening and stopListening then do nothing.
     */
    public void init(Context context, BaseKeyboardTheme gravityTheme, GravityView v) {
        this.context = context;
        gravityView = v;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            return;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A single params object, wrap content and centered, is shared by every icon.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        for (KeyboardThemeRenderer.GravityIcon icon : gravityTheme.getThemeItems()) {
            ImageView imageView = new ImageView(context);
            imageView.setImageDrawable(gravityTheme.getDrawableForName(icon.name));
            imageView.setTag(R.id.gravity_keyboard_view_circle_tag, icon.shape);
            imageView.setTag(R.id.gravity_keyboard_view_density_tag, icon.density);
            v.addView(imageView, params);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.coolkeyboard.emoji.KEYBOARD_HIDDEN");
        filter.addAction("com.example.coolkeyboard.emoji.KEYBOARD_SHOWN");
        LocalBroadcastManager.getInstance(context).registerReceiver(keyboardReceiver, filter);
    }

    public void startListening() {
        if (gravityView == null || sensorManager == null) {
            return;
        }
        if (!listening) {
            gravityView.start();
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
            orientationListener.enable();
            listening = true;
        }
    }

    public void stopListening() {
        if (gravityView == null || sensorManager == null) {
            return;
        }
        if (listening) {
            gravityView.stop();
            sensorManager.unregisterListener(sensorListener, accelerometer);
            orientationListener.disable();
            listening = false;
        }
    }

    /**
     * Does nothing unless init stored a context; otherwise it unregisters the receiver first, so
     * no broadcast can restart listening, and then stops.
     */
    public void release() {
        if (context != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(keyboardReceiver);
            stopListening();
        }
    }
}
