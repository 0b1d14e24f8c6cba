/*
 * A SurfaceView that loads settings, sounds, paints and fixed-size sprites once in its constructor
 * and then manages the game thread across surface changes. Each surfaceChanged stops and saves any
 * running thread, builds a new one, and either starts it or asks whether to continue a saved game.
 * ContinueClickListener starts that thread, while ReplayClickListener and RetryClickListener go
 * through startGame, which builds yet another. The ScoreHandler created here receives the thread's
 * game-over message, sets gameState to 3 and calls saveScore. gameState is the shared flag: 1
 * while playing and 3 while the game-over dialog shows.
 */
package com.fenlavex.rabbithurry3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.fenlavex.rabbithurry3.state.Coord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class RabbitHurryView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Replaced by a new object on each surfaceChanged and startGame rather than restarted; it is
	 * null until the first surfaceChanged.
	 */
	public GameThread gameThread;
    
	private int started;
	
	Context context;
	/**
	 * A ScoreHandler given to every new thread; because it is created in the constructor, it is
	 * bound to the looper of the thread that built the view, so game-over messages are handled
	 * there.
	 */
	private Handler handler;
    private SurfaceHolder holder;
	
	/**
	 * Like soundOn and vibrateOn, this is read from settings only in the constructor, so a change
	 * made in SettingsActivity takes effect only for a view built afterwards.
	 */
	int power;

	Vibrator vibrator;

	SoundPool soundPool;
	/**
	 * Keys 1 to 6 map to the sample IDs that SoundPool.load returned, not to raw resource IDs.
	 */
	HashMap<Integer, Integer> soundMap;
	boolean soundOn;
	boolean vibrateOn;
    
	/**
	 * The whole display in pixels from the application's display metrics, not the w and h passed
	 * to surfaceChanged; startGame reuses the last value, so surfaceChanged must run first.
	 */
	Coord screenSize;

	/**
	 * Set to 1 while a game runs and to 3 once ScoreHandler has taken the game-over message; it
	 * starts at 0.
	 */
	int gameState;
	
	Paint leftTextPaint;
	Paint rightTextPaint;
	ImageView gradeView;
	
	Drawable topBar;
	Drawable hpBarTotal;
	Drawable hpBarRemain;
	
	Bitmap rabbitDeadman;
	Bitmap rabbitStanding;
	
	Bitmap rabbitFreefall1;
	Bitmap rabbitFreefall2;
	Bitmap rabbitFreefall3;
	Bitmap rabbitFreefall4;
	
	Bitmap rabbitMovingLeft1;
	Bitmap rabbitMovingLeft2;
	Bitmap rabbitMovingLeft3;
	Bitmap rabbitMovingLeft4;
	
	Bitmap rabbitMovingRight1;
	Bitmap rabbitMovingRight2;
	Bitmap rabbitMovingRight3;
	Bitmap rabbitMovingRight4;
	
	Bitmap footboardNormal;
	Bitmap footboardUnstable1;
	Bitmap footboardUnstable2;
	Bitmap footboardSpring;
	Bitmap footboardSpiked;
	Bitmap footboardMovingLeft1;
	Bitmap footboardMovingLeft2;
	Bitmap footboardMovingRight1;
	Bitmap footboardMovingRight2;
	
	Bitmap food1;
	Bitmap food2;
	Bitmap food3;
	Bitmap food4;
	Bitmap food5;
	Bitmap food6;
	Bitmap food7;
	Bitmap food8;
	
	Bitmap background;
	
	public RabbitHurryView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;
		
		holder = getHolder();
		holder.addCallback(this);
		
		handler = new ScoreHandler(this);

		// These are the same preferences file and keys that SettingsActivity writes, with the same
		// defaults: sound and vibration on, power 40.
		SharedPreferences settings = this.context.getSharedPreferences("SETTING_INFOS", Context.MODE_PRIVATE);
		
		soundOn = settings.getBoolean("com.fenlavex.rabbithurry.sounds", true);
		vibrateOn = settings.getBoolean("com.fenlavex.rabbithurry.vibrate", true);
		power = settings.getInt("com.fenlavex.rabbithurry.power", 40);
		
		
		// Ten concurrent streams on the ring stream, so effect volume follows the ringer volume;
		// the third argument is the sample-rate quality, which the platform ignores.
		soundPool = new SoundPool(10, AudioManager.STREAM_RING, 5);
        soundMap = new HashMap<Integer, Integer>();
        // Keys 1 to 5 follow the footboard kinds normal, unstable, spring, spiked and moving, and
        // key 6 holds the tools sound. Loading is asynchronous, so a sample can play only after it
        // has finished decoding.
        soundMap.put(1, soundPool.load(
        		getContext(), R.raw.normal, 1));
        soundMap.put(2, soundPool.load(
        		getContext(), R.raw.unstable, 1));
        soundMap.put(3, soundPool.load(
        		getContext(), R.raw.spring, 1));
        soundMap.put(4, soundPool.load(
        		getContext(), R.raw.spiked, 1));
        soundMap.put(5, soundPool.load(
        		getContext(), R.raw.moving, 1));

        soundMap.put(6, soundPool.load(
        		getContext(), R.raw.tools, 1));
        
		// The two paints differ only in alignment; size 15 is in raw pixels, so the text does not
		// scale with screen density.
		leftTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		leftTextPaint.setColor(Color.RED);
		leftTextPaint.setStyle(Paint.Style.FILL);
		leftTextPaint.setTextSize(15);
		leftTextPaint.setTextAlign(Paint.Align.LEFT);

		rightTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rightTextPaint.setColor(Color.RED);
		rightTextPaint.setStyle(Paint.Style.FILL);
		rightTextPaint.setTextSize(15);
		rightTextPaint.setTextAlign(Paint.Align.RIGHT);
		
		Resources r = this.context.getResources();
		topBar = r.getDrawable(R.drawable.top_bar);
		hpBarTotal = r.getDrawable(R.drawable.hp_bar_total);
		hpBarRemain = r.getDrawable(R.drawable.hp_bar_remain);
		
		// Rabbit frames are scaled to 32x48 pixels here, footboards to 100x20 and food items to
		// 24x24, so sprite sizes are fixed whatever the size of the source images.
		rabbitDeadman = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_deadman),
				32, 48, true);
		rabbitStanding = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_standing),
				32, 48, true);
		
		rabbitFreefall1 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_freefall1),
				32, 48, true);
		rabbitFreefall2 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_freefall2),
				32, 48, true);
		rabbitFreefall3 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_freefall3),
				32, 48, true);
		rabbitFreefall4 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_freefall4),
				32, 48, true);
		
		rabbitMovingLeft1 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_moving_left1),
				32, 48, true);
		rabbitMovingLeft2 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_moving_left2),
				32, 48, true);
		rabbitMovingLeft3 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_moving_left3),
				32, 48, true);
		rabbitMovingLeft4 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_moving_left4),
				32, 48, true);
		
		rabbitMovingRight1 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_moving_right1),
				32, 48, true);
		rabbitMovingRight2 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_moving_right2),
				32, 48, true);
		rabbitMovingRight3 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_moving_right3),
				32, 48, true);
		rabbitMovingRight4 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.role_moving_right4),
				32, 48, true);
		
		footboardNormal = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.footboard_normal),
				100, 20, true);
		footboardUnstable1 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.footboard_unstable1),
				100, 20, true);
		footboardUnstable2 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.footboard_unstable2),
				100, 20, true);
		footboardSpring = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.footboard_spring),
				100, 20, true);
		footboardSpiked = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.footboard_spiked),
				100, 20, true);
		footboardMovingLeft1 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.footboard_moving_left1),
				100, 20, true);
		footboardMovingLeft2 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.footboard_moving_left2),
				100, 20, true);
		footboardMovingRight1 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.footboard_moving_right1),
				100, 20, true);
		footboardMovingRight2 = Bitmap.createScaledBitmap(
				BitmapFactory.decodeResource(r, R.drawable.footboard_moving_right2),
				100, 20, true);
		
		food1 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.food_1), 24, 24, true);
		food2 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.food_2), 24, 24, true);
		food3 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.food_3), 24, 24, true);
		food4 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.food_4), 24, 24, true);
		food5 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.food_5), 24, 24, true);
		food6 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.food_6), 24, 24, true);
		food7 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.food_7), 24, 24, true);
		food8 = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r, R.drawable.food_8), 24, 24, true);
		
		// The background is the only bitmap kept at its decoded size.
		background = BitmapFactory.decodeResource(r, R.drawable.bg0);
		
		setFocusable(true);
	}
	
	/**
	 * Each call replaces gameThread with a fresh, unstarted thread, so the thread is rebuilt on
	 * every surface change. A running game is first stopped and saved, as when the surface goes.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {	
		started = 1;
		
		// Reuses surfaceDestroyed's stop, save and join sequence, so the game it saves is the one
		// hasSavedGame finds below.
		if(gameThread != null && gameThread.isAlive()) {
			surfaceDestroyed(holder);
		}
		
		// Built with the holder and context fields; it stays unstarted until the else branch below
		// or the Continue button starts it, and Cancel abandons it for another thread from
		// startGame.
		gameThread = new GameThread(this, this.holder, this.context, handler);
		
		DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
		
		screenSize = new Coord(displayMetrics.widthPixels, displayMetrics.heightPixels);
    	
    	gameThread.setScreenSize(screenSize);	
    	
    	// The dialog cannot be cancelled, so play waits until one of its two buttons is pressed.
    	if(gameThread.hasSavedGame()) {
    		new AlertDialog.Builder(context)
			.setTitle("询问")
			.setMessage(context.getString(R.string.tip_for_continue))
			.setPositiveButton("确定", new ContinueClickListener(this))
			.setNegativeButton("取消", new ReplayClickListener(this))
			.setCancelable(false)
			.show();
    	} else {
    		gameState = 1;
    		gameThread.start();
    	}
	}
	
	public void surfaceCreated(SurfaceHolder holder) {}
	
	/**
	 * Requires gameThread to be non-null, which holds once surfaceChanged has run; surfaceChanged
	 * also calls this method directly.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		gameThread.setRunning(false);
		
		// state 3: the game-over dialog is showing
		if(3 != gameState) {
			gameThread.saveGame();	
		}
		
		// join is retried after every interruption, so the method returns only once the thread has
		// ended.
		boolean retry = true;
		while(retry) {
			try {
				gameThread.join();
				retry = false;
			} catch(InterruptedException e) {
				Log.d("", "Surface destroy failure:" ,e);
			}
		}
	}
	
	/**
	 * Used by Cancel on the continue dialog and by Retry on the game-over dialog. Unlike
	 * surfaceChanged, it sets running to true explicitly, never offers a saved game, and takes the
	 * holder and context from getHolder() and getContext().
	 */
	public final void startGame() {
		started = 1;
		gameThread = new GameThread(this, getHolder(), getContext(), handler);
    	gameThread.setScreenSize(screenSize);	
    	gameThread.setRunning(true);
    	gameState = 1;
    	gameThread.start();
	}
	
	/**
	 * The null check drops tilt readings that arrive before the first surfaceChanged creates a
	 * thread.
	 */
	public final void setTilt(float tilt) {
		if(gameThread != null) {
			gameThread.setTilt(tilt);
		}
	}
	
	public final void setGradeView(ImageView gradeView) {
		this.gradeView = gradeView;
	}

	/**
	 * Returns true only when newScore is strictly above the stored best, which defaults to 0, and
	 * only then stores the score and today's date. Example: with 120 stored, newScore 120 returns
	 * false and writes nothing, while newScore 121 returns true. A score of 0 or below never
	 * counts.
	 */
	public final boolean saveScore(final int newScore) {

		boolean ret = false;
		
		SharedPreferences rankingPrefs = context.getSharedPreferences("RANKING_INFOS", Context.MODE_PRIVATE);
		
		if(rankingPrefs.getInt("com.fenlavex.rabbithurry.ranking.score", 0) < newScore) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
			
			// commit() writes synchronously, so when ScoreHandler reads the best score right after
			// this call, it already sees the new value.
			rankingPrefs.edit()
					.putInt("com.fenlavex.rabbithurry.ranking.score", newScore)
					.putString("com.fenlavex.rabbithurry.ranking.date", dateFormat.format(new Date()))
					.commit();
			
			ret = true;
		}
		
		return ret;
	}
	
	public void draw(Canvas canvas) {
		super.draw(canvas);
	}	
}
