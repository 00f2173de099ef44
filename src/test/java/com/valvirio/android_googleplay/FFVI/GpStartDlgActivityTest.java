/*
 * Runs the storage-permission and download-prompt screen under Robolectric and checks the result
 * code it finishes with. It should finish with 1 when the user accepts the prompt, and with -1
 * when the permission is refused, the request is interrupted or the prompt is declined. It should
 * finish with 0, showing no prompt, when the expansion file is already in place. start settles
 * before setup whether the permission is already held, and startDownloadDialog drains the main
 * looper before it reads the dialog on screen.
 */
package com.valvirio.android_googleplay.FFVI;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpStartDlgActivityTest {
	private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

	/**
	 * The grant has to come before setup(), which takes the activity through create and resume,
	 * where it looks at the permission; left ungranted, the activity asks for it, as the first
	 * test reads back from the shadow.
	 */
	private static GpStartDlgActivity start(boolean granted) {
		if (granted) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
		}
		return Robolectric.buildActivity(GpStartDlgActivity.class).setup().get();
	}

	private static AlertDialog startDownloadDialog(GpStartDlgActivity activity) {
		shadowOf(getMainLooper()).idle();
		// Robolectric keeps the last dialog shown in the process; the cast holds only if that
		// dialog is an AlertDialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.text_download_start),
				shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void asksForStorageThenOffersTheDownload() {
		GpStartDlgActivity activity = start(false);
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertArrayEquals(new String[] {PERMISSION}, request.requestedPermissions);

		// The grant is also made in the shadow application, so the activity's own later checks
		// agree with the GRANTED value handed to it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		startDownloadDialog(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	@Test
	public void aDeniedOrInterruptedRequestEndsTheScreenWithMinusOne() {
		// Two rounds on fresh activities: an explicit denial, and the empty results array Android
		// sends when a request is interrupted; both must end the screen with -1.
		for (int[] results : new int[][] {{PackageManager.PERMISSION_DENIED}, {}}) {
			GpStartDlgActivity activity = start(false);
			ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
			assertTrue(activity.isFinishing());
			assertEquals(-1, shadowOf(activity).getResultCode());
		}
	}

	@Test
	public void decliningTheDownloadFinishesWithMinusOne() {
		GpStartDlgActivity activity = start(true);
		startDownloadDialog(activity).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(-1, shadowOf(activity).getResultCode());
	}

	@Test
	public void finishesWithZeroWhenTheExpansionFileIsWhereTheDownloaderKeepsIt() throws IOException {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		// The file goes under Android/obb/<package>/ on the external storage root and must exist
		// before start, since the activity decides during setup.
		File obb = new File(Environment.getExternalStorageDirectory(),
				"Android/obb/" + packageName + "/main.21701." + packageName + ".obb");
		obb.getParentFile().mkdirs();
		assertTrue(obb.createNewFile());

		GpStartDlgActivity activity = start(true);
		assertTrue(activity.isFinishing());
		assertEquals(0, shadowOf(activity).getResultCode());
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
	}
}
