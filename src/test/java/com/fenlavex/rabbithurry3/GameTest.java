/*
 * Tests the game thread running for real inside the game screen, driven by the surface callbacks,
 * a sensor event and touches. Timing is checked with sleeps a few ticks long, so the assertions
 * compare positions before and after rather than exact values. Game over is forced through hp. The
 * score is then delivered on the main looper, and the dialogs are read back from there.
 */
package com.fenlavex.rabbithurry3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The game screen as the app joins it: play, pause, leave and continue, game over. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private ShadowSensorManager sensors;
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private RabbitHurryActivity activity;
	private RabbitHurryView view;

	@Before
	public void setUp() {
		// The accelerometer is added before the activity is built, so that onResume finds one to
		// register with.
		sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(accelerometer);
		activity = Robolectric.buildActivity(RabbitHurryActivity.class).setup().get();
		view = activity.gameView;
	}

	// The window system's part: the surface comes up, or goes away.
	private GameThread surfaceUp() {
		view.surfaceChanged(view.getHolder(), 0, 320, 470);
		// The test expects surfaceChanged to have left a started thread here.
		return view.gameThread;
	}

	private void touch() {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}

	private static void waitFor(long ms) throws InterruptedException {
		Thread.sleep(ms);
	}

	@Test
	public void playRunsStepsByTiltAndPausesOnTouch() throws Exception {
		GameThread game = surfaceUp();
		assertTrue(game.isAlive());
		int x = game.rabbit.getX();
		// An x value of 2 is sent, and the assertions below expect the rabbit to move left from
		// it.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 2f, 0f, 9f })
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		// 300 ms is about ten 30 ms ticks.
		waitFor(300);
		assertTrue(game.rabbit.getX() < x);
		// The first board began at 235, half of 470, and rises a row per tick.
		assertTrue(game.pieces.get(0).getRow() < 470 / 2);

		touch();
		// Waiting lets any tick already under way finish before the row is read.
		waitFor(100);
		int row = game.pieces.get(0).getRow();
		waitFor(200);
		assertEquals(row, game.pieces.get(0).getRow());
		touch();
		waitFor(200);
		assertTrue(game.pieces.get(0).getRow() < row);

		view.surfaceDestroyed(view.getHolder());
		// The test expects surfaceDestroyed to stop the thread and wait for it to end.
		assertFalse(game.isAlive());
	}

	@Test
	public void leftGameContinuesOrStartsFresh() throws Exception {
		GameThread left = surfaceUp();
		// Set from the test thread; the save made on surfaceDestroyed is expected to carry it.
		left.score = 7;
		view.surfaceDestroyed(view.getHolder());

		// The next thread finds the stored game and loads it, and the view asks whether to
		// continue.
		GameThread saved = surfaceUp();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.tip_for_continue), shadowOf(dialog).getMessage().toString());
		assertEquals(7, saved.score);
		assertEquals(left.rabbit.getX(), saved.rabbit.getX());
		assertEquals(left.pieces.size(), saved.pieces.size());
		// The question must be answered: back leaves it showing, so the game cannot stay frozen.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(saved.isAlive());
		view.surfaceDestroyed(view.getHolder());

		surfaceUp();
		// Declining starts a fresh game, so the new thread has score 0 and no saved game.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, view.gameThread.score);
		assertFalse(view.gameThread.hasSavedGame());
		view.surfaceDestroyed(view.getHolder());
	}

	/** Ends the running game, past its first ticks, and lets the main looper deliver its score. */
	private AlertDialog gameOver(int score) throws Exception {
		GameThread game = view.gameThread;
		waitFor(100);
		game.score = score;
		// hp 0 makes the next tick set over, after which run posts the score and the thread ends;
		// join waits for that.
		game.hp = 0;
		game.join(2000);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void gameOverStoresRecordRetriesAndGoesBack() throws Exception {
		SharedPreferences ranking = context.getSharedPreferences("RANKING_INFOS", 0);
		surfaceUp();
		GameThread first = view.gameThread;
		AlertDialog dialog = gameOver(5);
		assertEquals(5, ranking.getInt("com.fenlavex.rabbithurry.ranking.score", 0));
		// 5 beats an empty record, so the dialog shows the new-record title.
		assertEquals(context.getString(R.string.gameover_dialog_text_newrecord), shadowOf(dialog).getTitle());

		// A finished game is not saved.
		view.surfaceDestroyed(view.getHolder());
		// saveGame returns at once when over is set, so no "count" key is written.
		assertFalse(context.getSharedPreferences("GAME", 0).contains("count"));

		dialog.findViewById(R.id.retry).performClick();
		assertFalse(dialog.isShowing());
		assertNotSame(first, view.gameThread);
		assertTrue(view.gameThread.isAlive());
		assertEquals(0, view.gameThread.score);

		dialog = gameOver(5);
		// A second 5 only ties the record, so the title falls back to the one for a low score.
		assertEquals(context.getString(R.string.gameover_dialog_text_poolguy), shadowOf(dialog).getTitle());
		dialog.findViewById(R.id.goback).performClick();
		assertTrue(activity.isFinishing());

		StartActivity menu = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("5", ((TextView) menu.findViewById(R.id.highscore)).getText().toString());
	}

	@Test
	public void titlesFollowThresholdsWithoutRecord() {
		// A record of 1000 keeps every score below from being new, so only the score ranges pick
		// the title.
		context.getSharedPreferences("RANKING_INFOS", 0).edit()
				.putInt("com.fenlavex.rabbithurry.ranking.score", 1000).commit();
		// Pairs just under and at 50 and 175, both of them values in RankLevels, pin each
		// boundary.
		int[] scores = { 49, 50, 174, 175 };
		int[] titles = { R.string.gameover_dialog_text_poolguy, R.string.gameover_dialog_text_notbad,
				R.string.gameover_dialog_text_notbad, R.string.gameover_dialog_text_awesome };
		ScoreHandler handler = new ScoreHandler(view);
		for (int i = 0; i < scores.length; i++) {
			android.os.Message msg = handler.obtainMessage();
			// The score goes under key "1", as GameThread.run sends it.
			msg.getData().putInt("1", scores[i]);
			handler.handleMessage(msg);
			assertEquals(context.getString(titles[i]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		}
	}

	@Test
	public void tieKeepsTheOldRecord() {
		// Only a score above the stored record counts: 5 beats nothing, but a second 5 and then 0
		// do not.
		assertTrue(view.saveScore(5));
		assertFalse(view.saveScore(5));
		assertFalse(view.saveScore(0));
	}
}
