/*
 * Sets up a full-screen window that keeps the screen on for the help layout, and wires its start
 * button to onClick.
 */
package com.fenlavex.rabbithurry3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Shows the game's tips. It stands in front of the game, so its button opens the game screen.
 */
public class HelpActivity extends Activity implements View.OnClickListener {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, which is when Android fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		setContentView(R.layout.help_page);

		findViewById(R.id.help_start_button).setOnClickListener(this);
	}

	public void onClick(View view) {
		startActivity(new Intent(this, RabbitHurryActivity.class));
		// Finishing takes help off the back stack, so leaving the game does not return here.
		finish();
	}
}
