package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/**
 * Stand-in for Google Play Games' entry point, under the name the app imports (not the real
 * library). Every client works on one store, kept while the app runs.
 */
public class d {
	/** The achievements client. */
	public static a_2 a(Activity activity, GoogleSignInAccount account) {
		return new a_2();
	}

	/** The leaderboards client. */
	public static h b(Activity activity, GoogleSignInAccount account) {
		return new h();
	}

	/** The snapshots client. */
	public static o c(Activity activity, GoogleSignInAccount account) {
		return new o();
	}
}
