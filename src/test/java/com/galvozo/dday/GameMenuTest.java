/*
 * Plays Game's menu, unit list, bottom bar, resource placement, map gestures and hardware keys
 * through GameDriver, which starts each game from Main with fixed dice and touches the panel at
 * computed screen points. Each test then reads or writes Game and panel fields by reflection, and
 * checks either that state or the Intent of the screen that Game started. Tests change static
 * settings (volume-button mode, full-map-or-focus mode, Core.gUID, the unsaved-settings flag), and
 * the reset after each test puts them back to fixed values.
 */
package com.galvozo.dday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The game's menu, unit list, bottom bar, resources, map gestures and keys, used as a player does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameMenuTest {

	/**
	 * Runs after every test, pass or fail. Static fields outlive a single test, so without this
	 * reset one test's key mode or unit handoff would change how the next test's game behaves.
	 */
	@After
	public void resetStatics() {
		Settings.volBut = 0;
		Settings.FullMapOrFocus = 1;
		Core.UNSAVED_DATA_IN_SETTINGS = 0;
		Core.gUID = "";
	}

	/**
	 * Pops the latest started Intent and checks which screen it targets. If nothing was started,
	 * the Intent is null and the test fails on getComponent.
	 */
	private static Intent started(GameDriver d, Class<?> screen) {
		Intent i = d.nextStarted();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Anyview receives its text in the "iiString" extra, so this returns the shown text while also
	 * checking that Anyview was the screen.
	 */
	private static String text(GameDriver d) {
		return started(d, Anyview.class).getStringExtra("iiString");
	}

	/**
	 * Both halves of the key press are sent, then a frame is drawn, because some of Game's state
	 * changes only take effect during a frame.
	 */
	private static void key(GameDriver d, int code) {
		d.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		d.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		d.draw();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The own unit alone on its hex with strength and move points, from index from on. */
	private static int loneCombatUnit(GameDriver d, int from) throws Exception {
		// Scans all 250 unit slots. uMap counts the units on each hex, so a count of 1 means the
		// unit is alone there. A caller can pass from = c + 1 to get a second, different unit. The
		// scan returns -1 when no slot qualifies.
		int[] ut = d.ints("UT"), ux = d.ints("uX"), uy = d.ints("uY"), pid = d.ints("UT_PID"), str = d.ints("UT_STR"), mp = d.ints("uMP");
		byte[][] uMap = (byte[][]) d.get("uMap");
		for (int u = from; u < 250; u++)
			if (ut[u] > -1 && ux[u] > -1 && pid[ut[u]] == 1 && str[ut[u]] > 0 && mp[u] > 0 && uMap[ux[u]][uy[u]] == 1) return u;
		return -1;
	}

	private static void assertCentredOnSelection(GameDriver d) throws Exception {
		// zUID is the selected unit (-1 for none). Centring means the map's focus hex fMapX/fMapY
		// equals that unit's uX/uY.
		int z = (Integer) d.get("zUID");
		assertTrue(z > -1);
		assertEquals(d.ints("uX")[z], d.get("fMapX"));
		assertEquals(d.ints("uY")[z], d.get("fMapY"));
	}

	@Test
	public void menuRowsOpenTheirScreens() throws Exception {
		// Rows are counted from the top of the menu. Row 2 shows the welcome text again and closes
		// the menu (menuMain 0). Row 4 opens the store listing with ACTION_VIEW, row 5 opens the
		// unit list, row 6 opens the settings and row 8 shows the campaign status.
		GameDriver d = GameDriver.newGame();
		d.tapMenuRow(2);
		assertEquals(d.get("iWelcome"), text(d));
		assertEquals(0, d.get("menuMain"));
		d.tapMenuRow(4);
		Intent store = d.nextStarted();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.galvozo.dday", store.getDataString());
		d.tapMenuRow(5);
		assertTrue(started(d, AnyList.class).getStringExtra("iiString").contains("4th US Division\n    (MP:2/2"));
		d.tapMenuRow(6);
		started(d, SettingsView.class);
		d.tapMenuRow(8);
		assertTrue(text(d).startsWith("CAMPAIGN STATUS\n# June 6th 1944, turn:"));
	}

	@Test
	public void statisticsAfterTurnFiveATapClosesThem() throws Exception {
		GameDriver d = GameDriver.newGame();
		d.tapMenuRow(3);
		assertTrue(text(d).startsWith("STATISTICS\n\nStatistics view will be available"));
		assertEquals(0, d.get("menuStat"));

		// Moves the turn counter past five; from then on row 3 draws the statistics in place of
		// the text.
		d.set("TUC", 6);
		d.tapMenuRow(3);
		// DrawStats covers the map in black
		int w = d.panel.getWidth(), h = d.panel.getHeight();
		// menuStat is 9999 while the statistics cover the map. Any touch sets it back to 0 and
		// starts no screen.
		assertEquals(9999, d.get("menuStat"));
		assertEquals(0xff000000, d.draw().getPixel(w / 2, h / 2));
		d.touch(w / 2f, h / 2f, false);
		assertEquals(0, d.get("menuStat"));
		assertNotEquals(0xff000000, d.draw().getPixel(w / 2, h / 2));
		assertNull(d.nextStarted());
	}

	@Test
	public void newGameAsksBeforeDiscardingAndExitCloses() throws Exception {
		GameDriver d = GameDriver.newGame();
		GameDriver.writeFile("savegame.txt", "1033|");
		File save = new File(d.game.getFilesDir(), "savegame.txt");
		d.tapMenuRow(1);
		assertTrue(text(d).startsWith("WARNING\n\nIf you begin a new game"));
		// The warning comes as Anyview text together with a dialog. NO leaves the game running and
		// keeps the save file.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		d.idle();
		assertFalse(d.game.isFinishing());
		assertTrue(save.exists());
		d.tapMenuRow(1);
		// Discards the warning text's Intent, so that later checks only see what YES causes.
		d.nextStarted();
		// YES finishes Game and deletes savegame.txt. With no save left, the next start from Main
		// is a new game that shows its welcome text.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		d.idle();
		assertTrue(d.game.isFinishing());
		assertFalse(save.exists());

		// the next start is a fresh game, with its welcome text
		GameDriver e = GameDriver.startFromMain();
		assertTrue(text(e).startsWith("D-DAY 1944"));
		e.returnToGame();
		e.tapMenuRow(0);
		assertTrue(e.game.isFinishing());
	}

	@Test
	public void unitListSelectsAndCentresTheTappedUnit() throws Exception {
		GameDriver d = GameDriver.newGame();
		d.tapMenuRow(5);
		ActivityController<AnyList> list = Robolectric.buildActivity(AnyList.class, started(d, AnyList.class)).setup();
		ListView rows = list.get().getListView();
		assertTrue(rows.getAdapter().getCount() > 10);
		String row = (String) rows.getAdapter().getItem(3);
		// Clicking a row finishes the list and passes the first line of the row, the unit's name,
		// through Core.gUID.
		shadowOf(rows).performItemClick(3);
		assertTrue(list.get().isFinishing());
		assertEquals(row.substring(0, row.indexOf('\n')), Core.gUID);

		// On return, Game selects the unit with that name, empties Core.gUID and centres the map
		// on the unit.
		d.returnToGame();
		int z = (Integer) d.get("zUID");
		assertEquals(row.substring(0, row.indexOf('\n')), ((String[]) d.get("uName"))[z]);
		assertEquals("", Core.gUID);
		assertCentredOnSelection(d);
	}

	@Test
	public void bottomBarWithAUnitSelected() throws Exception {
		GameDriver d = GameDriver.newGame();
		// Two different lone units: c is used for NEXT, INFO, REL and DONE, and c2 for DONE,
		// UNDONE and the long press.
		int c = loneCombatUnit(d, 0), c2 = loneCombatUnit(d, c + 1);
		int[] ux = d.ints("uX"), uy = d.ints("uY");
		d.tapHex(ux[c], uy[c]);
		assertEquals(c, d.get("zUID"));
		// With a unit selected, the buttons are 0 NEXT, 1 DONE/UNDONE, 2 REL and 3 INFO. NEXT must
		// choose another unit and centre on it.
		d.tapBar(0, false); // NEXT
		assertNotEquals(c, d.get("zUID"));
		assertCentredOnSelection(d);
		// BACK clears the selection, so the tapHex below selects c afresh.
		key(d, KeyEvent.KEYCODE_BACK);

		d.tapHex(ux[c], uy[c]);
		d.tapBar(3, false); // INFO
		assertTrue(text(d).startsWith(((String[]) d.get("uName"))[c]));
		((byte[]) d.get("uFat"))[c] = 40;
		// REL with fatigue 40 leaves 20 and sets the unit's MP to 0.
		d.tapBar(2, false); // REL
		assertEquals(20, d.ints("uFat")[c]);
		assertEquals(0, d.ints("uMP")[c]);
		d.tapBar(1, false); // DONE
		// DONE sets uKnown to 96 and clears the selection. The next block shows that a second tap
		// on the same button undoes DONE and keeps the unit selected.
		assertEquals(96, d.ints("uKnown")[c]);
		assertEquals(-1, d.get("zUID"));

		d.tapHex(ux[c2], uy[c2]);
		d.tapBar(1, false);
		assertEquals(96, d.ints("uKnown")[c2]);
		d.tapHex(ux[c2], uy[c2]);
		d.tapBar(1, false); // UNDONE
		assertTrue(d.ints("uKnown")[c2] < 96);
		assertEquals(c2, d.get("zUID"));
		// The long press holds the touch for two seconds. The test expects uKnown 97 and a MARK
		// DONE text.
		d.tapBar(1, true); // a long press marks it done for good
		assertEquals(97, d.ints("uKnown")[c2]);
		assertTrue(text(d).startsWith("MARK DONE\n\nCurrent unit marked permanently DONE"));
	}

	@Test
	public void bottomBarWithNoneSelectedAndResources() throws Exception {
		GameDriver d = GameDriver.newGame();
		// With nothing selected, button 2 becomes U:SIZE and button 1 becomes RES. Here NEXT
		// selects a unit and centres on it.
		d.tapBar(2, false); // U:SIZE
		assertEquals(1, d.get("uSize"));
		d.tapBar(0, false); // NEXT
		assertCentredOnSelection(d);
		key(d, KeyEvent.KEYCODE_BACK);

		// BUTY is the row height, used below to reach the second row of the receiver list.
		int c = loneCombatUnit(d, 0), h = d.panel.getHeight(), buty = (Integer) d.get("BUTY");
		d.tapBar(1, false); // RES
		// menuRes 2 means the resource list is open. A touch 10 pixels above the bottom edge hits
		// its lowest row, and RESID becomes that resource's unit slot.
		assertEquals(2, d.get("menuRes"));
		d.touch(100, h - 10, false); // the lowest row: pontoons
		int res = (Integer) d.get("RESID");
		assertEquals("Pontoons", ((String[]) d.get("UT_NAME"))[d.ints("UT")[res]]);
		// Tapping a lone unit's hex gives it the resource at once: the resource's uWithUnit points
		// at the unit, the unit's note names the resource, and RESID goes back to -1.
		d.tapHex(d.ints("uX")[c], d.ints("uY")[c]);
		assertEquals(c, d.ints("uWithUnit")[res]);
		assertEquals("Pontoons", ((String[]) d.get("uNote"))[c]);
		assertEquals(-1, d.get("RESID"));

		// on a stack the receivers are listed, bottom up
		d.tapBar(1, false);
		d.touch(100, h - 10, false);
		res = (Integer) d.get("RESID");
		// Hex (8, 4) holds several units, so okUIDCC counts the candidates and ResMeID lists them
		// from the bottom row upwards. Index 1 is therefore the row one BUTY above the lowest.
		d.tapHex(8, 4);
		assertTrue((Integer) d.get("okUIDCC") > 1);
		int second = d.ints("ResMeID")[1];
		assertEquals(8, d.ints("uX")[second]);
		assertEquals(4, d.ints("uY")[second]);
		d.touch(100, h - buty - 10, false);
		assertEquals(second, d.ints("uWithUnit")[res]);
		assertEquals(0, d.get("okUIDCC"));
	}

	@Test
	public void mapScrollsZoomsAndJumpsFromTheMinimap() throws Exception {
		GameDriver d = GameDriver.newGame();
		d.set("fMapX", 12);
		d.set("fMapY", 11);
		d.draw();
		long t = SystemClock.uptimeMillis();
		// Dragging from (200, 300) to (100, 150) pulls the map up and left, so the focus hex moves
		// right and down from (12, 11).
		d.panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		d.panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 150, 0));
		d.panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 150, 0));
		assertTrue((Integer) d.get("fMapX") > 12 && (Integer) d.get("fMapY") > 11);

		// top left: +Z+ and -Z-
		Core.HEXX = 64;
		d.draw();
		// The top-left zoom buttons are one hex wide. At HEXX 64, x = 96 hits the second one,
		// which raises HEXX to 72. At 72, x = 180 hits the third one, which lowers HEXX back to
		// 64.
		d.touch(64 * 1.5f, 20, false);
		assertEquals(72, Core.HEXX);
		d.draw();
		d.touch(72 * 2.5f, 20, false);
		assertEquals(64, Core.HEXX);

		// a minimap cell is (MMS + 5) by (MMS + 4) pixels, one less on narrow screens
		d.draw();
		// The minimap starts at ZoomsMaxX and fills the rest of the width with 27 columns. Each
		// cell is cw wide and cw - 1 tall, so the touch lands just inside cell (22, 15).
		int left = (Integer) d.get("ZoomsMaxX"), cw = (d.panel.getWidth() - left) / 27, ch = cw - 1;
		// With FullMapOrFocus 1, a long press on the minimap moves the focus there without opening
		// the full map, and a short tap opens the full map.
		d.touch(left + 22 * cw + 1, 15 * ch + 1, true);
		assertEquals(22, d.get("fMapX"));
		assertEquals(15, d.get("fMapY"));
		assertEquals(false, d.get("isFullScreenMap"));
		d.touch(left + 22 * cw + 1, 15 * ch + 1, false);
		assertEquals(true, d.get("isFullScreenMap"));

		// on the full map a tap centres the map on the tapped hex, at the zoom it had
		d.draw();
		int hex = Core.HEXX, toX = (Integer) d.get("ToMapX"), toY = (Integer) d.get("ToMapY");
		// ToMapX/ToMapY is the screen hex of the focus hex (12, 11). Column 5 lies 5 - 12 hexes
		// away and row 9 lies 9 - 11 hexes away. Row 9 is odd, so its half-hex shift plus the
		// half-hex to the centre adds one whole hex to x, as in tapHex.
		d.touch((5 - 12 + toX) * hex + hex, (9 - 11 + toY) * hex + hex / 2f, false);
		assertEquals(5, d.get("fMapX"));
		assertEquals(9, d.get("fMapY"));
		assertEquals(64, Core.HEXX);

		// With FullMapOrFocus 0 the two gestures swap: a short tap moves the focus and a long
		// press opens the full map.
		Settings.FullMapOrFocus = 0;
		d.touch(left + 22 * cw + 1, 15 * ch + 1, false);
		assertEquals(22, d.get("fMapX"));
		d.touch(left + 22 * cw + 1, 15 * ch + 1, true);
		assertEquals(true, d.get("isFullScreenMap"));
	}

	@Test
	public void keysZoomSelectOpenSettingsAndStepBack() throws Exception {
		GameDriver d = GameDriver.newGame();
		// With volBut 1 the volume keys zoom: up takes HEXX from 64 to 56 and down takes it back
		// to 64. They select nothing, and MENU opens the settings.
		Settings.volBut = 1;
		Core.HEXX = 64;
		key(d, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(56, Core.HEXX);
		key(d, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(64, Core.HEXX);
		assertEquals(-1, d.get("zUID"));
		key(d, KeyEvent.KEYCODE_MENU);
		started(d, SettingsView.class);

		// back closes the full map, the selection, the menu, then warns before leaving
		int left = (Integer) d.get("ZoomsMaxX"), cw = (d.panel.getWidth() - left) / 27;
		// A touch at y = 1 hits the minimap's top row, which opens the full map. The first BACK
		// closes it and leaves the zoom alone.
		d.touch(left + 22 * cw + 1, 1, false);
		assertEquals(true, d.get("isFullScreenMap"));
		key(d, KeyEvent.KEYCODE_BACK);
		assertEquals(false, d.get("isFullScreenMap"));
		assertEquals(64, Core.HEXX);
		// With volBut 2, volume down selects a unit and centres on it. Each later BACK undoes one
		// layer: first the selection, then the open menu. The back after that only sets backOnce,
		// and the final one finishes Game.
		Settings.volBut = 2;
		key(d, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertCentredOnSelection(d);
		key(d, KeyEvent.KEYCODE_BACK);
		assertEquals(-1, d.get("zUID"));
		d.tapBar(3, false);
		key(d, KeyEvent.KEYCODE_BACK);
		assertEquals(0, d.get("menuMain"));
		key(d, KeyEvent.KEYCODE_BACK);
		assertEquals(true, d.get("backOnce"));
		assertFalse(d.game.isFinishing());
		key(d, KeyEvent.KEYCODE_BACK);
		assertTrue(d.game.isFinishing());
	}
}
