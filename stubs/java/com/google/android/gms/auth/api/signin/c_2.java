package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import c.b.a.a.g.g;
import c.b.a.a.g.h;

import com.google.android.gms.common.api.b_2;

/**
 * Stand-in for Google's sign-in client, under the name the app imports (not the real library). The
 * sign-in screen is outside the app; silent sign-in succeeds with the last signed-in account, else
 * fails with 4 (sign-in required).
 */
public class c_2 {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

	/** The Intent of the sign-in screen. */
	public Intent h() {
		return new Intent(ACTION_SIGN_IN);
	}

	/** Silent sign-in. */
	public g<GoogleSignInAccount> k() {
		h<GoogleSignInAccount> source = new h<>();
		if (a_2.lastSignedInAccount != null) {
			source.a(a_2.lastSignedInAccount);
		} else {
			source.b(new b_2(4));
		}
		return source.a();
	}

	/** Sign out. */
	public g<Void> j() {
		return forget();
	}

	/** Revoke. */
	public g<Void> i() {
		return forget();
	}

	private g<Void> forget() {
		a_2.lastSignedInAccount = null;
		h<Void> source = new h<>();
		source.a(null);
		return source.a();
	}
}
