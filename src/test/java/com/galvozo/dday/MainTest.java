package com.galvozo.dday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import java.io.OutputStreamWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void launcherShowsTitleButtonsAndVersionLabel() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(((Button) main.findViewById(R.id.main_headline)).getText().toString().startsWith("D - D A Y  1944"));
		assertTrue(main.findViewById(R.id.main_play).isEnabled());
		String label = ((TextView) main.findViewById(R.id.main_version)).getText().toString();
		assertTrue(label, label.startsWith("v6.2.6.4"));
		assertTrue(label, label.contains("@NoName") && label.endsWith("(tap to change)"));
	}

	@Test
	public void playWithSavedUsernameStartsGame() throws Exception {
		OutputStreamWriter w = new OutputStreamWriter(RuntimeEnvironment.getApplication().openFileOutput("username.txt", 0));
		w.write("Rommel");
		w.close();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertTrue(((TextView) main.findViewById(R.id.main_version)).getText().toString().endsWith("@Rommel"));
		main.findViewById(R.id.main_play).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Game.class.getName(), started.getComponent().getClassName());
	}
}
