/*
 * Checks the settings screens and how settings move between memory, settings.txt and a running
 * game. settingsNow snapshots every static int of Settings plus Core.DB_DL_MAX. keep stores that
 * snapshot and three Core fields before each test, and putBack restores them afterwards, because
 * these statics outlive a test. cycleRows taps each visible row until its values come back to
 * where they started. After each tap it checks the label, the colour, and that loadSettings
 * reproduces what is in memory. Other tests cover files that are cut short or come from older
 * versions, and settings reaching the game's bitmaps.
 */
package com.galvozo.dday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	/**
	 * Snapshot from settingsNow taken before the test; putBack walks the fields in the same order
	 * to write it back.
	 */
	private int[] defaults;
	/**
	 * UNSAVED_DATA_IN_SETTINGS, HEXX and DB_ID as found, in that order.
	 */
	private int[] core;

	/** Every static int of Settings, and Core.DB_DL_MAX last. */
	private static int[] settingsNow() throws Exception {
		int[] out = new int[0];
		// Grows the array by one for each static int field, in getDeclaredFields order, which
		// putBack repeats with the same filter.
		for (Field f : Settings.class.getDeclaredFields())
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
				out = Arrays.copyOf(out, out.length + 1);
				out[out.length - 1] = f.getInt(null);
			}
		out = Arrays.copyOf(out, out.length + 1);
		out[out.length - 1] = Core.DB_DL_MAX;
		return out;
	}

	/** Puts back the static state that the test found. */
	private void putBack() throws Exception {
		int i = 0;
		for (Field f : Settings.class.getDeclaredFields())
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) f.setInt(null, defaults[i++]);
		Core.DB_DL_MAX = defaults[i];
		Core.UNSAVED_DATA_IN_SETTINGS = core[0];
		Core.HEXX = core[1];
		Core.DB_ID = core[2];
	}

	/** As a new process starts: nothing unsaved, and these three as declared. */
	private void newProcess() throws Exception {
		putBack();
		Core.UNSAVED_DATA_IN_SETTINGS = 0;
		Settings.diffLevel = 0;
		Settings.iconSet = 1;
		Settings.BGP = 2;
	}

	@Before
	public void keep() throws Exception {
		defaults = settingsNow();
		core = new int[] {Core.UNSAVED_DATA_IN_SETTINGS, Core.HEXX, Core.DB_ID};
	}

	@After
	public void restore() throws Exception {
		putBack();
	}

	/**
	 * Taps every visible row of a settings screen round its whole cycle: each tap changes the
	 * label and a setting, the row is grey exactly when it reads OFF (or NORMAL), and
	 * settings.txt then holds what is in memory. Returns the number of rows.
	 */
	private int cycleRows(Activity screen) throws Exception {
		// Expects the content's first child to hold one child whose children are the rows, each a
		// TextView.
		ViewGroup rows = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		rows = (ViewGroup) rows.getChildAt(0);
		int n = 0;
		for (int r = 0; r < rows.getChildCount(); r++) {
			TextView row = (TextView) rows.getChildAt(r);
			if (row.getVisibility() != View.VISIBLE) continue;
			n++;
			int[] start = settingsNow();
			int taps = 0;
			do {
				String label = row.getText().toString();
				int[] was = settingsNow();
				row.performClick();
				taps++;
				String now = row.getText().toString();
				// Every tap must change the label and at least one value in the snapshot.
				assertFalse(label, now.equals(label));
				assertFalse(now, Arrays.equals(was, settingsNow()));
				// Bracketed hints are stripped before searching for OFF or NORMAL, so a hint
				// cannot mark a row as off; "over OFF" is searched in the full label.
				String shown = now.replaceAll("\\(.*?\\)", "");
				boolean off = shown.contains("OFF") || shown.contains("NORMAL") || now.contains("over OFF");
				// the code leaves the icon set row in its default colour and the pattern row white
				if (row instanceof Button && row.getId() != R.id.backgroundpattern && row.getId() != R.id.icon_set)
					assertEquals(now, off, row.getCurrentTextColor() != Color.WHITE);
				int[] mem = settingsNow();
				// Loading settings.txt must give back the values in memory, so each tap must also
				// have saved the file.
				new Settings().loadSettings(screen);
				assertArrayEquals(now, mem, settingsNow());
			} while (!Arrays.equals(start, settingsNow()) && taps < 40);
			// After a full cycle the row must leave every value as it found it.
			assertArrayEquals(row.getText().toString(), start, settingsNow());
		}
		return n;
	}

	@Test
	public void gearScreenCyclesItsFourteenSettings() throws Exception {
		// Sets DB_DL_MAX first so the row that cycles it starts from a known value.
		Core.DB_DL_MAX = 30;
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_logo).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingsView2.class.getName(), intent.getComponent().getClassName());
		SettingsView2 screen = Robolectric.buildActivity(SettingsView2.class, intent).setup().get();
		assertEquals(14, cycleRows(screen));
	}

	@Test
	public void gameMenuScreenCyclesEverySettingAndFontSize() throws Exception {
		GameDriver d = GameDriver.startFromMain();
		d.nextStarted();
		d.returnToGame();
		d.draw();
		// Taps bar button 3 and moves the clock 500 ms. It then touches the panel's centre at 6.5
		// bar heights, with the bar height taken as panel height / 9 + 1.
		d.tapBar(3, false);
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		int buty = d.panel.getHeight() / 9 + 1;
		d.touch(d.panel.getWidth() / 2f, buty * 6.5f, false);
		Intent intent = d.nextStarted();
		assertEquals(SettingsView.class.getName(), intent.getComponent().getClassName());
		// The menu key must also open SettingsView.
		d.panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(SettingsView.class.getName(), d.nextStarted().getComponent().getClassName());

		SettingsView screen = Robolectric.buildActivity(SettingsView.class, intent).setup().get();
		TextView font = screen.findViewById(R.id.title_fontsize);
		assertEquals("Map Font Size = " + Settings.foSize + " px (tap to chance)", font.getText().toString());
		// 45 rows shown (the quotations row is hidden) and the font size line
		assertEquals(46, cycleRows(screen));
	}

	@Test
	public void gearScreenOpensOnASettingsFileCutShortBySave() throws Exception {
		newProcess();
		// A seven-field line, as a save cut short: the fourth field's 60 must reach
		// Settings.fatLimit, and difficulty must read NORMAL.
		GameDriver.writeFile("settings.txt", "1014|143|0|60|1|1|2");
		SettingsView2 gear = Robolectric.buildActivity(SettingsView2.class).setup().get();
		assertEquals(60, Settings.fatLimit);
		assertTrue(((TextView) gear.findViewById(R.id.difficulty_level)).getText().toString().contains("NORMAL"));
	}

	@Test
	public void settingsLineOfAnOlderVersionLeavesItsMissingFieldsAsTheyWere() throws Exception {
		newProcess();
		Core.UNSAVED_DATA_IN_SETTINGS = 1;
		// Setting the unsaved flag to 1 makes saveSettings write a full line, which is read back
		// here.
		new Settings().saveSettings(RuntimeEnvironment.getApplication(), 143);
		String line = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "settings.txt").toPath()));
		Robolectric.buildActivity(SettingsView2.class).setup();
		int[] full = settingsNow();
		// an older version wrote fields 0 to 43 only
		GameDriver.writeFile("settings.txt", String.join("|", Arrays.copyOf(line.split("\\|"), 44)) + "|");
		newProcess();
		Robolectric.buildActivity(SettingsView2.class).setup();
		assertArrayEquals(full, settingsNow());
	}

	private static boolean same(Bitmap b, Activity a, int id) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inScaled false decodes the resource at its stored pixel size, so sameAs compares like
		// with like; a null bitmap gives false.
		o.inScaled = false;
		return b != null && b.sameAs(BitmapFactory.decodeResource(a.getResources(), id, o));
	}

	@Test
	public void settingsReachTheFileAndTheNextGame() throws Exception {
		// the gear's screen: HARD, for the next new game
		newProcess();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_logo).performClick();
		ActivityController<SettingsView2> gear = Robolectric.buildActivity(SettingsView2.class, shadowOf(main).getNextStartedActivity()).setup();
		// One tap moves difficulty from 0 to 10, shown as HARD.
		gear.get().findViewById(R.id.difficulty_level).performClick();
		// Pausing, stopping and destroying the screen makes it leave as it would on closing,
		// before the game starts.
		gear.pause().stop().destroy();

		newProcess();
		GameDriver d = GameDriver.startFromMain();
		assertEquals(10, Settings.diffLevel);
		assertEquals(10, d.get("iDiffLevel"));
		// Slot 2 of MyGr must hold the default icon set's UK air picture.
		assertTrue(same((Bitmap) ((Object[]) d.get("MyGr"))[2], d.game, R.drawable.real_all_air_uk));

		// the game's screen: NATO icons and pattern 3, then back to the map
		d.panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		// The first started intent is the welcome text and is dropped; the second is SettingsView.
		d.nextStarted();
		ActivityController<SettingsView> in = Robolectric.buildActivity(SettingsView.class, d.nextStarted()).setup();
		// One tap each moves iconSet from 1 to 2 and BGP from 2 to 3, as asserted below.
		in.get().findViewById(R.id.icon_set).performClick();
		in.get().findViewById(R.id.backgroundpattern).performClick();
		in.pause().stop().destroy();
		d.returnToGame();
		Object[] gr = (Object[]) d.get("MyGr");
		assertTrue(same((Bitmap) gr[2], d.game, R.drawable.nato_all_air_uk));
		assertTrue(same((Bitmap) gr[0], d.game, R.drawable.z_background_pattern_03));
		// The game is destroyed before the next newProcess, which resets the statics.
		d.controller.pause().stop().destroy();

		// a new process reads them back: the gear's screen and the game
		newProcess();
		SettingsView2 again = Robolectric.buildActivity(SettingsView2.class).setup().get();
		assertTrue(((TextView) again.findViewById(R.id.difficulty_level)).getText().toString().contains("HARD"));
		// newProcess resets iconSet to 1 and BGP to 2, so reading 2 and 3 afterwards shows they
		// came from settings.txt.
		newProcess();
		d = GameDriver.startFromMain();
		assertEquals(2, Settings.iconSet);
		assertEquals(3, Settings.BGP);
		gr = (Object[]) d.get("MyGr");
		assertTrue(same((Bitmap) gr[2], d.game, R.drawable.nato_all_air_uk));
		assertTrue(same((Bitmap) gr[0], d.game, R.drawable.z_background_pattern_03));
	}
}
