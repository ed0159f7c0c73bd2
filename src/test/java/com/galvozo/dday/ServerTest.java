package com.galvozo.dday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.acra.ACRA;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.StubServer;

/** The update check, the Hall of Fame and the reports, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerTest {
	private static final int VC = 6264; // the manifest's versionCode
	// where surefire's argLine points the JVM's HTTP proxy (8089 unless -Dstub.port=N)
	private static final int PORT = Integer.getInteger("http.proxyPort", 8089);
	private StubServer stub;

	@Before
	public void up() throws Exception {
		// Core's statics are reset before the stub starts, so no test sees state from an earlier
		// one.
		newProcess();
		stub = StubServer.start(PORT);
	}

	@After
	public void down() {
		stub.stop();
	}

	/** Core as a new process starts it: its fields outlive one test here. */
	private static void newProcess() throws Exception {
		// String fields become "", the rest 0; a field of any other type than String or int would
		// fail in set.
		for (Field f : Core.class.getDeclaredFields())
			if (f.getName().startsWith("DEV_MSG") || f.getName().startsWith("CONFLICT_SERIES")) f.set(null, f.getType() == String.class ? "" : 0);
		Core.CORE_ID = 0;
		Core.LATEST_VERSION = 998;
		Core.LATEST_MSG_NRO = 1;
		Core.DB_ID = 0;
		Core.DB_DL_MAX = 30;
		Core.NEW_GAME_CC = 0;
	}

	/** The server's update files: latest version, 10 messages, the series log and an alert. */
	private void serve(int latest) {
		// The version file holds the latest versionCode, then 102 on the next line; 102 lands in
		// field 2 of battlexy.txt.
		stub.put("/versions/cob_version_dday.txt", latest + "\n102\n");
		StringBuilder msg = new StringBuilder();
		for (int i = 1; i <= 10; i++) msg.append("Out now: FALKLAND 1982, news ").append(i).append('\n');
		stub.put("/versions/cob_msg1_dday.txt", msg.toString());
		// The series version 7 and the alert version 3 land in fields 4 and 6 of battlexy.txt.
		stub.put("/versions/conflict-series-version.txt", "7\n");
		stub.put("/versions/conflict-series-log.txt", "v6.2.6 is out##HOF cleanup\n");
		stub.put("/versions/conflict-series-alert-version.txt", "3\n");
		stub.put("/versions/conflict-series-alert-log.txt", "Server maintenance##on Monday\n");
	}

	/** Lets the AsyncTask in the owner's field finish: doInBackground on its thread, then its end on the main looper. */
	private static void await(Object owner, String field) throws Exception {
		Field f = owner.getClass().getDeclaredField(field);
		f.setAccessible(true);
		// 400 rounds of 25 ms give the task about 10 s; each round idles the looper so
		// onPostExecute can run.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The field is read afresh each round, as the owner may have put another task in it;
			// null counts as done.
			AsyncTask<?, ?, ?> t = (AsyncTask<?, ?, ?>) f.get(owner);
			if (t == null || t.getStatus() == AsyncTask.Status.FINISHED) return;
			Thread.sleep(25);
		}
		fail(field + " did not finish");
	}

	/** Main's start, with the update check and the HOF download it starts. */
	private static Main startMain() throws Exception {
		// sysTask is awaited before updateTask, the order Main starts them.
		Main m = Robolectric.buildActivity(Main.class).setup().get();
		await(m, "sysTask");
		await(m, "updateTask");
		return m;
	}

	private static Hof openHof() throws Exception {
		Hof h = Robolectric.buildActivity(Hof.class).setup().get();
		await(h, "updateTask");
		return h;
	}

	private static String hofText(Hof h) {
		return ((TextView) h.findViewById(R.id.hof_content)).getText().toString();
	}

	private static File file(String name) {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
	}

	private static void write(String name, String text, boolean append) throws Exception {
		// Mode 0 is MODE_PRIVATE and truncates the file; MODE_APPEND adds to it.
		try (FileOutputStream o = RuntimeEnvironment.getApplication().openFileOutput(name, append ? Activity.MODE_APPEND : 0)) {
			o.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Another player's game sends its score, as UpdateHOF does. */
	private static void otherPlayerSends(String un, int tc, int vp, int es, int level) throws Exception {
		// TR is 13254 + TC + VP + ES; for Monty, 13254 + 16 + 70 + 500 = 13840. The request goes
		// out through the JVM's HTTP proxy to the stub.
		new URL("http://conflict-series.com/HOF/hof_update.php?TC=" + tc + "&VP=" + vp + "&ES=" + es + "&SR=5&TR=" + (13254 + tc + vp + es)
				+ "&VPL=" + level + "&PVM=2024-05-01&UN=" + un + "&VH=1003&VA=" + VC + "&CI=7&FP=1&PT=90&FUEL=0&GI=2").openStream().close();
	}

	private static List<String> started(Activity a) {
		List<String> texts = new ArrayList<>();
		// Drains every started intent: its data URI if it has one, else its iiString text.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) texts.add(i.getData() != null ? i.getData().toString() : i.getStringExtra("iiString"));
		return texts;
	}

	@Test
	public void updateCheckFeedsTheNextStartBannerGuideLogAndVersionRules() throws Exception {
		write("username.txt", "Tester", false);
		// 17 behind is the last gap that still lets the game be played; 18 disables Play.
		for (int behind : new int[] {1, 2, 17, 18}) {
			serve(VC + behind);
			startMain();
			if (behind == 1) {
				String[] f = new String(Files.readAllBytes(file("battlexy.txt").toPath()), StandardCharsets.UTF_8).split("\\|");
				// f[1] and f[5] are left out of the check.
				assertEquals("1008|102|" + (VC + 1) + "|7|3", f[0] + "|" + f[2] + "|" + f[3] + "|" + f[4] + "|" + f[6]);
				assertEquals("Out now: FALKLAND 1982, news 1", f[10]);
				assertEquals("Out now: FALKLAND 1982, news 10", f[19]);
				assertEquals("v6.2.6 is out##HOF cleanup", f[20]);
				assertEquals("Server maintenance##on Monday", f[21]);
			}
			// The second start has only what the first left in battlexy.txt, since the statics are
			// reset.
			newProcess();
			Main next = startMain();
			TextView banner = next.findViewById(R.id.main_msg);
			View play = next.findViewById(R.id.main_play);
			// the banner picks a message by the clock; its last slot (a username hint) is empty for a set name
			for (int i = 0; i < 100 && banner.getText().length() == 0; i++) {
				Thread.sleep(1);
				next.onWindowFocusChanged(true);
			}
			String shown = banner.getText().toString();
			if (behind == 1) {
				assertTrue(shown, shown.startsWith("Out now: FALKLAND 1982, news "));
				banner.performClick();
				assertEquals(List.of("market://details?id=com.galvozo.falkland"), started(next));
				next.findViewById(R.id.main_guide).performClick();
				Activity guide = Robolectric.buildActivity(Guidemenu.class, shadowOf(next).getNextStartedActivity()).setup().get();
				guide.findViewById(R.id.guide_log).performClick();
				assertEquals(List.of("CONFLICT-SERIES LOG\n\nv6.2.6 is out\n\nHOF cleanup"), started(guide));
			} else {
				// From 2 behind, the banner shows the out-of-date notice with the latest
				// versionCode in place of a message.
				assertEquals("This version of is out-dated, please download the latest version (v" + (VC + behind) + ") - upgrading is free.", shown);
			}
			assertEquals(behind <= 17, play.isEnabled());
			// more than 17 behind: the update notice opens over the launcher
			assertEquals(behind <= 17 ? 0 : 1, started(next).size());
		}
	}

	@Test
	public void gameChecksEverySecondTurnShowsTheAlertOnceAndReportsImbalance() throws Exception {
		serve(VC);
		write("username.txt", "Tester", false);
		startMain();
		newProcess(); // the alert comes back from battlexy.txt
		Main main = startMain();
		main.findViewById(R.id.main_play).performClick();
		GameDriver d = new GameDriver(Robolectric.buildActivity(Game.class, shadowOf(main).getNextStartedActivity()).setup());
		d.nextStarted(); // the welcome text
		d.returnToGame();

		// With TUC at 9 this end of turn is a checking one; the next end is not.
		d.set("TUC", 9);
		d.set("InitGameTime", 350L); // a slow new game: ReportImbalance reports it
		// The file is deleted so its return proves this check wrote it.
		assertTrue(file("battlexy.txt").delete());
		d.endTurn();
		await(d.game, "uSYS");
		assertTrue(file("battlexy.txt").exists());
		List<String> shown = started(d.game);
		assertTrue(shown.toString(), shown.contains("Server maintenance\n\non Monday"));
		// The imbalance report does not go with the checking turn; it follows on the next one.
		assertTrue(stub.received(StubServer.RIB).isEmpty());

		Object sys = d.get("uSYS");
		d.returnToGame();
		d.endTurn();
		await(d.game, "uRIB");
		// The same task object means the second end of turn started no new check.
		assertSame(sys, d.get("uSYS"));
		assertFalse(started(d.game).toString().contains("Server maintenance"));
		// TC carries the InitGameTime of 350.
		assertEquals(List.of("TC=350&VP=0&AR=0&VA1=0&VA2=0&VA3=0&TY=5&GI=2"), stub.received(StubServer.RIB));

		// back on the launcher: a score not yet sent goes up, nothing is downloaded
		write("hof.txt", "|1003|15|90|1200|5|3|0|" + VC + "|1|100|0|2024-06-15|Tester|\n", false);
		// The hof.txt line's 0 in the eighth field marks a score not yet sent, which the focus
		// gain sends.
		main.onWindowFocusChanged(true);
		await(main, "updateTask");
		// TR = 13254 + 15 + 90 + 1200 = 14559; everything from CI on is cut before comparing.
		assertEquals("TC=15&VP=90&ES=1200&SR=5&TR=" + (13254 + 15 + 90 + 1200) + "&VPL=3&PVM=2024-06-15&UN=Tester&VH=1003&VA=" + VC,
				stub.received(StubServer.UPDATE).get(0).replaceAll("&CI=.*", ""));
		assertEquals(2, stub.received(StubServer.DOWNLOAD).size()); // the two first starts' full downloads
	}

	@Test
	public void hallOfFameListsByDifficultyAndShowsItsDownloadOnTheNextOpening() throws Exception {
		// the stand-in down: Main's first start and the Hall of Fame fail quietly
		stub.stop();
		startMain();
		assertTrue(hofText(openHof()).contains("No scores available"));

		// stop() ended the old server, so a new one is bound to the same port.
		stub = StubServer.start(PORT);
		otherPlayerSends("Monty", 16, 70, 500, 4);
		startMain(); // DB_ID below 9: a full download
		// lupvm=0 asks for everything; DLMX is DB_DL_MAX, set to 30 in newProcess.
		assertEquals(List.of("lupvm=0&GI=2&DLMX=30"), stub.received(StubServer.DOWNLOAD));
		// this player's scores: one not yet sent (HBS 0), two sent, three under the filters
		write("hof.txt", "|1003|20|80|1350|5|6|0|" + VC + "|1|100|0|2024-06-15|Tester|\n"
				+ "|1003|15|90|2000|5|3|1|" + VC + "|1|100|0|2024-06-15|Tester|\n"
				+ "|1003|14|90|990|5|100|1|" + VC + "|1|100|0|2024-06-15|Tester|\n"
				+ "|1003|25|90|990|5|6|1|5598|1|100|0|2024-06-15|OldApp|\n"
				+ "|1003|13|90|990|5|6|1|" + VC + "|1|100|0|2024-06-15|Quick|\n"
				+ "|1003|25|55|990|5|6|1|" + VC + "|1|100|0|2024-06-15|FewVP|\n", true);
		// Ike's score arrives after this opening's download has been asked for, so it only shows
		// on the next opening.
		otherPlayerSends("Ike", 18, 60, 700, 0);

		Hof hof = openHof();
		String text = hofText(hof);
		int ultraHard = text.indexOf("ULTRA HARD"), hard = text.indexOf(":HARD:"), normal = text.indexOf("NORMAL");
		assertTrue(text, ultraHard > 0 && hard > ultraHard && normal > hard);
		// Turns are padded to three digits, and ES shows divided by 10: 1350 as 135, 500 as 050,
		// 990 as 099. The date keeps year and month.
		assertTrue(text, text.indexOf("001:020:135\t\t2024-06\t\tTester") > ultraHard);
		assertTrue(text, text.indexOf("001:016:050\t\t2024-05\t\tMonty") > hard);
		// level 100 is listed with NORMAL, fewer turns first
		assertTrue(text, text.indexOf("001:014:099\t\t2024-06\t\tTester") > normal && text.contains("002:015:200\t\t2024-06\t\tTester"));
		// OldApp comes from another versionCode, Quick took 13 turns and FewVP has 55 VP; none of
		// them is listed.
		assertFalse(text, text.contains("OldApp") || text.contains("Quick") || text.contains("FewVP") || text.contains("Ike"));
		// the unsent score went up; the download asked past the last entry that it had
		Map<String, String> sent = StubServer.form(stub.received(StubServer.UPDATE).get(2));
		// Sends 0 and 1 were Monty's and Ike's, so this player's unsent score is the third.
		assertEquals("20|80|1350|6|" + VC + "|Tester|2", sent.get("TC") + "|" + sent.get("VP") + "|" + sent.get("ES") + "|" + sent.get("VPL") + "|" + sent.get("VA") + "|" + sent.get("UN") + "|" + sent.get("GI"));
		assertEquals(3, stub.received(StubServer.UPDATE).size());
		// lupvm=1 asks past the one entry, Monty's, that the first download brought.
		assertEquals("lupvm=1&GI=2&DLMX=30", stub.received(StubServer.DOWNLOAD).get(1));

		hof = openHof();
		text = hofText(hof);
		assertTrue(text, text.contains("ULTRA EASY") && text.indexOf("001:018:070\t\t2024-05\t\tIke") > text.indexOf("ULTRA EASY"));
	}

	@Test
	public void hallOfFameRanksFewerTurnsFirstPastACopyOfAScore() throws Exception {
		// The duplicated Slow line is listed once, so Slow ranks 002 behind Fast, not 002 and 003.
		String slow = "|1003|20|80|1350|5|6|1|" + VC + "|1|100|0|2024-06-15|Slow|\n";
		write("hof.txt", slow + slow + "|1003|15|90|1200|5|6|1|" + VC + "|1|100|0|2024-06-15|Fast|\n", false);
		String text = hofText(openHof());
		assertTrue(text, text.contains("001:015:120\t\t2024-06\t\tFast") && text.contains("002:020:135\t\t2024-06\t\tSlow"));
	}

	@Test
	public void crashReportReachesTheReportServer() throws Exception {
		// ACRA's HttpClient ignores the JVM proxy: its form address is pointed here instead
		ACRA.getConfig().setFormUri("http://127.0.0.1:" + PORT + "/bugreport.php");
		ACRA.getErrorReporter().handleException(new IllegalStateException("hex 12,7 out of the map"));
		// Up to 200 waits of 50 ms, as ACRA sends from its own thread.
		for (int i = 0; i < 200 && stub.received(StubServer.BUGREPORT).isEmpty(); i++) Thread.sleep(50);
		Map<String, String> report = StubServer.form(stub.received(StubServer.BUGREPORT).get(0));
		assertEquals("com.galvozo.dday|" + VC, report.get("PACKAGE_NAME") + "|" + report.get("APP_VERSION_CODE"));
		// The stack trace starts in this class, as the exception is created here.
		assertTrue(report.get("STACK_TRACE"), report.get("STACK_TRACE").startsWith("java.lang.IllegalStateException: hex 12,7 out of the map\n\tat com.galvozo.dday.ServerTest."));
	}
}
