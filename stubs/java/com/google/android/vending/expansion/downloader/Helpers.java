package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

/**
 * Stand-in for the downloader library's helpers (not the real library): where expansion files are
 * kept, and the texts of the download screen.
 */
public class Helpers {
	/** The path of an expansion file: <external storage>/Android/obb/<package>/<name>. */
	public static String generateSaveFileName(Context context, String fileName) {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/"
				+ context.getPackageName() + "/" + fileName;
	}

	/** Bytes done of the total, in megabytes: "1.50MB / 10.00MB". */
	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		return String.format("%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}

	/** A speed given in bytes per millisecond, in kilobytes per second: "12.50KB/s". */
	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format("%.2fKB/s", bytesPerMillisecond * 1000 / 1024);
	}

	/** A duration in milliseconds as hours:minutes:seconds, or minutes:seconds under an hour. */
	public static String getTimeRemaining(long durationInMilliseconds) {
		long seconds = durationInMilliseconds / 1000;
		if (seconds >= 3600) {
			return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
		}
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}
}
