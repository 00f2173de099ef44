package androidx.core.app;

import android.app.Activity;

/**
 * Stand-in for the support library's activity helpers, under the name the app imports (not the real
 * library): hands on to the framework.
 */
public class a_2 {
	/** Whether to show a rationale for the permission. */
	public static boolean a(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}

	/** Requests permissions. */
	public static void a(Activity activity, String[] permissions, int requestCode) {
		activity.requestPermissions(permissions, requestCode);
	}
}
