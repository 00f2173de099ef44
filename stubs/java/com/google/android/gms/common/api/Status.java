package com.google.android.gms.common.api;

/** Stand-in for the status of a Google Play services call (not the real library). */
public class Status {
	private final int statusCode;

	public Status(int statusCode) {
		this.statusCode = statusCode;
	}

	public int t0() {
		return statusCode;
	}
}
