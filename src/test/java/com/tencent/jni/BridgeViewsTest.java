/*
 * Robolectric tests of the views the engine opens on the game screen. Each test launches
 * ActivityMain through GameHost and takes the JNIInterface that ShadowGLThread captured. Every
 * engine call goes through EngineCalls.call, and the results are checked on the RelativeLayout
 * that holds the GL view. The tests cover text fields, web views with their JavaScript packages
 * and registry entry, page confirm and prompt dialogs, and a screenshot's size under a display
 * with a status bar. After each test the activity is torn down and the shared registry entry is
 * cleared.
 */
package com.tencent.jni;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.app.AppInfo;
import com.tencent.gles.ShadowGLThread;
import com.tencent.main.ActivityMain;
import com.tencent.main.GameHost;
import com.tencent.sns.PkgRegistry;
import com.tencent.sns.js.QRCodePkg;
import com.tencent.sns.js.UtilPkg;
import com.tencent.sns.js.bus.QQSXPkg;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;

@RunWith(RobolectricTestRunner.class)
public class BridgeViewsTest {
	private ActivityController<ActivityMain> controller;
	private JNIInterface jni;
	private RelativeLayout screen;

	@Before
	public void launch() {
		controller = GameHost.launch(GameHost.hallIntent());
		jni = ShadowGLThread.jniInterface;
		// The content view's first child is the RelativeLayout that ActivityMain passes to
		// setContentView.
		screen = (RelativeLayout) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	@After
	public void end() {
		controller.pause().stop().destroy();
		// PkgRegistry is a single static instance, so the current web view is cleared to keep it
		// out of the next test.
		PkgRegistry.getInstance().put("PK_CUR_WEBVIEW", null);
	}

	/**
	 * Gives the first enabled child of the given type, or null. WebViewItem wraps its WebView in a
	 * FrameLayout, so for WebView lookups each FrameLayout's first child is checked instead.
	 */
	private <T extends View> T onScreen(Class<T> type) {
		for (int i = 0; i < screen.getChildCount(); i++) {
			View child = screen.getChildAt(i);
			if (child instanceof FrameLayout && type == WebView.class) {
				child = ((FrameLayout) child).getChildAt(0);
			}
			if (type.isInstance(child) && child.isEnabled()) {
				return type.cast(child);
			}
		}
		return null;
	}

	private WebView shownWebView(String key, String url) throws Exception {
		// The lambda returns null because call expects a value.
		EngineCalls.call(() -> { jni.webViewShow(key, url); return null; });
		return onScreen(WebView.class);
	}

	@Test
	public void textFields() throws Exception {
		// Per the checks below, the first four arguments are x, y, width and height: 10, 20, 100
		// and 40.
		String key = EngineCalls.call(() -> jni.createEditText(10, 20, 100, 40, 12, 0xff000000, true, true, "hi", false, 0));
		EditText field = onScreen(EditText.class);
		assertEquals("hi", field.getText().toString());
		assertTrue(EngineCalls.call(() -> jni.setText(key, "hello")));
		assertEquals("hello", EngineCalls.call(() -> jni.getText(key)));
		// Only the width changes; the height and both margins stay as they were created.
		assertTrue(EngineCalls.call(() -> jni.setViewWidth(key, 150)));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) field.getLayoutParams();
		assertEquals(150, params.width);
		assertEquals(40, params.height);
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		// Once removed, the key is dead: getText gives "" and setText gives false.
		assertTrue(EngineCalls.call(() -> jni.removeView(key)));
		assertNull(field.getParent());
		assertEquals("", EngineCalls.call(() -> jni.getText(key)));
		assertFalse(EngineCalls.call(() -> jni.setText(key, "again")));
		assertFalse(EngineCalls.call(() -> jni.ufoHideKeyboard()));
	}

	@Test
	public void webViews() throws Exception {
		// The same prefix ActivityMain registers QQSX and QRCode under.
		String local = "file://" + AppInfo.rootPath + AppInfo.appDirName + "/local_html/";
		PkgRegistry registry = PkgRegistry.getInstance();
		// a.html does not start with this prefix, so "Other" should only arrive when asked for by
		// name.
		registry.register("http://127.0.0.1/other/", "Other", UtilPkg.class);
		String key = EngineCalls.call(() -> jni.webViewCreate());
		// Creating alone puts nothing on the screen; only show adds the layout.
		assertNull(onScreen(WebView.class));
		WebView web = shownWebView(key, local + "a.html");
		assertEquals(local + "a.html", shadowOf(web).getLastLoadedUrl());
		assertSame(web, registry.getOptional("PK_CUR_WEBVIEW"));
		assertTrue(shadowOf(web).getJavascriptInterface("QQSX") instanceof QQSXPkg);
		assertTrue(shadowOf(web).getJavascriptInterface("QRCode") instanceof QRCodePkg);
		assertNull(shadowOf(web).getJavascriptInterface("Other"));
		// Robolectric's WebView keeps no history of its own: record the pages as a real one does
		shadowOf(web).pushEntryToHistory(local + "a.html");
		// With one history entry the view cannot go back. After b.html is loaded into the same
		// WebView it can.
		assertFalse(EngineCalls.call(() -> jni.webViewCanGoBack(key)));
		assertSame(web, shownWebView(key, local + "b.html"));
		shadowOf(web).pushEntryToHistory(local + "b.html");
		assertTrue(EngineCalls.call(() -> jni.webViewCanGoBack(key)));

		// With an unknown key, both calls do nothing: the interface is not added, the view stays
		// on screen, and the registry is left as it was.
		EngineCalls.call(() -> { jni.webViewAddInterface("nope", "Other"); jni.webViewClose("nope"); return null; });
		assertNull(shadowOf(web).getJavascriptInterface("Other"));
		assertSame(web, onScreen(WebView.class));
		assertSame(web, registry.getOptional("PK_CUR_WEBVIEW"));
		// Found by name even though it was registered under another prefix, because
		// PkgRegistry.getPackage searches every prefix.
		EngineCalls.call(() -> { jni.webViewAddInterface(key, "Other"); return null; });
		assertTrue(shadowOf(web).getJavascriptInterface("Other") instanceof UtilPkg);
		// Closing removes the layout and clears the entry, since it still names this WebView.
		EngineCalls.call(() -> { jni.webViewClose(key); return null; });
		assertNull(onScreen(WebView.class));
		assertNull(registry.getOptional("PK_CUR_WEBVIEW"));
	}

	/**
	 * Clicks a button on the newest dialog, then runs the main looper's queued work so the result
	 * lands before the checks.
	 */
	private void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pageDialogs() throws Exception {
		String key = EngineCalls.call(() -> jni.webViewCreate());
		String url = "http://127.0.0.1/page.html";
		WebView web = shownWebView(key, url);
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		// Robolectric's JsResult.cancel() only notes that it was called (wasCancelled)
		List<JsResult> confirmed = new ArrayList<>();
		// Every result that completes through confirm is collected in the list.
		JsResult yes = new JsResult(confirmed::add);
		assertTrue(chrome.onJsConfirm(web, url, "sure?", yes));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(yes), confirmed);
		assertFalse(shadowOf(yes).wasCancelled());
		JsResult no = new JsResult(confirmed::add);
		chrome.onJsConfirm(web, url, "sure?", no);
		// The neutral button cancels the dialog, so nothing is added.
		answer(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(shadowOf(no).wasCancelled());
		assertEquals(Arrays.asList(yes), confirmed);
		JsPromptResult typed = new JsPromptResult(confirmed::add);
		// The prompt dialog's view is an EditText. The text typed there is given back as the
		// result when the positive button is pressed.
		assertTrue(chrome.onJsPrompt(web, url, "name?", "x", typed));
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("typed text");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(yes, typed), confirmed);
		assertEquals("typed text", typed.getStringResult());
	}

	// a window under a status bar: its visible frame, which Robolectric takes from the display, starts below the bar
	@Implements(Display.class)
	public static class StatusBarDisplay extends ShadowDisplay {
		@RealObject
		Display display;

		@Implementation
		protected void getRectSize(Rect outRect) {
			// Models a 24-pixel bar across the top of the display.
			outRect.set(0, 24, display.getWidth(), display.getHeight());
		}
	}

	@Test
	@Config(shadows = StatusBarDisplay.class)
	public void screenShot() throws Exception {
		File png = new File(controller.get().getCacheDir(), "shot.png");
		EngineCalls.call(() -> { jni.screenShot(png.getPath()); return null; });
		Point size = new Point();
		controller.get().getWindowManager().getDefaultDisplay().getSize(size);
		Bitmap shot = BitmapFactory.decodeFile(png.getPath());
		// The shot has the full display size, not the visible frame. Example: on a 480 by 800
		// display it is 480 by 800, not 480 by 776.
		assertEquals(size.x, shot.getWidth());
		assertEquals(size.y, shot.getHeight());
	}
}
