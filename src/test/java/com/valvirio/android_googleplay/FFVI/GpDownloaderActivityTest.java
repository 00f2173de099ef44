/*
 * Robolectric tests of the expansion-file download screen working with GpDownloaderService. They
 * cover finishing at once with result 1 when the file or a debug marker is present, a licence
 * check that turns unlicensed after a second and sets a retry alarm, button requests, the
 * state-to-screen table, progress display, and validation after completion with result 0 or 1.
 * startConnected hands the activity a real service binder, so messages between the two travel
 * through the main looper, which the tests idle or advance to deliver them.
 */
package com.valvirio.android_googleplay.FFVI;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpDownloaderActivityTest {
	private final Application application = RuntimeEnvironment.getApplication();

	/**
	 * Creates the package's obb folder on external storage but not the file itself.
	 */
	private File saved(String name) {
		File file = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/" + application.getPackageName() + "/" + name);
		file.getParentFile().mkdirs();
		return file;
	}

	private File obb() {
		return saved("main.21701." + application.getPackageName() + ".obb");
	}

	/** The download screen, connected to the service it starts, as a phone connects them. */
	private GpDownloaderActivity startConnected() {
		// The service is created first and its binder registered for the bind intent, so the
		// activity's bind reaches this instance. The activity must also have started the service,
		// and that start is then replayed on it.
		ServiceController<GpDownloaderService> service = Robolectric.buildService(GpDownloaderService.class).create();
		Intent bind = new Intent(application, GpDownloaderService.class);
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(application, GpDownloaderService.class), service.get().onBind(bind));
		GpDownloaderActivity activity = Robolectric.buildActivity(GpDownloaderActivity.class).setup().get();
		Intent started = shadowOf(application).getNextStartedService();
		assertEquals(GpDownloaderService.class.getName(), started.getComponent().getClassName());
		// Idling delivers the connection and the first state to the screen.
		service.withIntent(started).startCommand(0, 1);
		shadowOf(getMainLooper()).idle();
		return activity;
	}

	private static String status(GpDownloaderActivity activity) {
		return activity.mStatusText.getText().toString();
	}

	private static void afterASecond() {
		// One second of main-looper time is enough for the licence answer, unlicensed, to arrive.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aDebugFileOrTheExpansionFileFinishesWithOneAtOnce() throws IOException {
		// debug.txt in the obb folder makes create() finish with 1. The expansion file does the
		// same, and then no service is started.
		assertTrue(saved("debug.txt").createNewFile());
		GpDownloaderActivity debug = Robolectric.buildActivity(GpDownloaderActivity.class).create().get();
		assertTrue(debug.isFinishing());
		assertEquals(1, shadowOf(debug).getResultCode());

		assertTrue(saved("debug.txt").delete());
		assertTrue(obb().createNewFile());
		GpDownloaderActivity delivered = Robolectric.buildActivity(GpDownloaderActivity.class).create().get();
		assertTrue(delivered.isFinishing());
		assertEquals(1, shadowOf(delivered).getResultCode());
		assertEquals(null, shadowOf(application).getNextStartedService());
	}

	@Test
	public void showsTheUnlicensedStateAfterAskingAndSetsARetryAlarm() {
		GpDownloaderActivity activity = startConnected();
		// Right after connecting, the status shows the URL being fetched with the dashboard
		// visible; a second later it is unlicensed, the dashboard is hidden and an alarm is
		// scheduled.
		assertEquals(activity.getString(R.string.state_fetching_url), status(activity));
		assertEquals(View.VISIBLE, activity.mDashboard.getVisibility());

		afterASecond();
		assertEquals(activity.getString(R.string.state_failed_unlicensed), status(activity));
		assertEquals(View.GONE, activity.mDashboard.getVisibility());
		AlarmManager alarms = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
	}

	@Test
	public void buttonsSendTheirRequestsToTheService() {
		GpDownloaderActivity activity = startConnected();
		// Pause gives the paused-by-request status and turns the button into Resume.
		activity.mPauseButton.performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(activity.getString(R.string.state_paused_by_request), status(activity));
		assertEquals(activity.getString(R.string.text_button_resume), activity.mPauseButton.getText().toString());

		// Continuing asks the licence again.
		activity.mPauseButton.performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(activity.getString(R.string.state_fetching_url), status(activity));
		afterASecond();
		assertEquals(activity.getString(R.string.state_failed_unlicensed), status(activity));

		// Resuming over cellular hides the cellular message and fetches the URL again.
		activity.findViewById(R.id.resumeOverCellular).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, activity.mCellMessage.getVisibility());
		assertEquals(activity.getString(R.string.state_fetching_url), status(activity));

		activity.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// Before the service connects, a tap on the pause button does nothing.
		GpDownloaderActivity waiting = Robolectric.buildActivity(GpDownloaderActivity.class).create().get();
		waiting.mPauseButton.performClick();
		assertEquals(activity.getString(R.string.text_button_pause), waiting.mPauseButton.getText().toString());
	}

	@Test
	public void appliesTheStateRulesToTheScreen() {
		GpDownloaderActivity activity = startConnected();
		ProgressBar bar = activity.findViewById(R.id.progressBar);
		String pause = activity.getString(R.string.text_button_pause);
		String resume = activity.getString(R.string.text_button_resume);
		// Each row is fed straight to onDownloadStateChanged. The button shows Pause while
		// running, Resume when paused or failed, and Continue only in 16. Failure states other
		// than 16 hide the dashboard, and the bar is indeterminate for 1, 3 and 6.
		Object[][] rules = {
				// state, status text, dashboard shown, indeterminate, button
				{1, R.string.state_idle, true, true, pause},
				{3, R.string.state_connecting, true, true, pause},
				{4, R.string.state_downloading, true, false, pause},
				{6, R.string.state_paused_network_unavailable, true, true, resume},
				{12, R.string.state_paused_roaming, true, false, resume},
				{14, R.string.state_paused_storage_unavailable, true, false, resume},
				{15, R.string.state_failed_unlicensed, false, false, resume},
				{18, R.string.state_failed_canceled, false, false, resume},
				{19, R.string.state_failed, false, false, resume},
				{16, R.string.state_failed_fetching_url, true, false, activity.getString(R.string.text_button_continue)},
		};
		for (Object[] rule : rules) {
			String state = "state " + rule[0];
			activity.onDownloadStateChanged((Integer) rule[0]);
			assertEquals(state, activity.getString((Integer) rule[1]), status(activity));
			assertEquals(state, rule[2], activity.mDashboard.getVisibility() == View.VISIBLE);
			assertEquals(state, rule[3], bar.isIndeterminate());
			assertEquals(state, rule[4], activity.mPauseButton.getText().toString());
		}
		// In state 16 the button gives up: the screen finishes with 0.
		activity.mPauseButton.performClick();
		assertTrue(activity.isFinishing());
		assertEquals(0, shadowOf(activity).getResultCode());
	}

	@Test
	public void statesThatNeedMobileDataContinueAtOnce() {
		GpDownloaderActivity activity = startConnected();
		afterASecond();
		// State 9 comes after unlicensed, and the screen asks the service to continue at once, so
		// fetching starts again.
		activity.onDownloadStateChanged(9);
		shadowOf(getMainLooper()).idle();
		assertEquals(activity.getString(R.string.state_fetching_url), status(activity));
	}

	@Test
	public void showsTheProgressThatTheServiceReports() {
		GpDownloaderActivity activity = startConnected();
		activity.onDownloadStateChanged(4);
		// Values are total 10485760 bytes, current 2621440, 65000 ms left and speed 2.048. That
		// gives 2621440 / 10485760 = 25%, 2.50MB of 10.00MB, 2.048 × 1000 / 1024 = 2.00KB/s and 65
		// s shown as 1:05.
		activity.onDownloadProgress(new DownloadProgressInfo(10485760, 2621440, 65000, 2.048f));
		assertEquals("25%", ((TextView) activity.findViewById(R.id.progressAsPercentage)).getText().toString());
		assertEquals("2.50MB / 10.00MB", ((TextView) activity.findViewById(R.id.progressAsFraction)).getText().toString());
		assertEquals(activity.getString(R.string.text_average_speed, "2.00KB/s"),
				((TextView) activity.findViewById(R.id.progressAverageSpeed)).getText().toString());
		assertEquals(activity.getString(R.string.text_time_remaining, "1:05"),
				((TextView) activity.findViewById(R.id.progressTimeRemaining)).getText().toString());
		ProgressBar bar = activity.findViewById(R.id.progressBar);
		// The bar counts in units of 256 bytes: 10485760 >> 8 = 40960 as max and 2621440 >> 8 =
		// 10240 as progress.
		assertEquals(10485760 >> 8, bar.getMax());
		assertEquals(2621440 >> 8, bar.getProgress());
	}

	@Test
	public void validatesTheFileOnceTheDownloadCompletes() throws IOException {
		// AsyncTasks run inline, so the check on the file finishes within the looper idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		GpDownloaderActivity missing = startConnected();
		missing.onDownloadStateChanged(5);
		shadowOf(getMainLooper()).idle();
		// No expansion file is present, so validation fails, the button becomes Cancel and the
		// screen finishes with 0.
		assertEquals(missing.getString(R.string.text_validation_failed), status(missing));
		Button cancel = missing.mPauseButton;
		assertEquals(missing.getString(android.R.string.cancel), cancel.getText().toString());
		cancel.performClick();
		assertTrue(missing.isFinishing());
		assertEquals(0, shadowOf(missing).getResultCode());

		GpDownloaderActivity complete = startConnected();
		// With the file present, the same completion finishes the screen with 1.
		assertTrue(obb().createNewFile());
		complete.onDownloadStateChanged(5);
		shadowOf(getMainLooper()).idle();
		assertTrue(complete.isFinishing());
		assertEquals(1, shadowOf(complete).getResultCode());
	}
}
