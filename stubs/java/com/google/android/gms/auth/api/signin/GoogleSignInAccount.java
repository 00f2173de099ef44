package com.google.android.gms.auth.api.signin;

/** Stand-in for a signed-in Google account (not the real library). */
public class GoogleSignInAccount {
	private final String name;

	public GoogleSignInAccount(String name) {
		this.name = name;
	}

	/** The account name. */
	public String w0() {
		return name;
	}
}
