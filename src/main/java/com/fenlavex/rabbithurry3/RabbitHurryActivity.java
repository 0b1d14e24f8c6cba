/*
 * Builds the full-screen game page, gives the view its vibrator and a touch listener, and keeps
 * the accelerometer listener registered only between onResume and onPause.
 */
package com.fenlavex.rabbithurry3;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;
import android.view.WindowManager;

/**
 * The game screen. It holds the RabbitHurryView and feeds it touches and the accelerometer's tilt.
 */
public class RabbitHurryActivity extends Activity {

	RabbitHurryView gameView;

	private SensorManager sensorManager;
	private RabbitSensorListener sensorListener;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		setContentView(R.layout.game_page);

		gameView = findViewById(R.id.gameview);
		// GameThread.hurt vibrates through view.vibrator, so it must be set before a game can hurt
		// the rabbit.
		gameView.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		gameView.setOnTouchListener(new RabbitTouchListener(this));

		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Built once; onResume and onPause only register and unregister it.
		sensorListener = new RabbitSensorListener(this);
	}

	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(sensorListener,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
	}

	protected void onPause() {
		// Unregistered before super.onPause, so no tilt events arrive while the screen is away.
		sensorManager.unregisterListener(sensorListener);
		super.onPause();
	}
}
