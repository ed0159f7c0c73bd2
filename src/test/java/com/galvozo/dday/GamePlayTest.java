/*
 * Plays turns through GameDriver: moving and fighting by taps, seizing cities, achievements and
 * their rewards, ending turns while the AI moves, reinforcements, saving and loading with damaged
 * saves, the free edition's endings, username switches and battle-marker limits. Helpers search
 * the 27 by 22 map and the 250 unit slots for the situation a test needs, then adjust Game's
 * fields by reflection to set it up. Private Game methods are called by reflection, with call
 * handling those that take and return ints. Tests that set Settings.animation to 0, so that the
 * turn ends at once, restore 800 in a finally block.
 */
package com.galvozo.dday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BiPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GamePlayTest {

	/** Calls one of Game's int methods; an int argument stands for a boolean where the method takes one (isUnitAt). */
	private static int call(GameDriver d, String name, int... args) throws Exception {
		// Every argument is passed as an int parameter. The result is cast to Integer, so only
		// methods returning int can be called this way.
		Class<?>[] types = new Class<?>[args.length];
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			types[i] = int.class;
			values[i] = args[i];
		}
		// isUnitAt takes a boolean third parameter, so there any nonzero value becomes true.
		if (name.equals("isUnitAt")) {
			types[2] = boolean.class;
			values[2] = args[2] != 0;
		}
		Method m = Game.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return (Integer) m.invoke(d.game, values);
	}

	/** A player combat unit alone on its hex, with MP, next to a hex that the test accepts. */
	private static int[] unitBeside(GameDriver d, boolean enemyThere) throws Exception {
		// Returns {unit, target x, target y, enemy unit or -1}. ints gives copies, but uMap, lMap
		// and eMap are Game's own arrays.
		int[] ut = d.ints("UT"), pid = d.ints("UT_PID"), ux = d.ints("uX"), uy = d.ints("uY"), mp = d.ints("uMP"), hp = d.ints("uHP");
		int[] str = d.ints("UT_STR"), utmp = d.ints("UT_MP");
		byte[][] umap = (byte[][]) d.get("uMap");
		int[][] lmap = (int[][]) d.get("lMap"), emap = (int[][]) d.get("eMap");
		Method river = Game.class.getDeclaredMethod("IsRiver", int.class, int.class, int.class, int.class, boolean.class);
		river.setAccessible(true);
		for (int u = 0; u < 250; u++) {
			// Units need strength and a move allowance. A unit meant to move also needs HP and MP
			// of at least 2 and must stand alone, so the move goes through.
			if (ut[u] < 0 || ux[u] < 0 || pid[ut[u]] != 1 || str[ut[u]] < 1 || utmp[ut[u]] < 1 || !enemyThere && (hp[u] < 2 || mp[u] < 2 || umap[ux[u]][uy[u]] != 1)) continue;
			for (int x = 0; x < 27; x++)
				for (int y = 0; y < 22; y++) {
					// Targets must be adjacent land with lMap from 1 to 999, and not behind a hex
					// pair for which IsRiver returns true.
					if (call(d, "DistTo", ux[u], uy[u], x, y) != 1 || lmap[x][y] < 1 || lmap[x][y] >= 1000) continue;
					if ((Boolean) river.invoke(d.game, ux[u], uy[u], x, y, true)) continue;
					// A move needs an empty hex with eMap 1. An attack needs an occupied hex with
					// eMap 2 where isUnitAt finds a unit. With the fixed dice each run meets the
					// same map, so the first match is stable.
					if (enemyThere ? umap[x][y] > 0 && emap[x][y] == 2 && call(d, "isUnitAt", x, y, 0) > -1 : umap[x][y] == 0 && emap[x][y] == 1) return new int[]{u, x, y, enemyThere ? call(d, "isUnitAt", x, y, 0) : -1};
				}
		}
		throw new AssertionError("no such unit");
	}

	@Test
	public void tapSelectsUnitAndTapOnReachableHexMovesIt() throws Exception {
		GameDriver d = GameDriver.newGame();
		int[] m = unitBeside(d, false);
		// The starting MP is kept to check that the move spent some of it.
		int u = m[0], fromX = d.ints("uX")[u], fromY = d.ints("uY")[u], mp = d.ints("uMP")[u];
		d.tapHex(fromX, fromY);
		assertEquals(u, d.get("zUID"));
		d.tapHex(m[1], m[2]);
		assertEquals(m[1], d.ints("uX")[u]);
		assertEquals(m[2], d.ints("uY")[u]);
		assertTrue(d.ints("uMP")[u] < mp);

		// two hexes away in enemy land, where no automatic move goes: refused with the note
		d.set("zUID", u);
		((int[]) d.get("uMP"))[u] = 1;
		byte[][] umap = (byte[][]) d.get("uMap");
		int[][] emap = (int[][]) d.get("eMap"), lmap = (int[][]) d.get("lMap");
		// A free enemy hex two steps from the unit's new hex. With 1 MP the move is refused and
		// the unit stays put.
		int[] far = hexAt(d, m[1], m[2], 2, (x, y) -> umap[x][y] == 0 && emap[x][y] == 2 && lmap[x][y] > 0);
		d.tapHex(far[0], far[1]);
		assertEquals("Cannot move that far at one go without multiple MPs and being in rear area", d.note);
		assertEquals(m[1], d.ints("uX")[u]);
		// no MP left: refused with the note
		d.set("zUID", u);
		((int[]) d.get("uMP"))[u] = 0;
		d.tapHex(fromX, fromY);
		assertEquals("MOVEMENT: Out of move points (MPs)", d.note);
		assertEquals(m[1], d.ints("uX")[u]);
	}

	@Test
	public void tapOnEnemyNextToSelectedUnitFights() throws Exception {
		GameDriver d = GameDriver.newGame();
		boolean attackerHit = false, defenderHit = false, destroyed = false, withdrew = false;
		// Up to 40 fights with dice seeded 0, 1, 2 and so on. The loop stops early once an
		// attacker hit, a defender hit, a destroyed defender and a withdrawal have all been seen.
		for (int k = 0; k < 40 && !(attackerHit && defenderHit && destroyed && withdrew); k++) {
			int[] m = unitBeside(d, true);
			int u = m[0], e = m[3];
			// uHP is Game's own array, so hp[u] and hp[e] read after the battle show its damage.
			// The attacker is reset to full HP and MP each round.
			byte[] hp = (byte[]) d.get("uHP");
			hp[u] = (byte) d.ints("UT_HP")[d.ints("UT")[u]];
			((int[]) d.get("uMP"))[u] = d.ints("UT_MP")[d.ints("UT")[u]];
			int attHp = hp[u], defHp = hp[e];
			String defName = ((String[]) d.get("uName"))[e];
			d.set("RandomUtil", new java.util.Random(k));
			d.set("zUID", u);
			d.tapHex(m[1], m[2]);
			Intent battle = d.nextStarted();
			assertEquals(Anyview.class.getName(), battle.getComponent().getClassName());
			assertTrue(battle.getStringExtra("iiString").contains(defName));
			d.returnToGame();
			attackerHit |= hp[u] < attHp;
			defenderHit |= hp[e] < defHp;
			// A destroyed defender frees its slot (UT -1). The hex's uMap count must then still
			// equal the units standing there.
			if (d.ints("UT")[e] < 0) {
				destroyed = true;
				int there = 0;
				for (int i = 0; i < 250; i++) if (d.ints("UT")[i] > -1 && d.ints("uX")[i] == m[1] && d.ints("uY")[i] == m[2]) there++;
				assertEquals(there, ((byte[][]) d.get("uMap"))[m[1]][m[2]]);
			} else if (d.ints("uX")[e] != m[1] || d.ints("uY")[e] != m[2]) {
				withdrew = true;
			} else {
				assertTrue(hp[u] < attHp || hp[e] < defHp);
			}
		}
		assertTrue(attackerHit && defenderHit && destroyed && withdrew);
	}

	@Test
	public void destroyedAttackerStillShowsTheBattle() throws Exception {
		GameDriver d = GameDriver.newGame();
		int[] m = unitBeside(d, true);
		int u = m[0], e = m[3];
		Method battle = Game.class.getDeclaredMethod("BattleUnits", int.class, int.class);
		battle.setAccessible(true);
		// Calls BattleUnits directly with the attacker at 0 HP and its uRestEnc at -1, against a
		// defender at full HP. It retries with new seeds until the attacker's slot is freed, and
		// each battle must still show Anyview naming the defender.
		for (int k = 0; k < 20 && d.ints("UT")[u] > -1; k++) {
			((byte[]) d.get("uHP"))[u] = 0;
			((int[]) d.get("uRestEnc"))[u] = -1;
			((byte[]) d.get("uHP"))[e] = (byte) d.ints("UT_HP")[d.ints("UT")[e]];
			d.set("RandomUtil", new java.util.Random(k));
			battle.invoke(d.game, u, e);
			Intent shown = d.nextStarted();
			assertTrue(shown.getStringExtra("iiString").contains(((String[]) d.get("uName"))[e]));
		}
		assertEquals(-1, d.ints("UT")[u]);
	}

	/** Puts a player unit on a free land hex next to an empty enemy city, selects it and taps the city; gives the city. */
	private static int moveOntoEmptyEnemyCity(GameDriver d) throws Exception {
		// Returns the city's index. Cities are searched from index 1 for one that has size,
		// belongs to side 2 and is empty.
		int[] cityX = d.ints("CityX"), cityY = d.ints("CityY"), cityPid = d.ints("CityPID"), size = d.ints("CitySize");
		byte[][] umap = (byte[][]) d.get("uMap");
		int[][] lmap = (int[][]) d.get("lMap");
		int u = unitBeside(d, false)[0];
		int c = 1;
		while (!(cityX[c] > -1 && size[c] > 0 && cityPid[c] == 2 && umap[cityX[c]][cityY[c]] == 0)) c++;
		int[] beside = hexAt(d, cityX[c], cityY[c], 1, (x, y) -> umap[x][y] == 0 && lmap[x][y] > 0 && lmap[x][y] < 1000);
		byte[] ux = (byte[]) d.get("uX"), uy = (byte[]) d.get("uY");
		// The unit is moved by hand, and both uMap counts are adjusted so they still match the
		// units' positions. It then gets 9 MP and taps the city.
		umap[ux[u]][uy[u]]--;
		ux[u] = (byte) beside[0];
		uy[u] = (byte) beside[1];
		umap[beside[0]][beside[1]]++;
		((int[]) d.get("uMP"))[u] = 9;
		d.set("zUID", u);
		d.tapHex(cityX[c], cityY[c]);
		assertEquals(cityX[c], d.ints("uX")[u]);
		return c;
	}

	/** The first hex at the distance from (x0, y0) that the test accepts. */
	private static int[] hexAt(GameDriver d, int x0, int y0, int distance, BiPredicate<Integer, Integer> accepted) throws Exception {
		// Scans x outer and y inner, so among equal hexes the one with the lowest x, then the
		// lowest y, wins. It throws when no hex fits.
		for (int x = 0; x < 27; x++)
			for (int y = 0; y < 22; y++)
				if (call(d, "DistTo", x0, y0, x, y) == distance && accepted.test(x, y)) return new int[]{x, y};
		throw new AssertionError("no such hex");
	}

	@Test
	public void movingOntoEnemyCitySeizesItWithItsVictoryPoints() throws Exception {
		GameDriver d = GameDriver.newGame();
		int vp = call(d, "CountVP", 1);
		int c = moveOntoEmptyEnemyCity(d);
		int size = d.ints("CitySize")[c];
		assertEquals(1, d.ints("CityPID")[c]);
		// Taking the city adds its size to side 1's VP count and to tHumanVP.
		assertEquals(vp + size, call(d, "CountVP", 1));
		assertEquals(size, d.get("tHumanVP"));
	}

	@Test
	public void furtherTenVpOrTenPercentOfTheMapGiveRewardsAndAreRemembered() throws Exception {
		GameDriver d = GameDriver.newGame();
		// The largest multiple of ten below the controlled area; for example, 34 gives 30 and 30
		// gives 20. Storing it in gAchArea lets the seizure that follows report that mark.
		int areaMark = (call(d, "CountControlledArea") - 1) / 10 * 10;
		d.set("gAchArea", areaMark); // the map share has just passed a ten
		int vpMark = (Integer) d.get("gAchVP");
		int[] ut = d.ints("UT");
		int units = 0;
		for (int u = 0; u < 250; u++) if (ut[u] > -1) units++;
		moveOntoEmptyEnemyCity(d);
		String areaText = null, vpText = null;
		// Drains every started screen, keeping the area and VP achievement texts. Both must list a
		// reward, and the VP text must not yet mention an earlier game.
		for (Intent i; (i = d.nextStarted()) != null; ) {
			String t = i.getStringExtra("iiString");
			if (t.startsWith("ACHIEVEMENT\n\nYou now control over " + areaMark + " percent")) areaText = t;
			if (t.startsWith("ACHIEVEMENT\n\nYou now control over " + vpMark + " Victory Points")) vpText = t;
		}
		assertTrue(areaText.contains("Reward:\n+ ") && vpText.contains("Reward:\n+ "));
		assertTrue(!vpText.contains("You have reached this achievement"));
		int now = 0;
		for (int u : d.ints("UT")) if (u > -1) now++;
		// The rewards add at least two units.
		assertTrue(now >= units + 2);
		java.util.List<String> lines = java.nio.file.Files.readAllLines(new File(d.game.getFilesDir(), "achievements.txt").toPath());
		assertEquals(2, lines.size());
		// achievements.txt holds two lines, and the second records the VP mark.
		assertTrue(lines.get(1).startsWith("|2|" + vpMark + "|0|"));

		// the next game that gets there is told when this one did
		d.controller.pause();
		new File(d.game.getFilesDir(), "savegame.txt").delete();
		new File(d.game.getFilesDir(), "savegame01_02.txt").delete();
		GameDriver e = GameDriver.newGame();
		moveOntoEmptyEnemyCity(e);
		vpText = null;
		for (Intent i; (i = e.nextStarted()) != null; ) if (i.getStringExtra("iiString").contains(" Victory Points (VPs).")) vpText = i.getStringExtra("iiString");
		assertTrue(vpText.contains("You have reached this achievement in the turn 0 on "));
	}

	@Test
	public void endTurnMovesTheAiThenStartsTheNextTurn() throws Exception {
		GameDriver d = GameDriver.newGame();
		// These are copies taken before the turn ends, so aiX/aiY keep the AI units' starting
		// hexes.
		int[] ut = d.ints("UT"), pid = d.ints("UT_PID"), aiX = d.ints("uX"), aiY = d.ints("uY");
		d.askToEndTurn();
		// PRETURN_IN_PR stays true while the AI moves. Idling the main looper in one-second steps,
		// up to 600 of them, lets the animation run out.
		assertEquals(true, d.get("PRETURN_IN_PR"));
		// the AI moves its units one at a time, animated
		for (int k = 0; k < 600 && (Boolean) d.get("PRETURN_IN_PR"); k++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		assertEquals(false, d.get("PRETURN_IN_PR"));
		int moved = 0;
		for (int u = 0; u < 250; u++) if (ut[u] > -1 && pid[ut[u]] == 2 && d.ints("UT")[u] > -1 && (d.ints("uX")[u] != aiX[u] || d.ints("uY")[u] != aiY[u])) moved++;
		assertTrue(moved > 0);
		// The turn counter moves from 0 to 1 and the day from 6 to 7. The last screen started is
		// the campaign status, the turn's statistics are recorded, and both save files are
		// written.
		assertEquals(1, d.get("TUC"));
		assertEquals(7, d.get("TurnDD"));
		Intent status = null;
		for (Intent i; (i = d.nextStarted()) != null; ) status = i;
		assertTrue(status.getStringExtra("iiString").startsWith("CAMPAIGN STATUS\n# June 7th 1944, turn:1"));
		assertTrue(((byte[][]) d.get("gStats"))[1][1] > 0); // the turn's controlled area, for the statistics
		File dir = d.game.getFilesDir();
		assertTrue(new File(dir, "savegame.txt").exists() && new File(dir, "savegame01_02.txt").exists());
	}

	@Test
	public void reinforcementsArriveOnTheirDay() throws Exception {
		Settings.animation = 0;
		try {
			GameDriver d = GameDriver.newGame();
			int[] val = d.ints("REI_Val1"), month = d.ints("REI_Month"), day = d.ints("REI_Day");
			int r = -1;
			// Finds the earliest reinforcement by month * 100 + day, so 10 June (610) comes before
			// 2 July (702). Slots with REI_Val1 -1 are skipped.
			for (int i = 0; i < 70; i++) if (val[i] > -1 && (r < 0 || month[i] * 100 + day[i] < month[r] * 100 + day[r])) r = i;
			String name = ((String[]) d.get("REI_NAME"))[r];
			// The date is set to the day before its arrival, so ending the turn reaches its day
			// and the named unit must then be on the map.
			d.set("TurnMM", month[r]);
			d.set("TurnDD", day[r] - 1);
			endTurnAtOnce(d);
			boolean arrived = false;
			for (int u = 0; u < 250; u++) arrived |= d.ints("UT")[u] > -1 && d.ints("uX")[u] > -1 && name.equals(((String[]) d.get("uName"))[u]);
			assertTrue(name, arrived);
		} finally {
			Settings.animation = 800;
		}
	}

	@Test
	public void pauseSavesAndTheNextStartLoadsTheSameGame() throws Exception {
		GameDriver d = GameDriver.newGame();
		// Makes one move so the saved state differs from the starting position.
		int[] m = unitBeside(d, false);
		d.tapHex(d.ints("uX")[m[0]], d.ints("uY")[m[0]]);
		d.tapHex(m[1], m[2]);
		d.controller.pause();
		assertTrue(new File(d.game.getFilesDir(), "savegame.txt").exists());

		GameDriver e = GameDriver.startFromMain();
		assertEquals(null, e.nextStarted()); // no welcome: the saved game goes on
		for (String state : new String[]{"UT", "uX", "uY", "uHP", "uMP", "uFat", "CityPID"})
			assertTrue(state, java.util.Arrays.equals(d.ints(state), e.ints(state)));
		for (String state : new String[]{"TUC", "TurnDD", "TurnMM", "TurnYY"})
			assertEquals(state, d.get(state), e.get(state));
		// no resource is waiting to be placed, so the bottom bar shows
		assertEquals(-1, e.get("RESID"));
		assertTrue((Integer) e.get("yLine2") < e.panel.getHeight());
	}

	/** The texts of the screens that the game started, oldest first. */
	private static String shown(GameDriver d) {
		// nextStarted pops one Intent at a time, and each text goes in front of those before it,
		// so the order is the reverse of the popping order.
		StringBuilder texts = new StringBuilder();
		for (Intent i; (i = d.nextStarted()) != null; ) texts.insert(0, i.getStringExtra("iiString") + "\n");
		return texts.toString();
	}

	@Test
	public void damagedSavesAreReportedAndTheBackupIsLoaded() throws Exception {
		GameDriver d = GameDriver.newGame();
		// needSaving is set so that each pause writes a save. The first save, at day 8, becomes
		// the backup, and the second, at day 9, is the main save.
		d.set("TurnDD", 8);
		d.set("needSaving", true);
		d.controller.pause(); // the save that becomes the backup
		d.controller.resume();
		d.set("TurnDD", 9);
		d.set("needSaving", true);
		d.controller.pause();
		File dir = d.game.getFilesDir();
		// The saved shorthand §, _ and ~ is expanded to |1|, |0| and |-1|, so that the version and
		// date fields can be matched and edited as plain text.
		String save = new String(Files.readAllBytes(new File(dir, "savegame.txt").toPath()), Charset.defaultCharset())
				.replace("§", "|1|").replace("_", "|0|").replace("~", "|-1|");
		assertTrue(save.startsWith("1033|1944|6|9|"));

		// a month that is not a number: a read error, told with its count
		GameDriver.writeFile("savegame.txt", save.replaceFirst("^1033\\|1944\\|6\\|", "1033|1944|June|"));
		String texts = shown(GameDriver.startFromMain());
		assertTrue(texts, texts.startsWith("LOAD ERROR\n\nThere was a serious error loading the saved game data!\n\nError Count:"));

		// a version that is not a number: the load error, then the backup
		GameDriver.writeFile("savegame.txt", "x" + save.substring(1));
		GameDriver e = GameDriver.startFromMain();
		assertTrue(shown(e).startsWith("LOAD ERROR\n\nSomething has gone horribly wrong"));
		assertEquals(8, e.get("TurnDD"));
		assertTrue(!new File(dir, "savegame01_02.txt").exists());

		// no separator after the version: the load error, and with no backup a new game
		GameDriver.writeFile("savegame.txt", "1033|" + "9".repeat(4000));
		GameDriver f = GameDriver.startFromMain();
		assertTrue(shown(f).startsWith("LOAD ERROR\n\nSomething has gone horribly wrong"));
		assertEquals(6, f.get("TurnDD"));
	}

	@Test
	public void withoutAnimationTheAiTanksSpendAllTheirMovePoints() throws Exception {
		Settings.animation = 0;
		Settings settings = Core.SET;
		try {
			GameDriver d = GameDriver.newGame();
			int[] ut = d.ints("UT"), pid = d.ints("UT_PID"), mp = d.ints("uMP");
			int[][] afterAi = new int[1][];
			// the turn's end saves the settings first, when the AI has moved and no MP is refilled yet
			Core.SET = new Settings() {
				@Override public void saveSettings(Context c, int hexx) {
					try {
						if (afterAi[0] == null) afterAi[0] = d.ints("uMP");
					} catch (Exception e) {
						throw new AssertionError(e);
					}
					super.saveSettings(c, hexx);
				}
			};
			endTurnAtOnce(d);
			int tanks = 0;
			// AI units that started with 3 MP or more count as tanks here; without animation, each
			// must end with no MP left.
			for (int u = 0; u < 250; u++) {
				if (ut[u] < 0 || pid[ut[u]] != 2 || mp[u] < 3) continue;
				tanks++;
				assertTrue(((String[]) d.get("uName"))[u], afterAi[0][u] < 1);
			}
			assertTrue(tanks > 0);
		} finally {
			Settings.animation = 800;
			Core.SET = settings;
		}
	}

	/** Ends the turn without the AI's animation, and draws what came of it. */
	private static void endTurnAtOnce(GameDriver d) throws Exception {
		d.askToEndTurn();
		d.draw();
	}

	@Test
	public void freeEditionEndsInVictoryAfterTurnFifteenAndInDefeatUnderOneVp() throws Exception {
		Settings.animation = 0;
		try {
			GameDriver d = GameDriver.newGame();
			// After turn 15 the free edition ends in victory, finishes Game and deletes both save
			// files.
			d.set("TUC", 15);
			endTurnAtOnce(d);
			Intent over = null;
			for (Intent i; (i = d.nextStarted()) != null; ) over = i;
			assertTrue(over.getStringExtra("iiString").startsWith("VICTORY\n\nCongratulations"));
			assertTrue(over.getStringExtra("iiString").contains("end of this free 15-turn version"));
			assertTrue(d.game.isFinishing());
			assertTrue(!new File(d.game.getFilesDir(), "savegame.txt").exists() && !new File(d.game.getFilesDir(), "savegame01_02.txt").exists());

			GameDriver e = GameDriver.newGame();
			byte[] cityPid = (byte[]) e.get("CityPID");
			// Handing all 44 city slots owned by side 1 to side 2 leaves the player under one VP.
			// The turn's end then shows the defeat text and finishes Game.
			for (int c = 0; c < 44; c++) if (cityPid[c] == 1) cityPid[c] = 2;
			endTurnAtOnce(e);
			over = null;
			for (Intent i; (i = e.nextStarted()) != null; ) over = i;
			assertTrue(over.getStringExtra("iiString").startsWith("D - D A Y  1944\n\nIT'S OVER, GENERAL!"));
			assertTrue(e.game.isFinishing());
			assertTrue(!new File(e.game.getFilesDir(), "savegame.txt").exists());
		} finally {
			Settings.animation = 800;
		}
	}

	@Test
	public void usernameSwitchesTheAirforceOffAndOnForTheGame() throws Exception {
		try {
			// Words in the username switch the airforce: one sets Settings.airforce to -123, and
			// the game then has no unit of type 16. After that game is destroyed, the other word
			// sets airforce back to 1.
			GameDriver d = GameDriver.startFromMain("Tester turnoffairforce");
			assertEquals(-123, Settings.airforce);
			for (int u : d.ints("UT")) assertTrue(u != 16);
			d.controller.pause().stop().destroy();
			GameDriver.startFromMain("Tester turnairforceon");
			assertEquals(1, Settings.airforce);
		} finally {
			Settings.airforce = 1;
			Core.UNSAVED_DATA_IN_SETTINGS = 0;
		}
	}

	@Test
	public void battleMarkersGetBothTheMostAndTheLeastLimit() throws Exception {
		GameDriver d = GameDriver.newGame();
		int[] ut = d.ints("UT"), pid = d.ints("UT_PID");
		int[] bat = (int[]) d.get("uBat");
		// Gives the player's units battle markers from 0 to 19 by slot. CalculateMostBatLimit must
		// then set both limits positive, with the least below the most.
		for (int u = 0; u < 250; u++) if (ut[u] > -1 && pid[ut[u]] == 1) bat[u] = u % 20;
		Method limits = Game.class.getDeclaredMethod("CalculateMostBatLimit");
		limits.setAccessible(true);
		limits.invoke(d.game);
		int most = (Integer) d.get("mostBatLimit"), least = (Integer) d.get("leastBatLimit");
		assertTrue(most > 0 && least > 0 && least < most);
	}
}
