/*
 * Checks the launcher activity Main under Robolectric. It covers the title, the version label and
 * its username, and what Play does with a saved, empty or one-letter name. It also covers how Main
 * handles a battlexy.txt line that is cut short, and which activity or dialog each button opens.
 * Files are written before setup through GameDriver.writeFile and read back with readFile. Dialogs
 * are found by idling the main looper and taking the latest one. Core's banner messages are
 * static, so the @After step clears them for the next test.
 */
package com.galvozo.dday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launcherShowsTitleButtonsAndVersionLabel() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(((Button) main.findViewById(R.id.main_headline)).getText().toString().startsWith("D - D A Y  1944"));
		assertTrue(main.findViewById(R.id.main_play).isEnabled());
		String label = ((TextView) main.findViewById(R.id.main_version)).getText().toString();
		assertTrue(label, label.startsWith("v6.2.6.4"));
		// With no username file, the label shows the default name followed by a hint to tap it.
		assertTrue(label, label.contains("@NoName") && label.endsWith("(tap to change)"));
	}

	@Test
	public void playWithSavedUsernameStartsGame() throws Exception {
		// The file is written before the activity is built, so Main reads it during setup.
		GameDriver.writeFile("username.txt", "Rommel");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(((TextView) main.findViewById(R.id.main_version)).getText().toString().endsWith("@Rommel"));
		main.findViewById(R.id.main_play).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Game.class.getName(), started.getComponent().getClassName());
	}

	@After
	public void clearBannerMessages() throws Exception {
		// Clears DEV_MSG01 to DEV_MSG10 through reflection; %02d gives the two-digit suffix, so
		// i=3 gives DEV_MSG03. As static fields, they would otherwise carry a banner into the next
		// test.
		for (int i = 1; i <= 10; i++) Core.class.getField(String.format("DEV_MSG%02d", i)).set(null, "");
	}

	private static String readFile(String name) throws Exception {
		// Reads only the first line of the app's private file; any later line is ignored.
		BufferedReader r = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().openFileInput(name)));
		String s = r.readLine();
		r.close();
		return s;
	}

	private static AlertDialog dialog(String title) {
		// Idles first so that a dialog posted by a click is showing. The latest dialog must be
		// showing and must carry the given title.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(title, ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
		return d;
	}

	private static EditText field(View v) {
		// Depth-first search that returns the first EditText in the tree, or null when there is
		// none.
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = field(((ViewGroup) v).getChildAt(i));
			if (e != null) return e;
		}
		return null;
	}

	/** Types a name into the USERNAME dialog that a tap on the label opens, and presses Ok. */
	private static void enterName(Main main, String name) {
		main.findViewById(R.id.main_version).performClick();
		Dialog d = dialog("USERNAME");
		field(d.getWindow().getDecorView()).setText(name);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(d.isShowing());
		// Calling onWindowFocusChanged(true) makes Main refresh the label as it would when focus
		// comes back after the dialog.
		main.onWindowFocusChanged(true);
	}

	@Test
	public void usernameDialogSavesCleanedNameAndKeepsOldOneForEmptyName() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TextView label = (TextView) main.findViewById(R.id.main_version);
		// The characters | ' \ / & ? are removed, so "Ro|m'm\el/&?" is saved as "Rommel" and shown
		// after a run of spaces.
		enterName(main, "Ro|m'm\\el/&?");
		assertEquals("Rommel", readFile("username.txt"));
		assertTrue(label.getText().toString(), label.getText().toString().endsWith("           @Rommel"));
		// A name made only of removed characters cleans to empty, so the saved name is kept.
		enterName(main, "|?&");
		assertEquals("Rommel", readFile("username.txt"));
		assertTrue(label.getText().toString().endsWith("@Rommel"));
	}

	@Test
	public void emptyUsernameFileShowsTheDefaultName() throws Exception {
		GameDriver.writeFile("username.txt", "");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		String label = ((TextView) main.findViewById(R.id.main_version)).getText().toString();
		assertTrue(label, label.contains("@NoName") && label.endsWith("(tap to change)"));
	}

	@Test
	public void launcherOpensOnAServerCacheCutInItsVersionField() throws Exception {
		// A cache line whose version field is cut short must still leave Play enabled.
		GameDriver.writeFile("battlexy.txt", "1008|123456|0|62");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(main.findViewById(R.id.main_play).isEnabled());
	}

	@Test
	public void serverCacheCutAfterTheVersionLeavesTheHallOfFameIdAlone() throws Exception {
		// DB_ID is zeroed first so that any value written while Main reads the line would show;
		// this line breaks off after its fourth field.
		Core.DB_ID = 0;
		GameDriver.writeFile("battlexy.txt", "1008|123456|0|6264|");
		Robolectric.buildActivity(Main.class).setup();
		assertEquals(0, Core.DB_ID);
	}

	@Test
	public void playWithOneCharacterNameAsksForUsername() throws Exception {
		// A one-letter name is refused: Play starts nothing and opens the USERNAME dialog with the
		// name already filled in.
		GameDriver.writeFile("username.txt", "R");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_play).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("R", field(dialog("USERNAME").getWindow().getDecorView()).getText().toString());
	}

	@Test
	public void buttonsOpenChangeLogSettingsHallOfFameAndGuide() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_recentchanges).performClick();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Anyview.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getStringExtra("iiString").startsWith("CHANGE LOG\n\nv6.2.6\n"));
		main.findViewById(R.id.main_logo).performClick();
		assertEquals(SettingsView2.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_hof).performClick();
		assertEquals(Hof.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_guide).performClick();
		assertEquals(Guidemenu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void titleAndPictureOpenDeveloperDialogWhoseFeedbackSendsMail() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_headline).performClick();
		dialog("MEET THE DEVELOPER").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative button closes the dialog without starting any activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		main.findViewById(R.id.main_developer).performClick();
		dialog("MEET THE DEVELOPER").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so that the mail intent from the positive button is started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent mail = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@developer.example", mail.getDataString());
		assertEquals("Feedback: D-Day 1944 (Conflict-series)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The mail body ends with a line holding the versionCode.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\nv6264\n"));
	}

	@Test
	public void seriesTextAndBannerOpenStorePages() throws Exception {
		// Ten identical banner messages follow the leading fields, so whichever message slot the
		// clock picks shows the same text.
		StringBuilder sys = new StringBuilder("1008|123456|0|6264|0|0|0|0|0|0|");
		for (int i = 0; i < 10; i++) sys.append("The WATERLOO campaign is out|");
		GameDriver.writeFile("battlexy.txt", sys + "log|alert|\n");
		GameDriver.writeFile("username.txt", "Rommel");
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.main_series).performClick();
		assertEquals("market://search?q=pub:Alex+Sample", shadowOf(main).getNextStartedActivity().getDataString());
		TextView banner = (TextView) main.findViewById(R.id.main_msg);
		// the banner's slot follows the clock: slot 10, the NoName hint, leaves it empty for a named player
		for (int n = 0; banner.length() == 0 && n < 50; n++) {
			// Each 1 ms sleep moves the clock so the next focus change may pick another slot; the
			// loop gives up after 50 tries.
			Thread.sleep(1);
			main.onWindowFocusChanged(true);
		}
		assertEquals("The WATERLOO campaign is out", banner.getText().toString());
		banner.performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The banner tap opens the store page of the game the message names, and it starts nothing
		// else.
		assertEquals("market://details?id=com.galvozo.waterloo", store.getDataString());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
