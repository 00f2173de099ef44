package c.b.a.a.b.a;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.e;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google sign-in's API holder, under the name the app imports (not the real library).
 * The sign-in screen's data succeeds when it carries an account name (extra "authAccount"); else
 * the sign-in was cancelled (12501).
 */
public class a_2 {
	public static final a_2 f = new a_2();

	/** The result read from the sign-in screen's data. */
	public e a(Intent data) {
		String name = data == null ? null : data.getStringExtra("authAccount");
		if (name == null) {
			return new e(null, new Status(12501));
		}
		GoogleSignInAccount account = new GoogleSignInAccount(name);
		com.google.android.gms.auth.api.signin.a_2.keep(account);
		return new e(account, new Status(0));
	}
}
