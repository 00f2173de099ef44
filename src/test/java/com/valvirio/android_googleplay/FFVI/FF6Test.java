/*
 * Robolectric tests that drive FF6 through the calls its native engine makes: text rendered into a
 * shared pixel array by a shared canvas and paint, name and code entry through an AlertDialog, the
 * back key raising an exit dialog, memory and storage queries, and a device check against an XML
 * list of model patterns stored beside the expansion file. A BaseCanvas shadow records every fill,
 * so text tests reset the canvas history and fill list after startFF6 and before drawing. Each
 * test instance captures the default locale and restores it afterwards, because the language table
 * test changes it.
 */
package com.valvirio.android_googleplay.FFVI;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.BaseCanvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the fill-recording shadow for every test here, so each clear FF6 makes on its canvas
 * lands in ShadowFillRecordingCanvas.fills.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FF6Test.ShadowFillRecordingCanvas.class)
public class FF6Test {
	/**
	 * The expansion file path in obbPath is built from this id, and FF6.getObbDirectory has to
	 * give the same path (checked in answersFilesKeyguardAndDirectories).
	 */
	private static final String PACKAGE = "com.valvirio.android_googleplay.FFVI";
	/**
	 * Captured when the test instance is created, before any test calls Locale.setDefault.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		// The default locale is shared by the whole JVM, so without this step the last locale from
		// the language table would leak into later tests.
		Locale.setDefault(locale);
	}

	/** FF6 as Top starts it. */
	private static FF6 startFF6() {
		// setup runs the activity through its start-up callbacks, so FF6's static canvas, paint
		// and font metrics exist before a test uses them.
		return Robolectric.buildActivity(FF6.class, new Intent(RuntimeEnvironment.getApplication(), FF6.class))
				.setup().get();
	}

	private static AlertDialog shownDialog() {
		// Pending main-looper tasks run first, so a dialog shown from posted work is already up;
		// the cast fails the test if the latest dialog is not an AlertDialog.
		shadowOf(getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return (AlertDialog) dialog;
	}

	/**
	 * Under Robolectric's default graphics no pixels are drawn: the canvas keeps the text it was
	 * handed, and this shadow notes each fill of the canvas, with how many texts were drawn before it.
	 */
	@Implements(BaseCanvas.class)
	public static class ShadowFillRecordingCanvas {
		/**
		 * Static, so it outlives a single test; the test that checks it clears it after startFF6,
		 * which keeps fills made during start-up out of the count.
		 */
		static final List<String> fills = new ArrayList<>();

		@Implementation
		protected static void nDrawColor(long canvas, int color, int mode) {
			// Each record holds the colour in hex, the Porter-Duff mode number and how many texts
			// the canvas had seen so far. A transparent clear before any text therefore reads "0
			// mode <CLEAR> after text 0".
			fills.add(Integer.toHexString(color) + " mode " + mode + " after text " + shadowOf(FF6.canvas).getTextHistoryCount());
		}
	}

	/**
	 * Expected record for a clear to colour 0 in CLEAR mode, made after textsBefore texts had been
	 * drawn.
	 */
	private static String clear(int textsBefore) {
		return "0 mode " + PorterDuff.Mode.CLEAR.nativeInt + " after text " + textsBefore;
	}

	/**
	 * Engine text is always drawn at x 0 with the given baseline, and with FF6.paint itself, so
	 * the settings checked afterwards are the ones the drawing used.
	 */
	private static void assertDrawn(int index, String text, float baseline) {
		ShadowCanvas.TextHistoryEvent drawn = shadowOf(FF6.canvas).getDrawnTextEvent(index);
		assertEquals(text, drawn.text);
		assertEquals(0f, drawn.x, 0f);
		assertEquals(baseline, drawn.y, 0f);
		assertSame(FF6.paint, drawn.paint);
	}

	@Test
	public void drawsTheEngineTextWithItsPaintOnAClearedBuffer() {
		FF6 ff6 = startFF6();
		// Clearing the history here makes event index 0 the first text drawn by this test.
		shadowOf(FF6.canvas).resetCanvasHistory();
		ShadowFillRecordingCanvas.fills.clear();
		FF6.setTextUTF8("Hello".getBytes(StandardCharsets.UTF_8));
		FF6.setTextColor(0xFF00FF00);
		FF6.setTextTypeface(Typeface.BOLD_ITALIC);
		FF6.setTextFontSize(32);
		// The baseline and the height come from the font's metrics, rounded to the nearest pixel.
		FF6.fontmet.ascent = -21.5f;
		FF6.fontmet.top = -23.2f;
		FF6.fontmet.bottom = 5.9f;
		// Height is bottom minus top, rounded: 5.9 - (-23.2) = 29.1, which gives 29. The baseline
		// asserted below is -ascent, 21.5, and it is not rounded.
		assertEquals(29, FF6.getTextHeight());

		// One int per pixel of a 1024 by 640 image. The buffer is cleared once before any text is
		// drawn, so the list holds a single clear recorded after 0 texts.
		int[] pixels = ff6.getTextImg();
		assertEquals(1024 * 640, pixels.length);
		assertEquals(Arrays.asList(clear(0)), ShadowFillRecordingCanvas.fills);
		assertDrawn(0, "Hello", 21.5f);
		assertEquals(0xFF00FF00, FF6.paint.getColor());
		assertEquals(32f, FF6.paint.getTextSize(), 0f);
		assertEquals(Typeface.BOLD_ITALIC, FF6.paint.getTypeface().getStyle());
		assertTrue(FF6.paint.isAntiAlias());

		// Each image is drawn afresh into the same shared array.
		FF6.setTextUTF8(new byte[0]);
		// A second call returns the very same array and clears it again, this time after 1 text,
		// before drawing the empty string; nothing from the earlier image survives.
		assertSame(pixels, ff6.getTextImg());
		assertEquals(Arrays.asList(clear(0), clear(1)), ShadowFillRecordingCanvas.fills);
		assertDrawn(1, "", 21.5f);
	}

	@Test
	public void drawsShiftJisTextWithTheUnionSettings() {
		FF6 ff6 = startFF6();
		shadowOf(FF6.canvas).resetCanvasHistory();
		// Shift_JIS bytes decode to the same characters, and getTextUnion sets colour, size and
		// style in one call, with the same effect as the three setters.
		FF6.setTextSJIS("ティナ".getBytes(Charset.forName("Shift_JIS")));
		ff6.getTextUnion(0xFFFF0000, 40, Typeface.ITALIC);
		ff6.getTextImg();
		// No metrics are forced here, so the baseline is compared with whatever ascent the paint
		// produced.
		assertDrawn(0, "ティナ", Math.abs(FF6.fontmet.ascent));
		assertEquals(0xFFFF0000, FF6.paint.getColor());
		assertEquals(40f, FF6.paint.getTextSize(), 0f);
		assertEquals(Typeface.ITALIC, FF6.paint.getTypeface().getStyle());
	}

	@Test
	public void nameInputShowsThePresetTextSelectedAndKeepsWhatIsTyped() {
		FF6 ff6 = startFF6();
		// The preset text is longer than the limit, yet the dialog shows all 5 characters
		// selected; only the confirmed text is cut, so "Celes" becomes "Cele".
		ff6.SetInputText("Terra");
		ff6.SetLimitInputText(4);
		// false opens the name dialog and true opens the code dialog, as the title checks here and
		// at the code test show.
		ff6.OpenInputDialog(false);
		AlertDialog dialog = shownDialog();
		assertEquals(ff6.getString(R.string.name_input_dialog_title), shadowOf(dialog).getTitle());
		EditText edit = dialog.findViewById(R.id.EditText);
		assertEquals("Terra", edit.getText().toString());
		assertEquals(0, edit.getSelectionStart());
		assertEquals(5, edit.getSelectionEnd());

		edit.setText("Celes");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("Cele", ff6.GetInputText());
	}

	@Test
	public void anEmptyCodeKeepsThePreviousText() {
		FF6 ff6 = startFF6();
		ff6.SetInputText("1234");
		ff6.OpenInputDialog(true);
		AlertDialog dialog = shownDialog();
		assertEquals(ff6.getString(R.string.code_input_dialog_title), shadowOf(dialog).getTitle());
		((EditText) dialog.findViewById(R.id.EditText)).setText("");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("1234", ff6.GetInputText());
	}

	@Test
	public void backKeyOpensTheExitDialogAndCancelClosesIt() {
		FF6 ff6 = startFF6();
		// Key down is consumed and key up is not; the exit dialog appears after the pair, and its
		// message includes the code string.
		assertTrue(ff6.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(ff6.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = shownDialog();
		TextView message = dialog.findViewById(android.R.id.message);
		assertTrue(message.getText().toString().contains(ff6.getString(R.string.code)));

		Button cancel = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		// Cancel only dismisses the dialog; the activity keeps running.
		cancel.performClick();
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(ff6.isFinishing());
	}

	@Test
	public void copiesTextToTheClipboard() {
		FF6 ff6 = startFF6();
		ff6.SetClipBoardCopy("Returners");
		// The looper is idled before reading, so the check runs after any main-thread work the
		// copy posted.
		shadowOf(getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) ff6.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Returners", clipboard.getText().toString());
	}

	@Test
	public void mapsTheLocaleToTheEngineLanguage() {
		// Each row gives a locale and the engine language number. en, de and fr depend on language
		// alone, whatever the country. For zh the country decides: TW and HK give the traditional
		// constant, CN and SG give 7. pt-BR gives 1, the same as English.
		Object[][] table = {
				{Locale.JAPAN, 0}, {Locale.US, 1}, {Locale.UK, 1}, {new Locale("en", "AU"), 1},
				{new Locale("de", "AT"), 3}, {Locale.FRANCE, 4}, {new Locale("fr", "CA"), 4},
				{Locale.ITALY, 5}, {new Locale("es", "MX"), 6}, {Locale.CHINA, 7},
				{Locale.TAIWAN, GpDownloaderActivityConstants.LANGUAGE_CHINESE_TRADITIONAL},
				{new Locale("zh", "HK"), GpDownloaderActivityConstants.LANGUAGE_CHINESE_TRADITIONAL},
				{new Locale("zh", "SG"), 7}, {Locale.KOREA, GpDownloaderActivityConstants.LANGUAGE_KOREAN},
				{new Locale("pt", "BR"), 1},
		};
		for (Object[] row : table) {
			Locale.setDefault((Locale) row[0]);
			// The locale string is the failure message, so a failing row names itself.
			assertEquals(row[0].toString(), row[1], FF6.getSystemLanguage());
		}
	}

	@Test
	public void reportsMemoryInKilobytesAndMinusOneWhenStorageIsNotMounted() {
		FF6 ff6 = startFF6();
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 123456789L;
		shadowOf((ActivityManager) ff6.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// availMem is returned unchanged.
		assertEquals(123456789L, ff6.getHeapSize());

		// 1,000,000 free blocks of 4096 bytes overflow an int as bytes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000000, 1000000, 1000000);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 25, 25);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(4000000L, FF6.getExternalUsableMem());
		// 25 usable blocks × 4096 / 1024 = 100 KB.
		assertEquals(100L, FF6.getInternalUsableMem());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With external storage unmounted, -1 comes back whatever stats are registered.
		assertEquals(-1L, FF6.getExternalUsableMem());
	}

	/**
	 * Writes <folder>/xml/AbortTerminal.xml with a single terminal entry. The spaces around the
	 * pattern are deliberate: the listed-device test still matches, so they take no part in
	 * matching.
	 */
	private static void listTerminals(File folder, String pattern) throws IOException {
		File xml = new File(folder, "xml/AbortTerminal.xml");
		xml.getParentFile().mkdirs();
		Files.write(xml.toPath(), ("<terminals><terminal> " + pattern + " </terminal></terminals>")
				.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * This path is used both as the expansion file and as the folder for listTerminals, so the
	 * device list sits at <obb file>/xml/AbortTerminal.xml.
	 */
	private static File obbPath() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/obb/" + PACKAGE + "/main.21701." + PACKAGE + ".obb");
	}

	@Test
	public void aListedDeviceOpensAbortTerminalOnceAndItsButtonClosesIt() throws IOException {
		// The model is set before FF6 starts, so the device check sees it.
		ShadowBuild.setModel("SH-01F");
		listTerminals(obbPath(), "SH-0.*");
		FF6 ff6 = startFF6();
		// A matching model makes AbortPauseToResume start AbortTerminal, but only the first time:
		// the second call starts nothing.
		ff6.AbortPauseToResume();
		Intent started = shadowOf(ff6).getNextStartedActivity();
		assertEquals(AbortTerminal.class.getName(), started.getComponent().getClassName());
		ff6.AbortPauseToResume();
		assertNull(shadowOf(ff6).getNextStartedActivity());

		// AbortTerminal is started from the recorded intent, and its close button finishes it.
		AbortTerminal screen = Robolectric.buildActivity(AbortTerminal.class, started).setup().get();
		screen.findViewById(R.id.closeButton).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void onlyAWholeMatchInTheListForTheBuildCounts() throws IOException {
		ShadowBuild.setModel("SH-01F");
		// "SH-0" is only a prefix of "SH-01F", so no screen starts: the pattern has to match the
		// whole model.
		listTerminals(obbPath(), "SH-0");
		FF6 ff6 = startFF6();
		ff6.AbortPauseToResume();
		assertNull(shadowOf(ff6).getNextStartedActivity());

		// A debuggable build reads the list under <external storage>/assets/obb instead.
		listTerminals(new File(Environment.getExternalStorageDirectory(), "assets/obb"), "SH-01F");
		// The debuggable flag is set before a new FF6 starts, which makes it read the list under
		// assets/obb; the exact model listed there matches.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(PACKAGE).applicationInfo.flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		FF6 debug = startFF6();
		debug.AbortPauseToResume();
		assertEquals(AbortTerminal.class.getName(),
				shadowOf(debug).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void answersFilesKeyguardAndDirectories() {
		FF6 ff6 = startFF6();
		// The files folder exists, so isFileExist is true for it. No expansion file or list is
		// created in this test, so it is false for the obb path.
		assertEquals(ff6.getFilesDir().toString(), ff6.getDataDirectory());
		assertEquals(obbPath().getAbsolutePath(), ff6.getObbDirectory());
		assertTrue(FF6.isFileExist(ff6.getFilesDir().getPath()));
		assertFalse(FF6.isFileExist(ff6.getObbDirectory()));

		assertFalse(ff6.IsKeyguardDisp());
		// Turning on restricted input mode on the keyguard is enough to make IsKeyguardDisp report
		// true.
		shadowOf((KeyguardManager) ff6.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		assertTrue(ff6.IsKeyguardDisp());
	}

	@Test
	public void keepsOneMarketAndHelpObjectUntilDropped() {
		FF6 ff6 = startFF6();
		// Create returns the object it already holds until Destroy drops it; after that the next
		// Create makes a new one. The help object works the same way.
		SQEXMarket market = ff6.CreateSQMK();
		assertSame(market, ff6.CreateSQMK());
		ff6.DestroySQMK();
		assertNotSame(market, ff6.CreateSQMK());

		SQEXHelpUrl help = ff6.CreateSQEXHelpUrl();
		assertSame(help, ff6.CreateSQEXHelpUrl());
		ff6.DestroySQEXHelpUrl();
		assertNotSame(help, ff6.CreateSQEXHelpUrl());
	}
}
