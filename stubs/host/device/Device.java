/*
 * Unlike a phone, this device moves only when a command has been read. run settles after each
 * command and then fires alarms. Each settle lets the main looper's clock go forward by at most
 * one second, so time stands still while input is awaited and work posted further ahead waits for
 * later commands.
 */
package device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ires.WebView.UnityWebview;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the phone that runs the app (not part of the app). It boots the app under
 * Robolectric, starts the manifest's launcher activity, then reads one command a line from standard
 * input and prints the screen after each. It plays the system's part and no more: activities the app
 * starts are created and shown and hand their results back, services it starts or binds are
 * created, started and connected, and alarms set before a command go off after it. Its commands
 * also play the parts of the native engine (call), Unity (unity) and a web page (page, js, link,
 * resource).
 * The phone's shared storage is the folder named by the system property device.storage, and its
 * language the tag (such as ja-JP) in device.language.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {
	private static volatile boolean inputEnded;

	/** An activity on the stack, with who started it and for which request code (-1: none). */
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final Activity caller;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
			this.controller = controller;
			this.caller = caller;
			this.requestCode = requestCode;
		}

		Activity activity() {
			return controller.get();
		}
	}

	/** What the app asked of something outside it: a permission, or an activity not its own. */
	private static final class Request {
		final Activity caller;
		final ShadowActivity.PermissionsRequest permissions;
		final int requestCode;

		Request(Activity caller, ShadowActivity.PermissionsRequest permissions, int requestCode) {
			this.caller = caller;
			this.permissions = permissions;
			this.requestCode = requestCode;
		}
	}

	private final List<Screen> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Map<Activity, ShadowActivity.PermissionsRequest> seenPermissions = new IdentityHashMap<>();
	private final ExecutorService engineThread = Executors.newSingleThreadExecutor();
	private Request request;
	private Object unityObject;
	private Application application;
	private boolean clipboardChanged;

	public static void main(String[] args) {
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			if (!inputEnded) {
				System.out.println("process exited");
			}
		}));
		Result result = new JUnitCore().run(Device.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		inputEnded = true;
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		application = RuntimeEnvironment.getApplication();
		String storage = System.getProperty("device.storage");
		if (storage != null) {
			ShadowEnvironment.setExternalStorageDirectory(Paths.get(storage).toAbsolutePath());
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		measure(Environment.getExternalStorageDirectory());
		measure(Environment.getDataDirectory());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Memory figures are the host JVM's free and maximum heap, not a phone's RAM.
		memory.availMem = Runtime.getRuntime().freeMemory();
		memory.totalMem = Runtime.getRuntime().maxMemory();
		shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		registerServices();
		String language = System.getProperty("device.language");
		if (language != null && !language.isEmpty()) {
			RuntimeEnvironment.setQualifiers("+b+" + language.replace('-', '+'));
		}
		ClipboardManager clipboard = (ClipboardManager) application.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.addPrimaryClipChangedListener(() -> clipboardChanged = true);

		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		launch(launcher, null, -1);
		settle();
		printScreen();

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = input.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty()) {
				continue;
			}
			System.out.println("> " + line);
			List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmManager().getScheduledAlarms();
			try {
				command(line);
			} catch (InvocationTargetException e) {
				System.out.println("error: " + e.getCause());
			} catch (RuntimeException | ExecutionException | NoSuchMethodException e) {
				System.out.println("error: " + e);
			}
			settle();
			fireAlarms(alarms);
			if (clipboardChanged) {
				clipboardChanged = false;
				System.out.println("clipboard: " + clipboard.getText());
			}
			printScreen();
		}
		inputEnded = true;
		engineThread.shutdownNow();
	}

	private void command(String line) throws Exception {
		String[] words = line.split("\\s+");
		String rest = line.substring(words[0].length()).trim();
		switch (words[0]) {
		case "press":
			press(rest);
			break;
		case "type":
			EditText field = find(EditText.class, null);
			if (field == null) {
				System.out.println("error: no text field");
			} else {
				field.setText(text(rest));
			}
			break;
		case "back":
			// The key goes to the window on top: a dialog that shows, else the foreground activity.
			Dialog dialog = dialogOnTop();
			Window.Callback window = dialog != null ? dialog : top();
			if (window != null) {
				window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
			break;
		case "ok":
			answer(true, Arrays.copyOfRange(words, 1, words.length));
			break;
		case "cancel":
			answer(false, new String[0]);
			break;
		case "call":
			callOnEngineThread(top(), words);
			break;
		case "unity":
			unity(words);
			break;
		case "page":
			pageLoaded();
			break;
		case "js":
			js(rest);
			break;
		case "link":
			link(rest);
			break;
		case "resource":
			resource(rest);
			break;
		default:
			System.out.println("error: unknown command " + words[0]);
		}
	}

	// ---------------------------------------------------------------- the system's part

	private Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
	}

	/** Starts an activity of the app, or records a request for an activity outside it. */
	private void launch(Intent intent, Activity caller, int requestCode) throws ClassNotFoundException {
		ComponentName component = intent.getComponent();
		// An intent with no component counts as outside the app even when one of the app's own
		// activities would match it, since nothing is resolved here as a phone's package manager
		// would.
		if (component == null || !component.getPackageName().equals(application.getPackageName())) {
			System.out.println("request: activity " + describe(intent));
			request = new Request(caller, null, requestCode);
			if (caller != null) {
				stackTop().controller.pause().stop();
			}
			return;
		}
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
		Screen below = stack.isEmpty() ? null : stackTop();
		if (below != null) {
			below.controller.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		stack.add(new Screen(controller, caller, requestCode));
		// An activity that finishes in onCreate goes no further, as on a phone.
		controller.create();
		if (!controller.get().isFinishing()) {
			controller.start().postCreate(null).resume().visible();
		}
		if (below != null && !below.activity().isFinishing()) {
			below.controller.stop();
		}
	}

	private Screen stackTop() {
		return stack.get(stack.size() - 1);
	}

	/** Brings the top activity back after what covered it went away, with its result if it asked. */
	private void returnTo(Activity caller, int requestCode, int resultCode, Intent data) {
		if (stack.isEmpty()) {
			return;
		}
		Screen screen = stackTop();
		screen.controller.restart();
		if (caller == screen.activity() && requestCode >= 0) {
			shadowOf(caller).callOnActivityResult(requestCode, resultCode, data);
		}
		screen.controller.resume();
	}

	/** Runs the app's queued work and plays the system's part until nothing more happens. */
	private void settle() throws Exception {
		boolean advanced = false;
		for (int round = 0; round < 1000; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = finishActivities() | startActivities() | startServices() | askPermissions();
			if (!changed) {
				if (advanced) {
					return;
				}
				// A second passes on the phone's clock, for work the app set to run later.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				advanced = true;
			}
		}
	}

	private boolean finishActivities() {
		boolean changed = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (!screen.activity().isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			if (wasTop) {
				screen.controller.pause().stop();
			}
			screen.controller.destroy();
			ShadowActivity finished = shadowOf(screen.activity());
			if (wasTop) {
				returnTo(screen.caller, screen.requestCode, finished.getResultCode(), finished.getResultIntent());
			} else if (screen.caller != null && screen.requestCode >= 0) {
				shadowOf(screen.caller).callOnActivityResult(screen.requestCode, finished.getResultCode(),
						finished.getResultIntent());
			}
			changed = true;
		}
		if (changed && stack.isEmpty()) {
			System.out.println("home screen: the app has no activity left");
		}
		return changed;
	}

	private boolean startActivities() throws ClassNotFoundException {
		ShadowActivity.IntentForResult started = shadowOf(application).getNextStartedActivityForResult();
		if (started == null) {
			return false;
		}
		if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
			return true; // answered through askPermissions
		}
		// The caller is taken to be whichever activity is on top, while a phone returns the result
		// to the activity that actually made the call.
		launch(started.intent, top(), started.requestCode);
		return true;
	}

	private boolean startServices() throws ClassNotFoundException {
		Intent intent = shadowOf(application).getNextStartedService();
		if (intent == null) {
			return false;
		}
		// The start id is always 1 and the flags 0, whereas a phone gives each start of a running
		// service a new id, so code comparing start ids cannot tell starts apart here.
		service(intent.getComponent()).withIntent(intent).startCommand(0, 1);
		return true;
	}

	private ServiceController<? extends Service> service(ComponentName component) {
		ServiceController<? extends Service> controller = services.get(component.getClassName());
		if (controller == null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> type = (Class<? extends Service>) Class.forName(component.getClassName());
				controller = Robolectric.buildService(type).create();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(component.getClassName(), controller);
		}
		return controller;
	}

	/**
	 * Each service of the app is bound through a binder that creates the service and asks it for its
	 * own binder when the app first uses the connection.
	 */
	private void registerServices() throws PackageManager.NameNotFoundException {
		PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(),
				PackageManager.GET_SERVICES);
		if (info.services == null) {
			return;
		}
		for (ServiceInfo serviceInfo : info.services) {
			final ComponentName component = new ComponentName(serviceInfo.packageName, serviceInfo.name);
			final Intent intent = new Intent().setComponent(component);
			IBinder binder = new Binder() {
				private IBinder serviceBinder;

				@Override
				public IInterface queryLocalInterface(String descriptor) {
					if (serviceBinder == null) {
						serviceBinder = service(component).get().onBind(intent);
					}
					return serviceBinder.queryLocalInterface(descriptor);
				}
			};
			shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component, binder);
		}
	}

	/** The phone's storage reports the free space of the folder that stands for it. */
	private static void measure(File folder) {
		folder.mkdirs();
		int blocks = ShadowStatFs.BLOCK_SIZE;
		ShadowStatFs.registerStats(folder, (int) (folder.getTotalSpace() / blocks),
				(int) (folder.getFreeSpace() / blocks), (int) (folder.getUsableSpace() / blocks));
	}

	private boolean askPermissions() {
		for (Screen screen : stack) {
			ShadowActivity.PermissionsRequest asked = shadowOf(screen.activity()).getLastRequestedPermission();
			if (asked != null && seenPermissions.get(screen.activity()) != asked) {
				seenPermissions.put(screen.activity(), asked);
				System.out.println("request: permission " + String.join(", ", asked.requestedPermissions));
				request = new Request(screen.activity(), asked, asked.requestCode);
				return true;
			}
		}
		return false;
	}

	/** Answers what the app asked of something outside it. */
	private void answer(boolean ok, String[] extras) {
		Request answered = request;
		request = null;
		if (answered == null) {
			System.out.println("error: nothing was asked");
			return;
		}
		if (answered.permissions != null) {
			String[] permissions = answered.permissions.requestedPermissions;
			// Answering ok leaves every result at 0, PERMISSION_GRANTED; unlike a phone, there is
			// no way to answer with the empty arrays sent for an interrupted request.
			int[] results = new int[permissions.length];
			if (ok) {
				shadowOf(application).grantPermissions(permissions);
			} else {
				shadowOf(application).denyPermissions(permissions);
				Arrays.fill(results, PackageManager.PERMISSION_DENIED);
			}
			answered.caller.onRequestPermissionsResult(answered.requestCode, permissions, results);
			return;
		}
		Intent data = null;
		if (ok) {
			data = new Intent();
			for (String extra : extras) {
				int equals = extra.indexOf('=');
				// Every extra arrives as a String, whatever type the app reads, and each word must
				// contain '=' or substring throws.
				data.putExtra(extra.substring(0, equals), extra.substring(equals + 1));
			}
		}
		returnTo(answered.caller, answered.requestCode, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
	}

	private ShadowAlarmManager alarmManager() {
		return shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarms set before a command go off after it. */
	private void fireAlarms(List<ShadowAlarmManager.ScheduledAlarm> alarms) throws Exception {
		// Every alarm scheduled before the command and still scheduled after it fires at once,
		// whatever its trigger time or repeat interval, whereas a phone fires each at its set
		// time.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			if (alarmManager().getScheduledAlarms().contains(alarm)) {
				System.out.println("alarm: " + shadowOf(alarm.operation).getSavedIntent().getComponent().getShortClassName());
				alarmManager().fireAlarm(alarm);
				settle();
			}
		}
	}

	// ---------------------------------------------------------------- the engine's, Unity's and the page's parts

	/** Calls a public method, as the engine does through JNI, from the engine's own thread. */
	private void callOnEngineThread(final Object target, String[] words) throws Exception {
		if (target == null || words.length < 2) {
			System.out.println("error: nothing to call");
			return;
		}
		final Method method = method(target.getClass(), words[1], words.length - 2);
		final Object[] args = arguments(method, Arrays.copyOfRange(words, 2, words.length), target);
		Object returned = engineThread.submit(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, args);
			}
		}).get();
		if (method.getReturnType() != void.class) {
			System.out.println("returned: " + describe(returned));
		}
	}

	private void unity(String[] words) throws Exception {
		if (unityObject == null) {
			unityObject = UnityWebview.createObject();
		}
		callOnEngineThread(unityObject, words);
	}

	/**
	 * The open WebView reports its page loaded, which enters the page's history; a page of data with
	 * no address is about:blank.
	 */
	private void pageLoaded() {
		WebView page = openPage();
		if (page == null) {
			return;
		}
		String url = address(page);
		shadowOf(page).pushEntryToHistory(url);
		shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
		shadowOf(page).getWebViewClient().onPageFinished(page, url);
	}

	/** A tapped link goes to the page's client; unless the client takes it, the page loads it. */
	private void link(String url) {
		WebView page = openPage();
		if (page != null && !shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url)) {
			page.loadUrl(url);
		}
	}

	/** The page asks for a resource: the client may answer it, else the web would be asked. */
	private void resource(String url) throws Exception {
		WebView page = openPage();
		if (page == null) {
			return;
		}
		WebResourceResponse answer = shadowOf(page).getWebViewClient().shouldInterceptRequest(page, url);
		if (answer == null) {
			System.out.println("answer: none, the web would be asked for " + url);
		} else {
			System.out.println("answer: " + answer.getMimeType() + ", " + answer.getData().readAllBytes().length + " bytes");
		}
	}

	/** The open WebView, or null once the run has said there is none. */
	private static WebView openPage() {
		WebView page = webView();
		if (page == null) {
			System.out.println("error: no web page");
		}
		return page;
	}

	private static String address(WebView page) {
		return page.getUrl() != null ? page.getUrl() : "about:blank";
	}

	/** The page's script calls pushMessage on the plug-in's interface from its own thread. */
	private void js(final String message) throws Exception {
		WebView page = openPage();
		if (page == null) {
			return;
		}
		final Object bridge = shadowOf(page).getJavascriptInterface(UnityWebview.javaScriptInterface);
		final Method push = bridge.getClass().getMethod("pushMessage", String.class);
		Thread script = new Thread(() -> {
			try {
				push.invoke(bridge, message);
			} catch (ReflectiveOperationException e) {
				System.out.println("error: " + e);
			}
		});
		script.setDaemon(true);
		script.start();
		while (script.getState() == Thread.State.NEW || script.getState() == Thread.State.RUNNABLE) {
			Thread.sleep(10);
		}
	}

	private static Method method(Class<?> type, String name, int count) throws NoSuchMethodException {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == count) {
				return method;
			}
		}
		throw new NoSuchMethodException(name + " with " + count + " arguments");
	}

	private Object[] arguments(Method method, String[] words, Object self) {
		Class<?>[] types = method.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			String word = text(words[i]);
			if (type == int.class) {
				args[i] = Integer.parseInt(word);
			} else if (type == long.class) {
				args[i] = Long.parseLong(word);
			} else if (type == float.class) {
				args[i] = Float.parseFloat(word);
			} else if (type == boolean.class) {
				args[i] = Boolean.parseBoolean(word);
			} else if (type == byte[].class) {
				args[i] = word.getBytes(StandardCharsets.UTF_8);
			} else if (type == Activity.class) {
				args[i] = top();
			} else if (type == Object.class) {
				args[i] = self;
			} else {
				args[i] = word;
			}
		}
		return args;
	}

	/** A word or text as typed: "" stands for the empty string. */
	private static String text(String typed) {
		return typed.equals("\"\"") ? "" : typed;
	}

	// ---------------------------------------------------------------- the screen

	private static List<View> windows() {
		return WindowManagerGlobal.getInstance().getWindowViews();
	}

	private static WebView webView() {
		for (View window : windows()) {
			WebView found = findIn(window, WebView.class, null, false);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Dialog dialogOnTop() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	/** A visible view of the type (with the label, if given) in the dialog on top, else the screen. */
	private <T extends View> T find(Class<T> type, String label) {
		Dialog dialog = dialogOnTop();
		if (dialog != null) {
			return findIn(dialog.getWindow().getDecorView(), type, label, true);
		}
		Activity top = top();
		return top == null ? null : findIn(top.getWindow().getDecorView(), type, label, true);
	}

	private static <T extends View> T findIn(View view, Class<T> type, String label, boolean visibleOnly) {
		if (visibleOnly && view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(view) && (label == null || ((TextView) view).getText().toString().equals(label))) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup && !(view instanceof WebView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = findIn(group.getChildAt(i), type, label, visibleOnly);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void press(String label) {
		Button button = find(Button.class, label);
		if (button == null) {
			System.out.println("error: no button " + label);
		} else {
			button.performClick();
		}
	}

	private void printScreen() {
		Activity top = top();
		System.out.println("screen: " + (top == null ? "home" : top.getClass().getSimpleName()));
		Dialog dialog = dialogOnTop();
		if (dialog != null) {
			System.out.println("  dialog:");
			printViews(dialog.getWindow().getDecorView(), "    ");
		} else if (top != null) {
			printViews(top.getWindow().getDecorView(), "  ");
		}
		WebView page = webView();
		if (page != null) {
			System.out.println("  web page: " + address(page) + (page.isShown() ? "" : " (hidden)"));
		}
	}

	private static void printViews(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof EditText) {
			System.out.println(indent + "text field: " + ((EditText) view).getText());
		} else if (view instanceof Button) {
			System.out.println(indent + "[" + ((Button) view).getText() + "]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ViewGroup && !(view instanceof WebView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printViews(group.getChildAt(i), indent);
			}
		}
	}

	private static String describe(Intent intent) {
		StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			text.append(' ').append(intent.getData());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				text.append(' ').append(key).append('=').append(extras.get(key));
			}
		}
		return text.toString();
	}

	private static String describe(Object value) {
		if (value != null && value.getClass().isArray()) {
			int length = Array.getLength(value);
			int notZero = 0;
			for (int i = 0; i < length; i++) {
				Object item = Array.get(value, i);
				if (!(item instanceof Number) || ((Number) item).doubleValue() != 0) {
					notZero++;
				}
			}
			return "array of " + length + ", " + notZero + " not zero";
		}
		if (value == null || value instanceof Number || value instanceof Boolean || value instanceof String) {
			return String.valueOf(value);
		}
		return value.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(value));
	}
}
