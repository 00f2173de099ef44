/*
 * Checks how Top chains the screens it starts for result: GpStartDlgActivity first, then FF6 on
 * its 0, or GpDownloaderActivity on its 1 and FF6 after that one's 1. A -1 from the prompt or a 0
 * from the downloader starts nothing and finishes Top. answer stands in for the started screen
 * finishing, so each test walks the chain one result at a time; startDialog checks the first step,
 * which setup has already recorded.
 */
package com.valvirio.android_googleplay.FFVI;

import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopTest {
	private final Top top = Robolectric.buildActivity(Top.class).setup().get();

	/** Hands the result to Top as the started screen finishing, and gives what Top starts next. */
	private ShadowActivity.IntentForResult answer(ShadowActivity.IntentForResult started, int resultCode) {
		// The data intent is null, so Top is exercised only on result codes.
		shadowOf(top).receiveResult(started.intent, resultCode, null);
		// Null when Top started nothing after the result.
		return shadowOf(top).getNextStartedActivityForResult();
	}

	private ShadowActivity.IntentForResult startDialog() {
		ShadowActivity.IntentForResult started = shadowOf(top).getNextStartedActivityForResult();
		assertEquals(GpStartDlgActivity.class.getName(), started.intent.getComponent().getClassName());
		return started;
	}

	@Test
	public void goesFullScreenAndStartsTheGameWhenTheFileIsThere() {
		int flags = top.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		Intent game = answer(startDialog(), 0).intent;
		assertEquals(FF6.class.getName(), game.getComponent().getClassName());
		assertFalse(top.isFinishing());
	}

	@Test
	public void downloadsWhenTheUserAgreesThenStartsTheGame() {
		ShadowActivity.IntentForResult download = answer(startDialog(), 1);
		assertEquals(GpDownloaderActivity.class.getName(), download.intent.getComponent().getClassName());
		// A request code of -1 would mean a plain startActivity, leaving Top without the
		// downloader's result that the next step depends on.
		assertNotEquals(-1, download.requestCode);

		Intent game = answer(download, 1).intent;
		assertEquals(FF6.class.getName(), game.getComponent().getClassName());
	}

	@Test
	public void finishesWhenTheUserDeclinesOrGivesUp() {
		assertNull(answer(startDialog(), -1));
		assertTrue(top.isFinishing());

		// A second Top for the downloader branch, since the first one has already finished.
		Top other = Robolectric.buildActivity(Top.class).setup().get();
		ShadowActivity.IntentForResult start = shadowOf(other).getNextStartedActivityForResult();
		shadowOf(other).receiveResult(start.intent, 1, null);
		ShadowActivity.IntentForResult download = shadowOf(other).getNextStartedActivityForResult();
		// A 0 from the downloader ends the chain, although a 0 from the prompt leads to the game.
		shadowOf(other).receiveResult(download.intent, 0, null);
		assertNull(shadowOf(other).getNextStartedActivityForResult());
		assertTrue(other.isFinishing());
	}
}
