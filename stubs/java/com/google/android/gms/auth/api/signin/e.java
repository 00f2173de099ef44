package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Status;

/** Stand-in for the result of Google's sign-in screen, under the name the app imports. */
public class e {
	private final GoogleSignInAccount account;
	private final Status status;

	public e(GoogleSignInAccount account, Status status) {
		this.account = account;
		this.status = status;
	}

	/** Whether sign-in succeeded. */
	public boolean b() {
		return account != null;
	}

	public GoogleSignInAccount a() {
		return account;
	}

	public Status Z() {
		return status;
	}
}
