package b.c.b;

import android.content.Context;

/**
 * Stand-in for the support library's context helpers, under the name the app imports (not the real
 * library): hands on to the framework.
 */
public class a_2 {
	/** Checks a permission. */
	public static int a(Context context, String permission) {
		return context.checkSelfPermission(permission);
	}
}
