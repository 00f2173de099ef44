package com.google.android.gms.auth.api.signin;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google sign-in options (not the real library). The stand-in's sign-in does not read
 * them.
 */
public class GoogleSignInOptions {
	/** The games default. */
	public static final GoogleSignInOptions n = new GoogleSignInOptions(new ArrayList<String>());

	private final List<String> scopes;

	GoogleSignInOptions(List<String> scopes) {
		this.scopes = scopes;
	}

	/** Builder. */
	public static class a_2 {
		private final List<String> scopes;

		public a_2(GoogleSignInOptions options) {
			scopes = new ArrayList<>(options.scopes);
		}

		/** Asks for the account's e-mail address; the stand-in's accounts carry their name alone. */
		public a_2 b() {
			return this;
		}

		/** Asks for a scope. */
		public a_2 a(String scope) {
			scopes.add(scope);
			return this;
		}

		public GoogleSignInOptions a() {
			return new GoogleSignInOptions(scopes);
		}
	}
}
