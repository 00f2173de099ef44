package com.google.android.gms.common.api;

/**
 * Stand-in for the failure of a Google Play services call, under the name the app imports (not the
 * real library).
 */
public class b_2 extends Exception {
	public b_2(int statusCode) {
		super("status " + statusCode);
	}
}
