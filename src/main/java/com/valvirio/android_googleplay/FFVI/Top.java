package com.valvirio.android_googleplay.FFVI;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

/**
 * Launcher. Checks the expansion file through GpStartDlgActivity, downloads it through
 * GpDownloaderActivity when the user agrees, then starts the game (FF6).
 */
public class Top extends Activity {
	private static final int REQUEST_START_DIALOG = 1;
	private static final int REQUEST_DOWNLOADER = 2;

	/**
	 * 全画面表示 Full Screen
	 */
	public static void setFullScreen(Activity activity) {
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen(this);
		startActivityForResult(new Intent(this, GpStartDlgActivity.class), REQUEST_START_DIALOG);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_START_DIALOG) {
			// 0: the file is there, 1: the user agreed to download, -1: the user declined.
			if (resultCode == 0) {
				startActivity(new Intent(this, FF6.class));
			} else if (resultCode == 1) {
				startActivityForResult(new Intent(this, GpDownloaderActivity.class), REQUEST_DOWNLOADER);
			} else {
				finish();
			}
		} else if (requestCode == REQUEST_DOWNLOADER) {
			// 1: the file is there, 0: the user gave up.
			if (resultCode == 1) {
				startActivity(new Intent(this, FF6.class));
			} else {
				finish();
			}
		}
	}
}
