package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Google sign-in's entry point, under the name the app imports (not the real library).
 * It keeps the last signed-in account while the app runs.
 */
public class a_2 {
	static GoogleSignInAccount lastSignedInAccount;

	/** The sign-in client. */
	public static c_2 a(Activity activity, GoogleSignInOptions options) {
		return new c_2();
	}

	/** The last signed-in account, or null. */
	public static GoogleSignInAccount a(Context context) {
		return lastSignedInAccount;
	}

	/** Keeps the account that the sign-in screen gave. */
	public static void keep(GoogleSignInAccount account) {
		lastSignedInAccount = account;
	}
}
