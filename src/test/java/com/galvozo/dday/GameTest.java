/*
 * Starts a new game from the launcher through GameDriver and checks its opening state. The welcome
 * text names turn 15, each side has more than ten units on the map, more than ten cities have a
 * size, and the year is 1944. The game's arrays are read by field name through the driver, so
 * these checks follow the game's field names. Finally the map is drawn and the bottom bar is
 * checked.
 */
package com.galvozo.dday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

	@Test
	public void playStartsNewGameOnTheMap() throws Exception {
		GameDriver d = GameDriver.startFromMain();
		Intent welcome = d.nextStarted();
		assertEquals(Anyview.class.getName(), welcome.getComponent().getClassName());
		assertTrue(welcome.getStringExtra("iiString").contains("turn 15"));

		// A slot counts when it has a type and an x position. Ownership is looked up through
		// UT_PID, indexed by the unit's type: id 1 counts for the player, any other id counts for
		// the AI.
		int[] ut = d.ints("UT"), utPid = d.ints("UT_PID"), ux = d.ints("uX");
		int player = 0, ai = 0;
		for (int u = 0; u < 250; u++)
			if (ut[u] > -1 && ux[u] > -1) {
				if (utPid[ut[u]] == 1) player++; else ai++;
			}
		assertTrue(player > 10 && ai > 10);
		int[] cityX = d.ints("CityX"), citySize = d.ints("CitySize");
		int cities = 0;
		// City slots 1 to 43 are scanned and index 0 is skipped; a city counts when it has an x
		// position and a size above zero.
		for (int c = 1; c < 44; c++) if (cityX[c] > -1 && citySize[c] > 0) cities++;
		assertTrue(cities > 10);
		assertEquals(1944, d.get("TurnYY"));

		d.returnToGame();
		Bitmap screen = d.draw();
		// the bottom bar's buttons are drawn black under the map
		int h = screen.getHeight(), buty = h / 9 + 1;
		// With the bar height h/9+1, a 900-pixel screen gives buty 101 and samples y = 900 - 25 -
		// 12 = 863. OR-ing with 0 leaves the int unchanged.
		assertEquals(0xff000000, screen.getPixel(4, h - buty / 4 - buty / 8) | 0);
		// The map's centre pixel must differ from a pixel in the middle of the bar, so the map was
		// drawn above it.
		assertTrue(screen.getPixel(screen.getWidth() / 2, h / 2) != screen.getPixel(4, h - buty / 2));
	}
}
