/*
 * Settings screen for the SETTING_INFOS values that RabbitHurryView and StartActivity read:
 * vibration, sound and show-tips checkboxes, each handled by its own listener class, plus a power
 * seek bar. It also shows the stored best score from RANKING_INFOS, opens the help screen, and
 * passes the AdLinearLayout container to a com.waps.a instance.
 */
package com.fenlavex.rabbithurry3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.waps.a;

public class SettingsActivity extends Activity 
										implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	
	SharedPreferences settings;

	private SharedPreferences rankingPrefs;
	
	public void onCreate(Bundle savedInstanceState) {
	    
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 

		setContentView(R.layout.settings_page);

		settings = getSharedPreferences("SETTING_INFOS", MODE_PRIVATE);
		
		// VIBRATE
		CheckBox cb = findViewById(R.id.options_vibrate_checkbox); 
		// Defaults match RabbitHurryView's, so an unset preference shows the state the game
		// actually uses.
		cb.setChecked(settings.getBoolean("com.fenlavex.rabbithurry.vibrate", true));				
		cb.setOnCheckedChangeListener(new VibrateToggleListener(this));
		
		// SOUNDS
		cb = findViewById(R.id.options_sounds_checkbox);
		cb.setChecked(settings.getBoolean("com.fenlavex.rabbithurry.sounds", true));				
		cb.setOnCheckedChangeListener(new SoundToggleListener(this));
		
		// SHOW TIPS
		cb = findViewById(R.id.options_showtips_checkbox);
		// StartActivity reads this key to decide whether the help screen comes before the game.
		cb.setChecked(settings.getBoolean("com.fenlavex.rabbithurry.showtips", true));				
		cb.setOnCheckedChangeListener(new TipsToggleListener(this));
		
		// VELOCITY SETTING
		SeekBar sb = findViewById(R.id.velocityController);
		// Setting the initial progress triggers onProgressChanged, which is empty, so nothing is
		// written here.
		sb.setProgress(settings.getInt("com.fenlavex.rabbithurry.power", 40));
		sb.setOnSeekBarChangeListener(this);
		
		rankingPrefs = getSharedPreferences("RANKING_INFOS", MODE_PRIVATE);	
		
		TextView txtView = findViewById(R.id.options_best_record_textview);
		// The score is appended to the label text that comes from the layout, and it is not
		// refreshed until the activity is created again.
		txtView.setText("" + txtView.getText() + rankingPrefs.getInt("com.fenlavex.rabbithurry.ranking.score", 0));
		
		findViewById(R.id.options_okay_button).setOnClickListener(this);
		findViewById(R.id.options_tips_button).setOnClickListener(this);
		
		LinearLayout adContainer = findViewById(R.id.AdLinearLayout);
		new a(this, adContainer).a();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	/**
	 * Power is saved only when a drag ends, not on each progress change; commit() writes
	 * synchronously.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		settings.edit().putInt("com.fenlavex.rabbithurry.power", seekBar.getProgress()).commit();
	}

	@Override
	public void onClick(View view) {
		Intent startActivityIntent;
		
		switch(view.getId()) {
		case R.id.options_tips_button:
			startActivityIntent = new Intent(this, HelpActivity.class);
			startActivity(startActivityIntent);
			break;
		case R.id.options_okay_button:
			finish();
			break;
		}
	}
}
