package device;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for NativeActivity's native loader under Robolectric: onCreate does only what
 * Activity.onCreate does (FF6 loads the engine's library itself). Managed dialogs run Android's own
 * Activity.showDialog, which builds a dialog's content before onPrepareDialog, as a phone does.
 */
@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {
	@RealObject
	private NativeActivity nativeActivity;

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		reflector(ActivityReflector.class, nativeActivity).onCreate(savedInstanceState);
	}

	@Override
	@Implementation
	protected void showDialog(int id) {
		reflector(ActivityReflector.class, nativeActivity).showDialog(id, null);
	}

	@Override
	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityReflector.class, nativeActivity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);

		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
