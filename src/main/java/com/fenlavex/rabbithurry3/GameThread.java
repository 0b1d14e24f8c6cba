/*
 * Runs one game on its own thread, and each loop has two steps: tick moves the boards and the
 * rabbit by one step under the object's lock, then draw paints the result onto the surface. Boards
 * live in pieces from top to bottom, and food and standing are keyed to those same Piece objects,
 * so every removal goes through remove to keep the three in step. setScreenSize must run before
 * the first tick, because it sets width and height and, without a save, creates the rabbit. When
 * tick sets over, run posts the score to the handler and ends.
 */
package com.fenlavex.rabbithurry3;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;

import com.fenlavex.rabbithurry3.state.Coord;
import com.fenlavex.rabbithurry3.state.Piece;
import com.fenlavex.rabbithurry3.state.RoleState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * Plays one game. Each loop the world moves one tick and a frame is drawn on the view's surface:
 * the boards rise, the rabbit rides its board or falls, and the score counts the floors passed.
 * A game left by saveGame is taken up by the next thread built.
 */
public class GameThread extends Thread {

	// Board kinds. Sound keys 1 to 5 follow them, both moving kinds sharing key 5.
	static final int NORMAL = 0, UNSTABLE = 1, SPRING = 2, SPIKED = 3, MOVING_LEFT = 4, MOVING_RIGHT = 5;

	/**
	 * HP starts at this value and is capped at it, so three hurts take it from 10 to 1 and a
	 * fourth takes it to -2, which ends the game.
	 */
	static final int MAX_HP = 10;
	// HP lost on a spiked board or at the ceiling, and won back by food.
	static final int HURT = 3;
	static final int FOOD_HP = 3;
	// Height of the top bar, and rows between two boards coming in.
	static final int TOP = 16;
	static final int GAP = 70;
	// Speeds in virtual units (ten a row) per tick. The rabbit is 32x48 and a board 100x20, so
	// standing on a board puts the rabbit 480 units above it.
	static final int RISE = 10;
	/**
	 * Added to fallSpeed on each falling tick: after 10 ticks the rabbit drops 30 units, three
	 * rows, per tick, and the MAX_FALL cap is reached on the 27th tick.
	 */
	static final int GRAVITY = 3;
	static final int MAX_FALL = 80;
	/**
	 * Becomes a negative fallSpeed, so the rabbit rises while GRAVITY brings the speed back to
	 * zero over 30 ticks, and no landing is checked during that rise.
	 */
	static final int SPRING_THROW = 90;
	/**
	 * Goes through moveX, so the tests read it back in getX as whole columns: 134 - 5 * 2 = 124
	 * after five carried ticks.
	 */
	static final int CARRY = 2;
	/**
	 * The sleep between loops, so the game runs at most about 33 ticks a second, less the time
	 * that tick and draw take.
	 */
	static final int TICK_MS = 30;

	private final RabbitHurryView view;
	private final SurfaceHolder holder;
	private final Context context;
	private final Handler handler;
	private final Random random = new Random();
	private final Bitmap[] frames;
	private final Bitmap[] foods;

	/**
	 * Volatile so that writes made by other threads reach the loop without a lock.
	 */
	private volatile boolean running = true;
	private volatile boolean paused;
	private volatile float tilt;
	/**
	 * True only if a save was found at construction, and it stays true after the stored keys are
	 * cleared.
	 */
	private boolean savedGame;
	/**
	 * Within this class it is set at the end of each tick, and once it is true, tick does nothing
	 * and saveGame stores nothing.
	 */
	boolean over;

	int width;
	int height;
	RoleState rabbit;
	// Boards from top to bottom, and the food kind (1 to 8) on some of them.
	final ArrayList<Piece> pieces = new ArrayList<Piece>();
	final HashMap<Piece, Integer> food = new HashMap<Piece, Integer>();
	/**
	 * The board under the rabbit, or null while the rabbit falls; remove clears it when that board
	 * leaves pieces.
	 */
	Piece standing;
	/**
	 * Virtual units per tick, downward when positive and zero while the rabbit stands.
	 */
	int fallSpeed;
	int score;
	int hp = MAX_HP;

	GameThread(RabbitHurryView view, SurfaceHolder holder, Context context, Handler handler) {
		this.view = view;
		this.holder = holder;
		this.context = context;
		this.handler = handler;

		frames = new Bitmap[] { view.rabbitStanding,
				view.rabbitFreefall1, view.rabbitFreefall2, view.rabbitFreefall3, view.rabbitFreefall4,
				view.rabbitMovingLeft1, view.rabbitMovingLeft2, view.rabbitMovingLeft3, view.rabbitMovingLeft4,
				view.rabbitMovingRight1, view.rabbitMovingRight2, view.rabbitMovingRight3, view.rabbitMovingRight4 };
		foods = new Bitmap[] { view.food1, view.food2, view.food3, view.food4,
				view.food5, view.food6, view.food7, view.food8 };

		// A saved game is loaded once: the rabbit and the boards remove their keys as they load.
		SharedPreferences prefs = context.getSharedPreferences("GAME", Context.MODE_PRIVATE);
		// The "count" key marks a stored game, and saveGame writes it in the same commit as the
		// thread's other values.
		savedGame = prefs.contains("count");
		if (savedGame) {
			rabbit = new RoleState(0, 0);
			rabbit.loadState(context);
			for (int i = 0; i < prefs.getInt("count", 0); i++) {
				Piece p = new Piece(0, 0, NORMAL, 2, 3);
				// Reads this board under the same "PIECE" + i name that saveGame wrote it with.
				p.loadState(context, "PIECE" + i);
				pieces.add(p);
				// Food is stored by board index, with 0 meaning none, so it reattaches to the
				// rebuilt Piece objects.
				int kind = prefs.getInt("food" + i, 0);
				if (kind > 0) food.put(p, kind);
			}
			// -1 is what indexOf gave when the rabbit was falling, so it restores standing as
			// null.
			int standingIndex = prefs.getInt("standing", -1);
			standing = standingIndex < 0 ? null : pieces.get(standingIndex);
			score = prefs.getInt("score", 0);
			hp = prefs.getInt("hp", MAX_HP);
			fallSpeed = prefs.getInt("fallSpeed", 0);
			// Clearing at once means the same save cannot be loaded twice.
			prefs.edit().clear().commit();
		}
	}

	/**
	 * mLeft is the width and mTop the height. Without a saved game this lays out a fresh one, the
	 * rabbit standing on the first board.
	 */
	void setScreenSize(Coord size) {
		width = size.mLeft;
		height = size.mTop;
		// A loaded game already has a rabbit, so its boards are kept as they were.
		if (rabbit == null) {
			// Places a board every GAP rows from mid screen down, so a height of 470 gives rows
			// 235, 305, 375 and 445; the first board is always NORMAL, so the opening landing
			// cannot throw, hurt or drop the rabbit.
			for (int row = height / 2; row < height; row += GAP) {
				addPiece(pieces.isEmpty() ? NORMAL : random.nextInt(6), row);
			}
			standing = pieces.get(0);
			// 34 centres the 32-wide rabbit on the 100-wide board, and 48 rows up puts its feet on
			// the board's top row.
			rabbit = new RoleState(standing.getX() + 34, standing.getRow() - 48);
		}
	}

	boolean hasSavedGame() {
		return savedGame;
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	void setTilt(float tilt) {
		this.tilt = tilt;
	}

	void onTouchDown() {
		// While paused, run keeps drawing frames and only tick stands still.
		paused = !paused;
	}

	public void run() {
		while (running) {
			tick();
			// lockCanvas gives null while the surface cannot be drawn on; the world still moves on
			// that loop, but no frame is drawn.
			Canvas canvas = holder.lockCanvas();
			if (canvas != null) {
				try {
					draw(canvas);
				} finally {
					// In finally so that a failing draw still releases the surface.
					holder.unlockCanvasAndPost(canvas);
				}
			}
			// The frame just drawn already shows the dead rabbit, because tick set over before
			// draw ran.
			if (over) {
				Message msg = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("1", score);
				msg.setData(data);
				handler.sendMessage(msg);
				return;
			}
			try {
				sleep(TICK_MS);
			} catch (InterruptedException e) {
				// An interrupt ends the thread at once, without posting a score.
				return;
			}
		}
	}

	/** Moves the world one tick, unless paused or over. */
	synchronized void tick() {
		if (paused || over) return;

		// The boards rise. Those gone under the top bar count as floors passed; an unstable one
		// gives way once its delay, started by the rabbit standing on it, runs out.
		for (int i = pieces.size() - 1; i >= 0; i--) {
			Piece p = pieces.get(i);
			p.moveVirtualY(-RISE);
			// For a 20-row board this happens once its top reaches row -5 or higher.
			if (p.getBottomRow() < TOP) {
				remove(p);
				score++;
			} else if (p.getType() == UNSTABLE && (p == standing || p.isUnstableDelayArmed())
					&& p.tickUnstableDelay()) {
				// Once the delay is started it keeps counting after the rabbit steps off, and a
				// board that gives way is not counted as a floor.
				remove(p);
			}
		}
		// The last entry is the bottom board: when it has risen to 470 - 70 = 400, a new board
		// comes in at the bottom edge.
		if (pieces.isEmpty() || pieces.get(pieces.size() - 1).getRow() <= height - GAP) {
			addPiece(random.nextInt(6), height);
		}

		if (standing != null) {
			if (standing.getType() == MOVING_LEFT) rabbit.moveX(-CARRY);
			if (standing.getType() == MOVING_RIGHT) rabbit.moveX(CARRY);
			// Keeps the rabbit 48 rows above its board, so it rises with the board.
			rabbit.setVirtualY(standing.getVirtualY() - 480);
		}

		// The cast truncates toward zero: with power 80, a tilt of 2 gives -4, and any tilt
		// smaller than 0.5 in size gives 0; a positive tilt moves the rabbit left.
		int dx = (int) (-tilt * view.power / 40);
		rabbit.moveX(dx);
		// Clamps the rabbit to the screen, so at width 320 its x stops at 288.
		if (rabbit.getX() < 0) rabbit.setX(0);
		if (rabbit.getRight() > width) rabbit.moveX(width - rabbit.getRight());
		// Walking off the edge of a board starts the fall on this same tick.
		if (standing != null && !onBoard(standing)) standing = null;

		if (standing == null) {
			// The feet row before the fall, kept for the crossing test below.
			int bottom = rabbit.getBottomRow();
			fallSpeed = Math.min(fallSpeed + GRAVITY, MAX_FALL);
			rabbit.moveVirtualY(fallSpeed);
			// Runs only while the rabbit moves down; boards are scanned top to bottom, so the
			// highest one crossed wins.
			for (int i = 0; fallSpeed > 0 && i < pieces.size(); i++) {
				Piece p = pieces.get(i);
				// Landing needs the feet at or above the board's top before the fall, allowing the
				// one row the board rose, and at or below it after. From feet at 300 and a board
				// now at 299, 300 <= 300 holds and, after a 3-unit fall, 300 >= 299, so the rabbit
				// lands.
				if (onBoard(p) && bottom <= p.getRow() + RISE / 10 && rabbit.getBottomRow() >= p.getRow()) {
					land(p);
					break;
				}
			}
		}
		// Standing gives 0 to 2 and falling gives 3 to 5, plus 1 when moving left and 2 when
		// moving right, so a falling rabbit steered right is 5.
		rabbit.setRoleStatus((standing != null ? 0 : 3) + (dx < 0 ? 1 : dx > 0 ? 2 : 0));

		// The ceiling hurts, and drops the rabbit through the board that carried it up.
		if (rabbit.getRow() < TOP) {
			hurt();
			// 200 units, which is 20 rows below the board's top, puts the rabbit's top at the
			// board's bottom edge; with no board, the rabbit is put at row 16, just under the bar.
			rabbit.setVirtualY(standing != null ? standing.getVirtualY() + 200 : TOP * 10);
			standing = null;
			fallSpeed = 0;
		}

		Integer kind = standing == null ? null : food.get(standing);
		// The food is drawn from column x+38 and spans to x+62, so it is eaten only while the
		// rabbit overlaps that span: a rabbit at 134 on a board at 100 covers 134 to 166, which
		// meets 138 to 162.
		if (kind != null && rabbit.getRight() > standing.getX() + 38 && rabbit.getX() < standing.getX() + 62) {
			food.remove(standing);
			// Capped, so 9 + 3 gives 10.
			hp = Math.min(MAX_HP, hp + FOOD_HP);
			play(6);
		}

		// The game ends when HP is zero or less, or when the rabbit's top row has dropped below
		// the screen.
		over = hp <= 0 || rabbit.getRow() > height;
	}

	/** Draws the frame for the present tick. */
	void draw(Canvas canvas) {
		// Drawn back to front, so the top bar and texts cover anything that has risen under them.
		canvas.drawBitmap(view.background, 0, 0, null);
		for (Piece p : pieces) {
			canvas.drawBitmap(board(p), p.getX(), p.getRow(), null);
			Integer kind = food.get(p);
			if (kind != null) canvas.drawBitmap(foods[kind - 1], p.getX() + 38, p.getRow() - 24, null);
		}
		// frames was built in the constructor as standing, then four falling, four left and four
		// right images, and nextFrame picks the index into it.
		canvas.drawBitmap(over ? view.rabbitDeadman : frames[rabbit.nextFrame()], rabbit.getX(), rabbit.getRow(), null);

		view.topBar.setBounds(0, 0, width, TOP);
		view.topBar.draw(canvas);
		view.hpBarTotal.setBounds(width - 105, TOP + 6, width - 5, TOP + 14);
		view.hpBarTotal.draw(canvas);
		// The remaining bar is 100 columns at full HP and scales by hp / MAX_HP, so hp 7 draws 70;
		// max keeps a negative hp from drawing a reversed bar.
		view.hpBarRemain.setBounds(width - 105, TOP + 6, width - 105 + 100 * Math.max(hp, 0) / MAX_HP, TOP + 14);
		view.hpBarRemain.draw(canvas);
		canvas.drawText("第 " + score + " 层", 5, TOP + 18, view.leftTextPaint);
		canvas.drawText("生命", width - 110, TOP + 18, view.rightTextPaint);
	}

	/** Stores the rabbit, each board and this thread's own values, unless the game is over. */
	synchronized void saveGame() {
		// A finished game is never stored, so the next thread starts a fresh one.
		if (over) return;
		rabbit.saveState(context);
		SharedPreferences.Editor editor = context.getSharedPreferences("GAME", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < pieces.size(); i++) {
			Piece p = pieces.get(i);
			p.saveState(context, "PIECE" + i);
			// Stored under the same index i as its board, which is how the constructor reads it
			// back.
			editor.putInt("food" + i, food.containsKey(p) ? food.get(p) : 0);
		}
		// indexOf gives -1 for a null standing.
		editor.putInt("count", pieces.size())
				.putInt("standing", pieces.indexOf(standing))
				.putInt("score", score)
				.putInt("hp", hp)
				.putInt("fallSpeed", fallSpeed)
				.commit();
	}

	private void addPiece(int type, int row) {
		// The bound keeps the 100-wide board on screen and needs a width above 100, because
		// nextInt rejects a bound of zero or less.
		Piece p = new Piece(random.nextInt(width - 100), row, type, 2, 3);
		pieces.add(p);
		// On average one board in five carries food, of a kind from 1 to 8.
		if (random.nextInt(5) == 0) food.put(p, 1 + random.nextInt(8));
	}

	/**
	 * Every removal in this class goes through here, so food and standing never keep a board that
	 * has left pieces.
	 */
	private void remove(Piece p) {
		pieces.remove(p);
		food.remove(p);
		if (p == standing) standing = null;
	}

	private boolean onBoard(Piece p) {
		// Checks column overlap only; callers check the rows.
		return rabbit.getRight() > p.getX() && rabbit.getX() < p.getRight();
	}

	private void land(Piece p) {
		standing = p;
		fallSpeed = 0;
		rabbit.setVirtualY(p.getVirtualY() - 480);
		play(Math.min(p.getType() + 1, 5));
		// A spring undoes the landing at once, so neither carry nor food applies to it.
		if (p.getType() == SPRING) {
			standing = null;
			fallSpeed = -SPRING_THROW;
		} else if (p.getType() == SPIKED) {
			hurt();
		}
	}

	private void hurt() {
		hp -= HURT;
		if (view.vibrateOn) view.vibrator.vibrate(100);
	}

	private void play(int key) {
		// soundMap is looked up by keys 1 to 6 and unboxed, so each of those keys must be present.
		if (view.soundOn) view.soundPool.play(view.soundMap.get(key), 1f, 1f, 0, 0, 1f);
	}

	private Bitmap board(Piece p) {
		switch (p.getType()) {
		case UNSTABLE:
			return p.nextStep() == 0 ? view.footboardUnstable1 : view.footboardUnstable2;
		case SPRING:
			return view.footboardSpring;
		case SPIKED:
			return view.footboardSpiked;
		case MOVING_LEFT:
			return p.nextStep() == 0 ? view.footboardMovingLeft1 : view.footboardMovingLeft2;
		case MOVING_RIGHT:
			return p.nextStep() == 0 ? view.footboardMovingRight1 : view.footboardMovingRight2;
		default:
			return view.footboardNormal;
		}
	}
}
