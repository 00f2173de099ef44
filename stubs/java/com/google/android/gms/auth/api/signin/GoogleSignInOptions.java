package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google sign-in options (not the real library). The stand-in's sign-in does not read
 * them, so the builder keeps nothing.
 */
public class GoogleSignInOptions {
	/** The games default. */
	public static final GoogleSignInOptions n = new GoogleSignInOptions();

	/** Builder. */
	public static class a_2 {
		public a_2(GoogleSignInOptions options) {
		}

		/** Asks for the account's e-mail address. */
		public a_2 b() {
			return this;
		}

		/** Asks for a scope. */
		public a_2 a(String scope) {
			return this;
		}

		public GoogleSignInOptions a() {
			return new GoogleSignInOptions();
		}
	}
}
