/*
 * Exercises the UnityWebview plug-in under Robolectric by playing the parts around it. open stands
 * in for Unity handing over the activity and opening a 640x480 view at (100, 20). loaded stands in
 * for the WebView, whose shadow only records loads, by pushing a history entry and calling the
 * plug-in's client m_client by hand. Each openURL is followed by idling the main looper before its
 * effects are read. The window-manager offset, AddViewType and offsetFlag are static on
 * UnityWebview and outlive a test, so tests that move the offset set it back to 0,0.
 */
package ires.WebView;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UnityWebviewTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * A fresh plug-in per test, since JUnit builds a new test object for each method; the static
	 * fields of UnityWebview are still shared.
	 */
	private final UnityWebview plugin = UnityWebview.createObject();

	/** Unity makes the object, hands it the activity, then opens a page. */
	private UnityWebview open(String url, String html, String body) {
		plugin.setInstance(plugin, activity);
		// After url and html come x 100, y 20, width 640, height 480, GPU rendering off, the body,
		// then false and a scale of 1.0.
		plugin.openURL(url, html, 100, 20, 640, 480, UnityWebview.GPU_RENDER_TYPE_OFF, body, false, 1.0f, activity);
		shadowOf(getMainLooper()).idle();
		return plugin;
	}

	private ShadowWebView page() {
		return shadowOf(plugin.m_webview);
	}

	/** The WebView reports its page loaded, which enters the page's history. */
	private void loaded(String url) {
		// History first, so the client already finds the page there when its callbacks run, as on
		// a device.
		page().pushEntryToHistory(url);
		plugin.m_client.onPageStarted(plugin.m_webview, url, null);
		plugin.m_client.onPageFinished(plugin.m_webview, url);
	}

	@Test
	public void opensHtmlInAWindowAndOnlyOneWebViewAtATime() {
		UnityWebview.setWindowManagerOffset(60, 0);
		open("https://example.com/", "<p>news</p>", "");
		assertEquals(UnityWebview.ADD_VIEW_TYPE_WINDOW_MANAGER, UnityWebview.AddViewType);
		assertEquals("<p>news</p>", page().getLastLoadDataWithBaseURL().data);
		assertTrue(plugin.isWebView());
		assertNotNull(plugin.m_frameLayout.getWindowToken());
		// The window's x comes out 130 from an x of 100 and the offset of 60 set above; the same
		// 130 is expected again after the move below.
		assertEquals(130, ((WindowManager.LayoutParams) plugin.m_frameLayout.getLayoutParams()).x);
		assertFalse(plugin.isLoadEnd());

		WebView first = plugin.m_webview;
		// A second open while a view exists is ignored: the WebView stays the same and no URL is
		// loaded into it, since the first page came as data.
		plugin.openURL("https://example.com/other", "", 0, 0, 10, 10, 0, "", false, 1.0f, activity);
		shadowOf(getMainLooper()).idle();
		assertSame(first, plugin.m_webview);
		assertNull(page().getLastLoadedUrl());

		// Unity hands over another activity: the open page moves to a new window in its place.
		FrameLayout old = plugin.m_frameLayout;
		plugin.setInstance(plugin, Robolectric.buildActivity(Activity.class).setup().get());
		shadowOf(getMainLooper()).idle();
		// The old frame leaves its window and a new one holding the same WebView is added for the
		// new activity; the position is kept in the window's x while the WebView's own margin is
		// 0.
		assertNull(old.getWindowToken());
		assertNotNull(plugin.m_frameLayout.getWindowToken());
		assertSame(plugin.m_frameLayout, first.getParent());
		assertEquals(130, ((WindowManager.LayoutParams) plugin.m_frameLayout.getLayoutParams()).x);
		assertEquals(0, ((FrameLayout.LayoutParams) first.getLayoutParams()).leftMargin);
		// The offset is static, so it is set back for the other tests.
		UnityWebview.setWindowManagerOffset(0, 0);
	}

	@Test
	public void scalesTheTextOfHtmlPagesOnceAPage() {
		plugin.setInstance(plugin, activity);
		// A null html takes the loadUrl path, and then the text zoom stays at 100 despite the
		// scale of 1.5.
		plugin.openURL("https://example.com/", null, 0, 0, 640, 480, 0, "", false, 1.5f, activity);
		shadowOf(getMainLooper()).idle();
		assertEquals("https://example.com/", page().getLastLoadedUrl());
		loaded("https://example.com/");
		assertEquals(100, plugin.m_webview.getSettings().getTextZoom());

		plugin.cloceURL(activity);
		plugin.openURL("https://example.com/", "<p>news</p>", 0, 0, 640, 480, 0, "", false, 1.5f, activity);
		shadowOf(getMainLooper()).idle();
		loaded("https://example.com/");
		loaded("https://example.com/next");
		// With HTML the scale becomes the text zoom, 1.5 giving 150, and a second page in the same
		// view leaves it at 150 rather than scaling again.
		assertEquals(150, plugin.m_webview.getSettings().getTextZoom());
	}

	@Test
	public void loadsByGetOrPostAndReportsThePage() {
		open("https://example.com/get", "", "");
		assertEquals("https://example.com/get", page().getLastLoadedUrl());
		loaded("https://example.com/get");
		assertTrue(plugin.isLoadEnd());
		assertFalse(plugin.isWebViewError());
		assertFalse(plugin.isBack());
		assertFalse(plugin.isClose());
		assertEquals("https://example.com/get", plugin.getURL());
		assertEquals("", plugin.getPrevURL());

		plugin.openURL2("https://example.com/next", "", activity);
		shadowOf(getMainLooper()).idle();
		loaded("https://example.com/next");
		// Once a second page is in the history, isBack turns true and the first page becomes the
		// previous URL.
		assertTrue(plugin.isBack());
		assertEquals("https://example.com/get", plugin.getPrevURL());
		plugin.isGoBack(activity);
		assertEquals(1, page().getGoBackInvocations());
		plugin.backView(activity);
		// backView loads a javascript: URL that calls the page's own backView().
		assertEquals("javascript:backView();", page().getLastLoadedUrl());

		plugin.cloceURL(activity);
		// A non-empty body goes by neither loadUrl nor loadDataWithBaseURL; both records stay null
		// on the new WebView.
		open("https://example.com/post", "", "id=6");
		assertNull(page().getLastLoadedUrl());
		assertNull(page().getLastLoadDataWithBaseURL());
	}

	@Test
	public void errorTitlesAndLoadErrorsMarkThePageFailed() {
		open("https://example.com/", "", "");
		for (final String title : Arrays.asList("404 Not Found", "408 Request Time-out", "502 Bad Gateway",
				"503 Service Unavailable", "504 Gateway Time-out", "Welcome")) {
			WebView titled = new WebView(activity) {
				@Override
				public String getTitle() {
					return title;
				}
			};
			// The flag is reset each round, so an error left by the previous title cannot pass the
			// check for the next one.
			plugin.m_client.m_isError = false;
			plugin.m_client.onPageFinished(titled, "https://example.com/");
			// The five HTTP error titles must mark an error and hide the view, while Welcome must
			// do neither; the title doubles as the failure message.
			assertEquals(title, !title.equals("Welcome"), plugin.isWebViewError());
			assertEquals(title, !title.equals("Welcome"), titled.getVisibility() != View.VISIBLE);
		}

		plugin.m_client.m_isError = false;
		plugin.m_client.onPageStarted(plugin.m_webview, "https://example.com/slow", null);
		// A load error between start and finish ends the load, marks the error and makes the
		// client reload the WebView once.
		plugin.m_client.onReceivedError(plugin.m_webview, WebViewClient.ERROR_TIMEOUT, "timeout", "https://example.com/slow");
		assertTrue(plugin.isLoadEnd());
		assertTrue(plugin.isWebViewError());
		assertEquals(1, page().getReloadInvocations());
	}

	private static byte[] read(InputStream in) throws IOException {
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	@Test
	public void servesTheBundledFontsToPagesThatAskForThem() throws IOException {
		open("https://example.com/", "", "");
		// The two requests show that a font is matched by its name whatever the host, extension
		// (.otf, .woff) or query, and answered from the bundled .ttf asset; other resources get
		// null.
		WebResourceResponse kakugo = plugin.m_client.shouldInterceptRequest(plugin.m_webview,
				"https://cdn.example.com/fonts/FOT-UDKakugo_SmallPr6N-M.otf?v=2");
		assertEquals("application/x-font-ttf", kakugo.getMimeType());
		assertArrayEquals(read(activity.getAssets().open("FOT-UDKakugo_SmallPr6N-M.ttf")), read(kakugo.getData()));
		WebResourceResponse carat = plugin.m_client.shouldInterceptRequest(plugin.m_webview,
				"https://cdn.example.com/CaratStd-UB.woff");
		assertArrayEquals(read(activity.getAssets().open("FOT-CaratStd-UB.ttf")), read(carat.getData()));
		assertNull(plugin.m_client.shouldInterceptRequest(plugin.m_webview, "https://cdn.example.com/style.css"));
	}

	@Test
	public void handsMailtoLinksToAMailApp() {
		open("https://example.com/", "", "");
		// True means the client took the link and started an ACTION_SENDTO activity with the
		// mailto address as its data; an https link returns false and is left to the WebView.
		assertTrue(plugin.m_client.shouldOverrideUrlLoading(plugin.m_webview, "mailto:support@example.com"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@example.com", mail.getDataString());
		assertFalse(plugin.m_client.shouldOverrideUrlLoading(plugin.m_webview, "https://example.com/help"));
	}

	@Test
	public void passesMessagesAndLinksFromThePage() throws Exception {
		open("https://example.com/", "", "");
		final UnityWebview.MyQueueManager bridge =
				(UnityWebview.MyQueueManager) page().getJavascriptInterface(UnityWebview.javaScriptInterface);
		Thread script = new Thread(() -> bridge.pushMessage("close"));
		script.start();
		// Waits until the script thread leaves NEW and RUNNABLE, that is, ends or blocks, before
		// polling on this thread.
		while (script.getState() == Thread.State.NEW || script.getState() == Thread.State.RUNNABLE) {
			Thread.sleep(10);
		}
		assertEquals("close", plugin.getPollWebViewMessage());
		script.join();
		assertNull(plugin.getPollWebViewMessage());

		// An empty link URL does not count; a real one counts once, since getLinkURL consumes it
		// and a second call gives null.
		plugin.setLinkURL("");
		assertFalse(plugin.isGotURL());
		plugin.setLinkURL("https://example.com/link");
		assertTrue(plugin.isGotURL());
		assertEquals("https://example.com/link", plugin.getLinkURL());
		assertFalse(plugin.isGotURL());
		assertNull(plugin.getLinkURL());
	}

	@Test
	public void movesHidesAndScalesTheView() {
		open("https://example.com/", "", "");
		plugin.hideView(true, activity);
		assertEquals(View.GONE, plugin.m_frameLayout.getVisibility());
		assertFalse(plugin.isWebView());
		plugin.hideView(false, activity);
		assertTrue(plugin.isWebView());

		plugin.setOffset(10, 20, activity);
		assertEquals(10, plugin.m_frameLayout.getPaddingLeft());
		// The y offset lands negated in the bottom padding: 20 gives -20.
		assertEquals(-20, plugin.m_frameLayout.getPaddingBottom());
		plugin.setScale(2f, 3f, activity);
		assertEquals(3f, plugin.m_frameLayout.getScaleY(), 0f);
		plugin.setTranslate(5, 6, activity);
		assertEquals(6f, plugin.m_frameLayout.getTranslationY(), 0f);
		UnityWebview.setWindowManagerOffset(7, 8);
		// setOffset_ver2 copies the static window-manager offset into the window's x and y.
		plugin.setOffset_ver2(activity);
		assertEquals(7, ((WindowManager.LayoutParams) plugin.m_frameLayout.getLayoutParams()).x);
		assertEquals(8, ((WindowManager.LayoutParams) plugin.m_frameLayout.getLayoutParams()).y);
		UnityWebview.setWindowManagerOffset(0, 0);

		UnityWebview.offsetFlag = false;
		// offsetFlag is set only when the argument differs from the current configurationChanged.
		plugin.configurationChangedFlag(UnityWebview.configurationChanged);
		assertFalse(UnityWebview.offsetFlag);
		plugin.configurationChangedFlag(!UnityWebview.configurationChanged);
		assertTrue(UnityWebview.offsetFlag);
	}

	@Test
	public void acceleratesClearsAndClosesThenOpensAgain() {
		open("https://example.com/", "", "");
		// With GPU rendering off, as open passes it, the WebView draws on a software layer;
		// hardware acceleration is then flagged on the activity's window.
		assertEquals(View.LAYER_TYPE_SOFTWARE, plugin.m_webview.getLayerType());
		plugin.setHardwareAccelerationEnabled(true, activity);
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);

		CookieManager.getInstance().setCookie("https://example.com/", "session=1");
		plugin.clearCookie();
		assertNull(CookieManager.getInstance().getCookie("https://example.com/"));
		plugin.clearWebViewCache(activity);
		assertTrue(page().wasClearCacheCalled());

		WebView closed = plugin.m_webview;
		// Closing destroys the WebView and resets the URL to an empty string, so the next open
		// builds a new WebView.
		plugin.cloceURL(activity);
		assertTrue(shadowOf(closed).wasDestroyCalled());
		assertFalse(plugin.isWebView());
		assertEquals("", plugin.getURL());

		open("https://example.com/again", "", "");
		assertNotSame(closed, plugin.m_webview);
		assertEquals("https://example.com/again", page().getLastLoadedUrl());
	}
}
