package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check, under the name the app imports (not the
 * real library): the services are always available.
 */
public class e {
	private static final e INSTANCE = new e();

	public static e a() {
		return INSTANCE;
	}

	/** 0: the services are available. */
	public int b(Context context) {
		return 0;
	}
}
