/*
 * Tests the rules of GameThread.tick and draw by calling them directly on the test thread, so no
 * loop runs and every tick is exact. setUp builds the real game screen and a 320 by 470 game on
 * it. onlyBoard then replaces that world with a single known board, so each expected number can be
 * traced by hand. Sounds, vibration and drawing are checked through Robolectric's shadows.
 */
package com.fenlavex.rabbithurry3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;

import com.fenlavex.rabbithurry3.state.Coord;
import com.fenlavex.rabbithurry3.state.Piece;
import com.fenlavex.rabbithurry3.state.RoleState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The rules of one tick, on a game thread that the test drives by hand. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	private RabbitHurryView view;
	private GameThread game;
	private Piece board;

	@Before
	public void setUp() {
		RabbitHurryActivity activity = Robolectric.buildActivity(RabbitHurryActivity.class).setup().get();
		view = activity.gameView;
		// The thread is built but never started, so the tests call tick, run and draw themselves.
		game = new GameThread(view, view.getHolder(), activity, new ScoreHandler(view));
		game.setScreenSize(new Coord(320, 470));
	}

	/** One board of the kind at row 300, the rabbit just above its middle, falling. */
	private void onlyBoard(int type) {
		game.pieces.clear();
		game.food.clear();
		// A board spanning x 100 to 200, with its top at row 300.
		board = new Piece(100, 300, type, 2, 3);
		game.pieces.add(board);
		// x 134 centres the rabbit, and row 252 puts its feet on row 300, so the first tick lands
		// it as the board rises to 299.
		game.rabbit = new RoleState(134, 252);
		game.standing = null;
		// standing and fallSpeed are reset so that nothing carries over from the previous case.
		game.fallSpeed = 0;
	}

	private void ticks(int n) {
		for (int i = 0; i < n; i++) game.tick();
	}

	private boolean played(int raw) {
		return shadowOf(view.soundPool).wasResourcePlayed(raw);
	}

	@Test
	public void eachBoardKindActsOnLanding() {
		onlyBoard(GameThread.NORMAL);
		// Twenty ticks show that the rabbit stays on the board, its feet following the board as it
		// rises.
		ticks(20);
		assertSame(board, game.standing);
		assertEquals(board.getRow(), game.rabbit.getBottomRow());
		assertTrue(played(R.raw.normal));

		onlyBoard(GameThread.UNSTABLE);
		// One tick to land and nine standing; the eleventh tick drops the board, and standing with
		// it.
		ticks(1 + 9);
		assertSame(board, game.standing);
		ticks(1);
		assertFalse(game.pieces.contains(board));
		assertNull(game.standing);
		assertTrue(played(R.raw.unstable));

		onlyBoard(GameThread.SPRING);
		ticks(1);
		// The throw happens on the landing tick, so this row is already the start of the rise, and
		// five ticks later the rabbit is higher even though the board rose too.
		int row = game.rabbit.getRow();
		ticks(5);
		assertNull(game.standing);
		assertTrue(game.rabbit.getRow() < row);
		assertTrue(played(R.raw.spring));

		onlyBoard(GameThread.SPIKED);
		ticks(1);
		// 10 - 3 = 7 after a single landing.
		assertEquals(GameThread.MAX_HP - GameThread.HURT, game.hp);
		assertTrue(shadowOf((Vibrator) view.context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(played(R.raw.spiked));

		onlyBoard(GameThread.MOVING_LEFT);
		ticks(6);
		// The carry runs before landing, so the landing tick moves nothing and six ticks move the
		// rabbit five times two, to 124 and 144.
		assertEquals(134 - 5 * GameThread.CARRY, game.rabbit.getX());
		onlyBoard(GameThread.MOVING_RIGHT);
		ticks(6);
		assertEquals(134 + 5 * GameThread.CARRY, game.rabbit.getX());
		assertTrue(played(R.raw.moving));
	}

	@Test
	public void soundsAndVibrationFollowTheSettings() {
		view.soundOn = false;
		view.vibrateOn = false;
		onlyBoard(GameThread.SPIKED);
		ticks(1);
		assertFalse(played(R.raw.spiked));
		assertFalse(shadowOf((Vibrator) view.context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	@Test
	public void foodUnderTheRabbitGivesHpBackOnce() {
		onlyBoard(GameThread.NORMAL);
		game.food.put(board, 4);
		game.hp = 9;
		ticks(1);
		assertEquals(GameThread.MAX_HP, game.hp);
		assertFalse(game.food.containsKey(board));
		// tick plays food as sound key 6, and this resource is expected for it.
		assertTrue(played(R.raw.tools));

		onlyBoard(GameThread.NORMAL);
		game.food.put(board, 4);
		// At 170 the rabbit covers 170 to 202, so it is still on the board, which ends at 200, but
		// it is past the food's 138 to 162 and HP stays 5.
		game.rabbit.setX(170);
		game.hp = 5;
		ticks(3);
		assertEquals(5, game.hp);
	}

	@Test
	public void ceilingHurtsAndDropsTheRabbitThroughItsBoard() {
		onlyBoard(GameThread.NORMAL);
		ticks(1);
		// After landing, the board and rabbit rise a row per tick, so 235 more ticks bring the
		// board to 64 and the rabbit's top to 16, one row short of the ceiling.
		ticks(300 - 1 - 48 - GameThread.TOP);
		assertSame(board, game.standing);
		// The rabbit's top now reaches 15, under TOP, so it is hurt and placed at the board's
		// bottom edge to fall.
		ticks(1);
		assertEquals(GameThread.MAX_HP - GameThread.HURT, game.hp);
		assertNull(game.standing);
		assertTrue(game.rabbit.getRow() >= board.getBottomRow());
	}

	@Test
	public void tiltSteersByPowerWithinTheScreenAndOffTheBoard() {
		onlyBoard(GameThread.NORMAL);
		ticks(1);
		view.power = 80;
		game.setTilt(2f);
		ticks(1);
		// dx = -(2 * 80) / 40 = -4, so x goes from 134 to 130 and the status is 1, standing and
		// moving left.
		assertEquals(130, game.rabbit.getX());
		assertEquals(1, game.rabbit.getRoleStatus());
		game.setTilt(-2f);
		ticks(1);
		assertEquals(134, game.rabbit.getX());
		assertEquals(2, game.rabbit.getRoleStatus());

		// At +4 per tick the rabbit passes x 200 on the 17th tick, leaves the board and falls,
		// giving status 3 + 2.
		ticks(20);
		assertNull(game.standing);
		assertEquals(5, game.rabbit.getRoleStatus());
		ticks(50);
		// Far more steps than are needed to reach the right limit, 320 minus the rabbit's 32.
		assertEquals(320 - 32, game.rabbit.getX());
	}

	@Test
	public void boardsRiseComeInAndCountFloorsPassed() {
		onlyBoard(GameThread.NORMAL);
		// At x 0 the rabbit is clear of both boards' columns, so it lands on neither.
		game.rabbit = new RoleState(0, 440);
		// Its bottom row is 16, so one row of rise puts it at 15, above the bar, and it is removed
		// and counted.
		game.pieces.add(0, new Piece(200, GameThread.TOP - 20, GameThread.NORMAL, 2, 3));
		ticks(1);
		assertEquals(1, game.score);
		assertEquals(2, game.pieces.size());
		// 299 is at most 470 - 70, so a new board comes in at row 470 as the last entry.
		assertEquals(470, game.pieces.get(1).getRow());
		assertEquals(299, board.getRow());
	}

	@Test
	public void touchPausesTheWorldUntilTheNext() {
		onlyBoard(GameThread.NORMAL);
		game.onTouchDown();
		ticks(5);
		// Nothing moves while paused, and a second touch resumes.
		assertEquals(300, board.getRow());
		assertEquals(252, game.rabbit.getRow());
		game.onTouchDown();
		ticks(1);
		assertEquals(299, board.getRow());
	}

	@Test
	public void noHpOrAFallOutOfTheScreenEndsTheGameWithItsScore() {
		onlyBoard(GameThread.NORMAL);
		// Row 471 is below the 470-high screen, so the first tick ends the game, and run posts the
		// score and returns without sleeping.
		game.rabbit = new RoleState(0, 471);
		game.score = 12;
		game.run();
		// Delivers the posted score to ScoreHandler, which is expected to show the dialog and
		// store 12 as the record.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.over);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null);
		assertEquals(12, view.context.getSharedPreferences("RANKING_INFOS", 0)
				.getInt("com.fenlavex.rabbithurry.ranking.score", 0));

		onlyBoard(GameThread.NORMAL);
		// tick does nothing while over is set, so the flag is cleared for the second case.
		game.over = false;
		game.hp = 1;
		// Above the bar, so the ceiling takes 3 from 1 HP, leaving -2.
		game.rabbit = new RoleState(0, GameThread.TOP - 1);
		ticks(1);
		assertTrue(game.over);
	}

	@Test
	public void aFrameShowsTheWholeScene() {
		onlyBoard(GameThread.NORMAL);
		game.food.put(board, 2);
		Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(frame);
		game.draw(canvas);
		// Robolectric's bitmap description names each bitmap drawn and where it was drawn.
		String drawn = shadowOf(frame).getDescription();
		// The rabbit is still at onlyBoard's starting position, because no tick has run.
		for (String part : new String[] { "bg0", "footboard_normal", "food_2", "role_standing", "at (134,252)",
				"top_bar", "hp_bar_total", "hp_bar_remain" }) {
			assertTrue(part, drawn.contains(part));
		}
		ShadowLegacyCanvas texts = (ShadowLegacyCanvas) Shadow.extract(canvas);
		// Text events come in draw order, the score first and then the HP label.
		assertEquals("第 0 层", texts.getDrawnTextEvent(0).text);
		assertSame(view.rightTextPaint, texts.getDrawnTextEvent(1).paint);

		game.over = true;
		Bitmap dead = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		game.draw(new Canvas(dead));
		assertTrue(shadowOf(dead).getDescription().contains("role_deadman"));
	}
}
