/*
 * Checks the guide menu under Robolectric. Each button opens Anyview with its text in the
 * "iiString" extra, opens the battle page, or opens a web page. With the network disconnected, the
 * web buttons show an "Internet connection" dialog instead of starting anything. Anyview's rule
 * that a tap closes it only after enough time has passed is checked too. The helpers shown and
 * texts read what each screen displays.
 */
package com.galvozo.dday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	private static Guidemenu menu() {
		return Robolectric.buildActivity(Guidemenu.class).setup().get();
	}

	/** Taps a button of the guide menu and returns the text of the Anyview that it opens. */
	private static String shown(Guidemenu g, int button) {
		g.findViewById(button).performClick();
		// getNextStartedActivity removes the intent it returns, so each call to shown consumes
		// only the intent started by its own tap.
		Intent i = shadowOf(g).getNextStartedActivity();
		assertEquals(Anyview.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("iiString");
	}

	private static String texts(View v) {
		// Collects text depth first. A TextView gives its text plus a newline and ends the
		// descent, a ViewGroup joins its children in order, and any other view gives nothing.
		if (v instanceof TextView) return ((TextView) v).getText() + "\n";
		String s = "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void guideTermsAndBattleTextOpenTheirStringsAndBattlePageShowsSupport() {
		Guidemenu g = menu();
		assertEquals(g.getString(R.string.guide_text), shown(g, R.id.guide_text_button));
		assertTrue(shown(g, R.id.guide_ut_button).startsWith("TERMS AND MARKERS\n\nMP: Move points."));
		assertTrue(shown(g, R.id.guide_battletext_button).startsWith("COMBAT AND SUPPORT\n\n"));
		g.findViewById(R.id.guide_battlesupport_button).performClick();
		Intent i = shadowOf(g).getNextStartedActivity();
		assertEquals(Guide_battle.class.getName(), i.getComponent().getClassName());
		Activity page = Robolectric.buildActivity(Guide_battle.class, i).setup().get();
		String s = texts(page.findViewById(android.R.id.content));
		// The battle page must begin with the support string and then its example string, joined
		// by a newline, in that order.
		assertTrue(s, s.startsWith(g.getString(R.string.guide_battlesupport) + "\n" + g.getString(R.string.guide_battlesupport_example)));
	}

	@Test
	public void seriesLogShowsBlankLinesAndPrivacyPolicyOpens() {
		Guidemenu g = menu();
		// Core's static log text outlives a test within the same runner, so it is saved here and
		// restored in the finally block.
		String log = Core.CONFLICT_SERIES_LOG_TEXT;
		Core.CONFLICT_SERIES_LOG_TEXT = "v6.2.6 out##Next: Waterloo";
		try {
			// Each "##" in the log shows as a blank line: "a##b" becomes "a\n\nb" under the
			// heading.
			assertEquals("CONFLICT-SERIES LOG\n\nv6.2.6 out\n\nNext: Waterloo", shown(g, R.id.guide_log));
		} finally {
			Core.CONFLICT_SERIES_LOG_TEXT = log;
		}
		String pp = shown(g, R.id.privacypolicy);
		assertTrue(pp.startsWith("PRIVACY POLICY\n\nThis privacy policy governs"));
		assertTrue(pp.endsWith("developer@mail.example\n\n"));
	}

	@Test
	public void faqAndFacebookOpenWebOnlineAndTellOfNoConnectionOffline() {
		Guidemenu g = menu();
		g.findViewById(R.id.guide_faq).performClick();
		Intent web = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.strategy-games.example/faq.html", web.getDataString());
		g.findViewById(R.id.main_fb_button).performClick();
		assertEquals("https://www.facebook.com/pages/example-page", shadowOf(g).getNextStartedActivity().getDataString());

		ConnectivityManager cm = (ConnectivityManager) g.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports the active network as disconnected, so the next taps must start no activity.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		for (int button : new int[] {R.id.guide_faq, R.id.main_fb_button}) {
			g.findViewById(button).performClick();
			assertNull(shadowOf(g).getNextStartedActivity());
			// Idles the main looper so that the dialog posted by the tap is showing before it is
			// fetched.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals("Internet connection", ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
			// The positive button must close the dialog; the looper is idled again before
			// isShowing is checked.
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void anyviewShowsTextAndClosesOnTapAfter800ms() {
		Intent i = new Intent().putExtra("iiString", "CHANGE LOG\n\nv6.2.6");
		Anyview a = Robolectric.buildActivity(Anyview.class, i).setup().get();
		TextView text = (TextView) a.findViewById(R.id.anyview_text);
		assertEquals("CHANGE LOG\n\nv6.2.6", text.getText().toString());
		// At 700 ms a tap leaves the activity open, and at 900 ms a tap finishes it, so the cutoff
		// lies between the two.
		ShadowSystemClock.advanceBy(Duration.ofMillis(700));
		text.performClick();
		assertFalse(a.isFinishing());
		ShadowSystemClock.advanceBy(Duration.ofMillis(200));
		text.performClick();
		assertTrue(a.isFinishing());
		// Started without an intent extra, Anyview finishes at once.
		assertTrue(Robolectric.buildActivity(Anyview.class).setup().get().isFinishing());
	}
}
