/*
 * Title screen with start, options and exit buttons. On each resume it reloads the best score,
 * converts it to a rank level against RankLevels.thresholds and shows that level's grade icon.
 * From level 3 up the exit button is relabeled, and pressing it calls com.waps.c.a(this).c(this)
 * instead of finishing. Start opens the help screen first while the show-tips setting is on. The
 * com.waps.c instance is obtained in onCreate, and its finalize() is called in onDestroy.
 */
package com.fenlavex.rabbithurry3;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlavex.rabbithurry3.rank.RankLevels;

public class StartActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Read on each start click, so a show-tips change made in SettingsActivity applies without
	 * recreating this screen.
	 */
	private SharedPreferences settingsPrefs;
	
	private ImageView gradeIcon;
	private Button exitButton;
	private TextView highScoreText;
	
	/**
	 * Set by onResume and read by the exit branch of onClick.
	 */
	private int rankLevel;
	private int highScore;
	
	public void finish() {
		super.finish();
	}
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
								WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
							  WindowManager.LayoutParams.FLAG_FULLSCREEN); 		
		
        setContentView(R.layout.start_page);
        
        highScoreText = findViewById(R.id.highscore);
        gradeIcon = findViewById(R.id.gradeicon);

        findViewById(R.id.start_game).setOnClickListener(this);
        findViewById(R.id.options).setOnClickListener(this);
        findViewById(R.id.exit).setOnClickListener(this);
        

        // The exit button is kept so that onResume can relabel it.
        exitButton  = findViewById(R.id.exit);
        settingsPrefs = getSharedPreferences("SETTING_INFOS", MODE_PRIVATE);
        
        com.waps.c.a(this);
        
    }
    
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
        case R.id.start_game:
        	// Defaults to true, as in SettingsActivity, so the help screen comes first until tips
        	// are turned off.
        	if(settingsPrefs.getBoolean("com.fenlavex.rabbithurry.showtips", true)) 
        		intent = new Intent(this, HelpActivity.class);
        	else 
        		intent = new Intent(this, RabbitHurryActivity.class);
            break;
        case R.id.options:
            intent = new Intent(this, SettingsActivity.class);
            break;
        case R.id.exit:
        	// onResume always runs before a click can arrive, so rankLevel reflects the current
        	// best score.
        	if(rankLevel < 3) {
        		finish();
        	} else {       		
        		com.waps.c.a(this).c(this);
       	}
        	// Returns here so that the startActivity call below is skipped.
        	return;
        }
        // intent stays null only for ids not listed above.
        if (intent != null) startActivity(intent);
    }

    protected void onDestroy() {
    	com.waps.c.a(this).finalize();
    	super.onDestroy();
    }
    
    public void onResume() {
        super.onResume();

        // Reloaded on every resume, so a best score set during a game shows when the player
        // returns.
        highScore = getSharedPreferences("RANKING_INFOS", MODE_PRIVATE).getInt("com.fenlavex.rabbithurry.ranking.score", 0);

        highScoreText.setText(highScore + "");
        
    	// Counts the thresholds the score reaches in order, stopping at the first miss and capping
    	// the level at thresholds.length - 1. Example: if the table began 0, 100, 300, a score of
    	// 150 passes 0 and 100, misses 300, and gives level 2.
    	rankLevel = 0;
    	while(rankLevel < RankLevels.thresholds.length - 1) {
    		if(highScore >= RankLevels.thresholds[rankLevel])
    			rankLevel++;
    		else
    			break;
    	}
        
    	// Levels 0 to 2 keep the exit label, while levels 3 to 14 also switch it to the more
    	// string, matching the rankLevel >= 3 test in onClick; any higher level shows the level 0
    	// icon.
    	switch(rankLevel) {
    	case 0:
    		gradeIcon.setImageResource(R.drawable.liebing);
    		break;
    	case 1:
    		gradeIcon.setImageResource(R.drawable.shangdengbing);
    		break;
    	case 2:
    		gradeIcon.setImageResource(R.drawable.yijishiguan);
    		break;
    	case 3:
    		gradeIcon.setImageResource(R.drawable.erjishiguan);
    		exitButton.setText(R.string.more);
    		break;
    	case 4:
    		gradeIcon.setImageResource(R.drawable.sanjishiguan);
    		exitButton.setText(R.string.more);
    		break;
    	case 5:
    		gradeIcon.setImageResource(R.drawable.shaowei);
    		exitButton.setText(R.string.more);
    		break;
    	case 6:
    		gradeIcon.setImageResource(R.drawable.zhongwei);
    		exitButton.setText(R.string.more);
    		break;
    	case 7:
    		gradeIcon.setImageResource(R.drawable.shangwei);
    		exitButton.setText(R.string.more);
    		break;
    	case 8:
    		gradeIcon.setImageResource(R.drawable.shaoxiao);
    		exitButton.setText(R.string.more);
    		break;
    	case 9:
    		gradeIcon.setImageResource(R.drawable.zhongxiao);
    		exitButton.setText(R.string.more);
    		break;
    	case 10:
    		gradeIcon.setImageResource(R.drawable.shangxiao);
    		exitButton.setText(R.string.more);
    		break;
    	case 11:
    		gradeIcon.setImageResource(R.drawable.daxiao);
    		exitButton.setText(R.string.more);
    		break;
    	case 12:
    		gradeIcon.setImageResource(R.drawable.shaojiang);
    		exitButton.setText(R.string.more);
    		break;
    	case 13:
    		gradeIcon.setImageResource(R.drawable.zhongjiang);
    		exitButton.setText(R.string.more);
    		break;
    	case 14:
    		gradeIcon.setImageResource(R.drawable.shangjiang);
    		exitButton.setText(R.string.more);
    		break;
    	default:
    		gradeIcon.setImageResource(R.drawable.liebing);
    		break;
    	}
    }
}
