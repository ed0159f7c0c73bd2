package com.galvozo.dday;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.io.OutputStreamWriter;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Drives Game as a player does: started from Main's Play, touched on its Panel. */
class GameDriver {
	final ActivityController<Game> controller;
	final Game game;
	final View panel;

	GameDriver(ActivityController<Game> controller) {
		this.controller = controller;
		this.game = controller.get();
		// Game's own view is the first child of the activity's content frame. Touches and frames
		// go to it directly.
		this.panel = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	static void writeFile(String name, String text) throws Exception {
		// Mode 0 is Context.MODE_PRIVATE, so an earlier file of the same name is replaced, not
		// appended to.
		OutputStreamWriter w = new OutputStreamWriter(RuntimeEnvironment.getApplication().openFileOutput(name, 0));
		w.write(text);
		w.close();
	}

	/** Main's Play with a saved username, then the Game that it starts. */
	static GameDriver startFromMain() throws Exception {
		return startFromMain("Tester");
	}

	static GameDriver startFromMain(String userName) throws Exception {
		writeFile("username.txt", userName);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_play).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class, intent);
		// the same dice every run, so that a test meets the same map and battles
		Field dice = Game.class.getDeclaredField("RandomUtil");
		dice.setAccessible(true);
		dice.set(controller.get(), new java.util.Random(1944));
		GameDriver d = new GameDriver(controller.setup());
		d.draw();
		return d;
	}

	/** A new game from Main's Play, back on the map after the welcome text. */
	static GameDriver newGame() throws Exception {
		GameDriver d = startFromMain();
		d.nextStarted();
		d.returnToGame();
		return d;
	}

	/** The screen that Game started last (Anyview, AnyList, ...), or null. */
	Intent nextStarted() {
		return shadowOf(game).getNextStartedActivity();
	}

	/** Back from a screen that covered the game, as Android brings the game back. */
	void returnToGame() {
		// This is the order Android runs when a screen that covered the game finishes.
		controller.pause().stop().restart().start().resume();
		panel.onWindowFocusChanged(true);
		idle();
		draw();
	}

	void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	Object get(String name) throws Exception {
		return field(name).get(owner(name));
	}

	void set(String name, Object value) throws Exception {
		field(name).set(owner(name), value);
	}

	int[] ints(String name) throws Exception {
		Object a = get(name);
		int[] out = new int[java.lang.reflect.Array.getLength(a)];
		// This is a copy widened to int, so writes to it never reach the game. To change state,
		// cast get() to the real array type.
		for (int i = 0; i < out.length; i++) out[i] = ((Number) java.lang.reflect.Array.get(a, i)).intValue();
		return out;
	}

	/**
	 * Game's fields are looked up first, so a name declared on both Game and the panel always
	 * means Game's.
	 */
	private Object owner(String name) {
		try {
			Game.class.getDeclaredField(name);
			return game;
		} catch (NoSuchFieldException e) {
			return panel;
		}
	}

	private Field field(String name) throws Exception {
		Field f;
		try {
			f = Game.class.getDeclaredField(name);
		} catch (NoSuchFieldException e) {
			f = panel.getClass().getDeclaredField(name);
		}
		f.setAccessible(true);
		return f;
	}

	Bitmap draw() {
		// The panel must already be laid out. A zero width or height makes createBitmap throw.
		Bitmap b = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		panel.draw(new Canvas(b));
		return b;
	}

	/** A press and release at a screen point; a long press holds it for two seconds. */
	void touch(float x, float y, boolean longPress) {
		long t = SystemClock.uptimeMillis();
		// Both events share down time t, so the hold the game sees is u - t: 0 ms for a tap, 2000
		// ms for a long press.
		panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (longPress) ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		long u = SystemClock.uptimeMillis();
		panel.dispatchTouchEvent(MotionEvent.obtain(t, u, MotionEvent.ACTION_UP, x, y, 0));
		try {
			// Read before draw(), because a frame shows the note and then clears it.
			note = (String) get("aNote");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		draw();
	}

	/** The status-line note that the last touch set (a frame shows it, then clears it). */
	String note;

	/** Taps the centre of hex (x, y), after centring the map on it as a player would scroll. */
	void tapHex(int x, int y) throws Exception {
		set("fMapX", x);
		set("fMapY", y);
		draw();
		int hex = Core.HEXX;
		int toX = (Integer) get("ToMapX"), toY = (Integer) get("ToMapY");
		float sy = toY * hex + hex / 2f;
		// Odd rows sit half a hex to the right. E.g. HEXX 64, ToMapX 5, odd y: 5*64 + 32 + 32 =
		// 384.
		float sx = toX * hex + hex / 2f + (y % 2 == 1 ? hex / 2 : 0);
		touch(sx, sy, false);
	}

	/** Taps button i (0..3) of the bottom bar. */
	void tapBar(int i, boolean longPress) {
		int w = panel.getWidth(), h = panel.getHeight();
		// The bar is buty high. E.g. h 900 gives buty 101 and a tap at y 900 - 25 - 25.25 =
		// 849.75, in the centre of quarter i across.
		int buty = h / 9 + 1;
		touch(w / 4f * i + w / 8f, h - buty / 4 - buty / 4f, longPress);
	}

	/** Opens the MENU and taps its row i, counted from the top (0 exit ... 7 end turn, 8 campaign status), once the menu takes taps. */
	void tapMenuRow(int i) throws Exception {
		tapBar(3, false);
		if ((Integer) get("menuMain") != 1) throw new AssertionError("the menu did not open");
		// The menu ignores taps until a second has passed since it opened.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		int buty = (Integer) get("BUTY");
		// Rows are BUTY tall from the top of the panel. This taps the middle of row i.
		touch(panel.getWidth() / 2f, buty * i + buty / 2f, false);
	}

	/** Marks the player's units DONE (as markUnitDone does), then MENU, END TURN and YES; the next frame ends the turn. */
	void askToEndTurn() throws Exception {
		int[] ut = ints("UT"), pid = ints("UT_PID");
		byte[] known = (byte[]) get("uKnown");
		// There are 250 unit slots. Only values below 96 are raised, so a unit already at 97 (done
		// for good) keeps its mark.
		for (int u = 0; u < 250; u++) if (ut[u] > -1 && pid[ut[u]] == 1 && known[u] < 96) known[u] = 96;
		tapMenuRow(7);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		draw();
	}

	/** Ends the turn as a player does, and runs the AI's moves until the next turn begins. */
	void endTurn() throws Exception {
		int turn = (Integer) get("TUC");
		askToEndTurn();
		// Capped at 600 simulated seconds, so an AI turn that never ends fails the test instead of
		// hanging it.
		for (int i = 0; i < 600 && (Integer) get("TUC") == turn; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		draw();
	}
}
