/*
 * Checks that GpAlarmReceiver restarts GpDownloaderService while the main expansion file is
 * missing and starts nothing once that file exists on external storage under
 * Android/obb/<package>.
 */
package com.valvirio.android_googleplay.FFVI;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpAlarmReceiverTest {
	private final Application application = RuntimeEnvironment.getApplication();

	@Test
	public void restartsTheDownloadServiceOnlyWhileTheFileIsMissing() throws IOException {
		// The receiver is called directly with an intent naming itself; no broadcast is sent.
		Intent alarm = new Intent(application, GpAlarmReceiver.class);
		new GpAlarmReceiver().onReceive(application, alarm);
		Intent started = shadowOf(application).getNextStartedService();
		assertEquals(GpDownloaderService.class.getName(), started.getComponent().getClassName());

		String name = "main.21701." + application.getPackageName() + ".obb";
		File obb = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/" + application.getPackageName() + "/" + name);
		obb.getParentFile().mkdirs();
		// createNewFile returning true shows the file was absent before; an empty file is enough
		// to stop the restart.
		assertTrue(obb.createNewFile());
		new GpAlarmReceiver().onReceive(application, alarm);
		assertNull(shadowOf(application).getNextStartedService());
	}
}
