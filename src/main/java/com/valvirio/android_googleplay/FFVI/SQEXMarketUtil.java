package com.valvirio.android_googleplay.FFVI;

import android.os.Environment;

public class SQEXMarketUtil {
	private static final String PACKAGE_NAME = "com.valvirio.FFVI_J";

	/**
	 * メインデータファイルのフルパス Full path of the main data file of the build sold as
	 * com.valvirio.FFVI_J, in the form FF6.getObbDirectory gives for this build.
	 */
	public static String getFullPathAddFileMain() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/obb/"
				+ PACKAGE_NAME + "/main." + 21701 + "." + PACKAGE_NAME + ".obb";
	}
}
