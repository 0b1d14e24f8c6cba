/*
 * Forwards the first value of each sensor event to the game view as tilt, with no scaling or
 * filtering, and ignores accuracy changes.
 */
package com.fenlavex.rabbithurry3;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class RabbitSensorListener implements SensorEventListener {

	final RabbitHurryActivity activity;
	
	RabbitSensorListener(RabbitHurryActivity activity) {
		this.activity = activity;
	}
	
	public final void onAccuracyChanged(Sensor s, int i) {}

	public final void onSensorChanged(SensorEvent e) {
		activity.gameView.setTilt(e.values[0]);
	}
}
