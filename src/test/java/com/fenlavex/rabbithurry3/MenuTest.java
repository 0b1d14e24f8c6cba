/*
 * Tests the menu screens by building each activity under Robolectric and clicking its views. Each
 * test then reads what was started, finished, stored or shown. The best score is written to the
 * preferences before StartActivity is built, and the settings values are read back from
 * SETTING_INFOS after each change. The last test sends a package broadcast and checks the
 * receiver's log lines.
 */
package com.fenlavex.rabbithurry3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The main menu, help, settings and the install broadcast, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, 0);
	}

	private StartActivity menuWithBest(int best) {
		// Written before the activity is built, so that onCreate sees it.
		prefs("RANKING_INFOS").edit().putInt("com.fenlavex.rabbithurry.ranking.score", best).commit();
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	private String nextStarted(Activity activity) {
		// Robolectric records the started intent instead of launching it, and this reads that
		// record back.
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuShowsBestScoreAndRankIcon() {
		// 150 sits exactly on a RankLevels threshold, index 11, so the icon is checked at a
		// boundary.
		StartActivity menu = menuWithBest(150);
		assertEquals("150", ((TextView) menu.findViewById(R.id.highscore)).getText().toString());
		ImageView icon = menu.findViewById(R.id.gradeicon);
		assertEquals(R.drawable.shaojiang, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void exitClosesBelowRankThreeAndOpensOfferWallFromIt() {
		// 19 and 20 straddle 20, the RankLevels threshold at index 2.
		StartActivity low = menuWithBest(19);
		low.findViewById(R.id.exit).performClick();
		assertTrue(low.isFinishing());

		StartActivity high = menuWithBest(20);
		Button exit = high.findViewById(R.id.exit);
		assertEquals(high.getString(R.string.more), exit.getText().toString());
		exit.performClick();
		// From that rank on, the button shows a toast instead of closing the menu.
		assertFalse(high.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("更多"));
	}

	@Test
	public void startOpensHelpWithTipsOnAndHelpLeadsIntoTheGame() {
		// With no setting stored, tips count as on, so start goes to help first.
		StartActivity menu = menuWithBest(0);
		menu.findViewById(R.id.start_game).performClick();
		assertEquals(HelpActivity.class.getName(), nextStarted(menu));

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		help.findViewById(R.id.help_start_button).performClick();
		assertEquals(RabbitHurryActivity.class.getName(), nextStarted(help));
		assertTrue(help.isFinishing());
	}

	@Test
	public void startOpensTheGameWithTipsOff() {
		prefs("SETTING_INFOS").edit().putBoolean("com.fenlavex.rabbithurry.showtips", false).commit();
		StartActivity menu = menuWithBest(0);
		menu.findViewById(R.id.start_game).performClick();
		assertEquals(RabbitHurryActivity.class.getName(), nextStarted(menu));
	}

	@Test
	public void settingsStoreAtOnceAndShowTheBest() {
		StartActivity menu = menuWithBest(42);
		menu.findViewById(R.id.options).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the intent the menu started, so it gets whatever extras the menu passed.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		SharedPreferences stored = prefs("SETTING_INFOS");

		((CheckBox) settings.findViewById(R.id.options_vibrate_checkbox)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.options_sounds_checkbox)).setChecked(false);
		((CheckBox) settings.findViewById(R.id.options_showtips_checkbox)).setChecked(false);
		// Each checkbox change is stored at once, with no save button.
		assertFalse(stored.getBoolean("com.fenlavex.rabbithurry.vibrate", true));
		assertFalse(stored.getBoolean("com.fenlavex.rabbithurry.sounds", true));
		assertFalse(stored.getBoolean("com.fenlavex.rabbithurry.showtips", true));

		SeekBar bar = settings.findViewById(R.id.velocityController);
		assertEquals(40, bar.getProgress());
		bar.setProgress(70);
		// Moving the bar alone stores nothing, because the value is written when tracking stops.
		assertFalse(stored.contains("com.fenlavex.rabbithurry.power"));
		settings.onStopTrackingTouch(bar);
		assertEquals(70, stored.getInt("com.fenlavex.rabbithurry.power", 0));

		String label = ((TextView) settings.findViewById(R.id.options_best_record_textview)).getText().toString();
		// The label joins the string resource and the best score with no space between them.
		assertEquals(settings.getString(R.string.best_record) + 42, label);
		// The settings screen is expected to log a line starting with a.a() under this tag.
		assertTrue(ShadowLog.getLogsForTag("com.waps").stream().anyMatch(l -> l.msg.startsWith("a.a()")));

		settings.findViewById(R.id.options_tips_button).performClick();
		assertEquals(HelpActivity.class.getName(), nextStarted(settings));
		settings.findViewById(R.id.options_okay_button).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void installBroadcastReachesTheReceiver() {
		ShadowLog.clear();
		// Robolectric registers a manifest receiver by its actions alone, so the intent carries no data.
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED));
		// Broadcasts are delivered on the main looper, so the looper is idled before the logs are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		for (String call : new String[] { "c.a()", "c.b()", "c.c()" }) {
			assertTrue(call, ShadowLog.getLogsForTag("com.waps").stream().anyMatch(l -> l.msg.equals(call)));
		}
	}
}
