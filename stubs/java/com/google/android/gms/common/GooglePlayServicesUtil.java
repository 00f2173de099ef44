package com.google.android.gms.common;

import android.content.Context;

/** Stand-in for Google Play services' older availability check (not the real library). */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return e.a().b(context);
	}
}
