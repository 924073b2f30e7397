/*
 * Exercises the JavaScript packages that pages are given: dialogs, alerts, message sharing, QR
 * codes, the UUID, dynamic registration and scene calls. Pages come from show() or from
 * WatchedPage. show() has the engine bridge create and show a web view off the main thread, then
 * reads the current one back from PkgRegistry. WatchedPage registers itself as current and records
 * calls made off the main thread. latestDialog idles the main looper before reading the newest
 * dialog, and qrText decodes a bitmap with ZXing so that images are checked by their content.
 */
package com.tencent.sns.js;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.*;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.app.AppInfo;
import com.tencent.gles.ShadowGLThread;
import com.tencent.jni.EngineCalls;
import com.tencent.jni.JNIInterface;
import com.tencent.main.ActivityMain;
import com.tencent.main.GameHost;
import com.tencent.qqgame.cardFwvga.R;
import com.tencent.qqgame.cardFwvga.activity.ChatActivity;
import com.tencent.sns.PkgRegistry;
import com.tencent.sns.js.bus.QQSXPkg;
import com.tencent.sns.share.WebDialog;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class JsPackagesTest {
	private ActivityController<ActivityMain> controller;

	@Before
	public void launch() {
		controller = GameHost.launch(GameHost.hallIntent());
	}

	@After
	public void end() {
		controller.pause().stop().destroy();
	}

	// the engine shows the url in a new in-game web view, which becomes the current one
	public static WebView show(String url) throws Exception {
		JNIInterface jni = ShadowGLThread.jniInterface;
		// Each bridge call goes through EngineCalls, so it runs off the main thread as the
		// engine's calls do, and work it posts to the main thread is done before the next step.
		String flag = EngineCalls.call(() -> jni.webViewCreate());
		EngineCalls.call(() -> {
			jni.webViewShow(flag, url);
			return null;
		});
		// The shown view is read back from the registry under the current web view key.
		return (WebView) PkgRegistry.getInstance().get("PK_CUR_WEBVIEW");
	}

	// the current page, keeping the calls that reach it off the main thread, which a device's WebView refuses
	public static class WatchedPage extends WebView {
		public final List<String> offMainThread = Collections.synchronizedList(new ArrayList<String>());

		public WatchedPage(String url) {
			super(RuntimeEnvironment.getApplication());
			loadUrl(url);
			// Registering as the current view is what lets packages deliver their callbacks to
			// this page.
			PkgRegistry.getInstance().put("PK_CUR_WEBVIEW", this);
		}

		private void note(String call) {
			// Only calls from a thread other than the main looper's are recorded, so an empty list
			// means every call reached the page on the main thread.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				offMainThread.add(call);
			}
		}

		@Override
		public String getUrl() {
			note("getUrl");
			return super.getUrl();
		}

		@Override
		public void loadUrl(String url) {
			note("loadUrl " + url);
			super.loadUrl(url);
		}

		@Override
		public void reload() {
			note("reload");
			super.reload();
		}
	}

	private static Object localPkg(String name) throws Exception {
		WebView page = show("file://" + AppInfo.rootPath + AppInfo.appDirName + "/local_html/index.html");
		return shadowOf(page).getJavascriptInterface(name);
	}

	private static QQSXPkg qqsx() throws Exception {
		return (QQSXPkg) localPkg("QQSX");
	}

	private static WebDialog latestDialog() {
		// Dialogs are shown through posts to the main thread, so the looper is idled before asking
		// for the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		return (WebDialog) ShadowDialog.getLatestDialog();
	}

	private static String qrText(Bitmap bmp) throws Exception {
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		// Pixels are read row by row into one ARGB array, turned into luminance and binarized, and
		// the reader throws if it finds no code.
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
				.getText();
	}

	@Test
	public void dialogsShowOneAtATimeAndAnswerWithTheirButtons() throws Exception {
		WatchedPage page = new WatchedPage("http://game.example/page.html");
		DialogPkg dialogs = new DialogPkg();
		// Asks for a 200 by 150 box; the body is wrapped into the HTML that the dialog's web view
		// loads.
		dialogs.loadHTMLDialogDataWithSizeAndRes("default", "<b>hello</b>", 200, 150, "cb");
		WebDialog dialog = latestDialog();
		assertTrue(dialog.isShowing());
		WebView inDialog = dialog.findViewById(R.id.dialog_webview);
		assertTrue(shadowOf(inDialog).getLastLoadDataWithBaseURL().data.contains("<body><b>hello</b></body>"));
		android.view.ViewGroup.LayoutParams box = dialog.findViewById(R.id.dialog_content).getLayoutParams();
		assertEquals(200, box.width);
		assertEquals(150, box.height);

		// a page calls from its own thread
		EngineCalls.call(() -> {
			dialogs.loadHTMLDialogDataAndRes("default", "<i>second</i>", "cb");
			return null;
		});
		// A second dialog while one is showing does not replace it; the page's callback gets -1
		// instead.
		assertSame(dialog, latestDialog());
		assertEquals("javascript:cb(-1)", shadowOf(page).getLastLoadedUrl());
		assertEquals(List.of(), page.offMainThread);

		dialog.findViewById(R.id.dialog_cancel).performClick();
		// Cancel answers 1 and OK answers 0, and each closes the dialog; once it is closed, the
		// next call opens a new one.
		assertEquals("javascript:cb(1)", shadowOf(page).getLastLoadedUrl());
		assertFalse(dialog.isShowing());

		dialogs.loadHTMLDialogDataAndRes("default", "<i>third</i>", "cb");
		WebDialog next = latestDialog();
		assertNotSame(dialog, next);
		next.findViewById(R.id.dialog_ok).performClick();
		assertEquals("javascript:cb(0)", shadowOf(page).getLastLoadedUrl());
		assertFalse(next.isShowing());

		// the engine shows another web view and closes it: a dialog without a callback still closes
		JNIInterface jni = ShadowGLThread.jniInterface;
		String other = EngineCalls.call(() -> jni.webViewCreate());
		EngineCalls.call(() -> {
			jni.webViewShow(other, "http://game.example/other.html");
			jni.webViewClose(other);
			return null;
		});
		// Closing the current web view leaves no current page, so this dialog has no one to answer
		// and still closes on OK.
		assertNull(PkgRegistry.getInstance().get("PK_CUR_WEBVIEW"));
		dialogs.loadHTMLDialogData("default", "<p>no callback</p>");
		WebDialog quiet = latestDialog();
		quiet.findViewById(R.id.dialog_ok).performClick();
		assertFalse(quiet.isShowing());

		try {
			dialogs.loadHTMLDialogData("nothing", "<p>x</p>");
			fail();
		} catch (RuntimeException e) {
			// An unknown dialog config name fails with this message rather than showing anything.
			assertEquals("dialog config is null!!", e.getMessage());
		}
	}

	@Test
	public void alertShowsOnceForEachVersion() throws Exception {
		QQSXPkg qqsx = qqsx();
		qqsx.alert("default", "activity/notice.html", null, 0, 0, "v1");
		WebDialog first = latestDialog();
		assertTrue(first.isShowing());
		WebView inDialog = first.findViewById(R.id.dialog_webview);
		// A relative path is loaded from the app's assets.
		assertEquals("file:///android_asset/activity/notice.html", shadowOf(inDialog).getLastLoadedUrl());
		first.dismiss();

		qqsx.alert("default", "activity/notice.html", null, 0, 0, "v1");
		// The same version is not shown again, even after dismissal; a new version shows a new
		// dialog.
		assertSame(first, latestDialog());

		qqsx.alert("default", "activity/notice.html", null, 0, 0, "v2");
		WebDialog second = latestDialog();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		second.dismiss();
	}

	@Test
	public void sendWebpageMsgAnswersFromWeChat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MMsgPkg mmsg = new MMsgPkg();
		String url = "http://game.example/share";
		// Without the receiving package installed, the call answers -1 and sends nothing.
		assertEquals(-1, mmsg.sendWebpageMsg("Title", "Text", url));
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.versionCode = 0x21020001;
		// Once the package info is installed, the message goes out as a broadcast addressed to
		// that package.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		assertEquals(0, mmsg.sendWebpageMsg("Title", "Text", url));
		Intent sent = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals(url, sent.getStringExtra("webpageUrl"));
		byte[] thumb = sent.getByteArrayExtra("thumbData");
		// The thumbnail starts with the JPEG start-of-image marker and decodes to 80 by 80.
		assertEquals((byte) 0xff, thumb[0]);
		assertEquals((byte) 0xd8, thumb[1]);
		Bitmap bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertEquals(80, bmp.getWidth());
		assertEquals(80, bmp.getHeight());
	}

	@Test
	public void qrCodesDecodeToTheirData() throws Exception {
		QRCodePkg qr = (QRCodePkg) localPkg("QRCode");
		String data = "http://game.example/invite?id=42";
		String path = qr.getQRCode(data);
		// The image is written to the qrcode folder under the app's directory, and the Base64 form
		// encodes the same file's bytes.
		assertEquals(new File(AppInfo.rootPath + AppInfo.appDirName, "qrcode"), new File(path).getParentFile());
		assertEquals(data, qrText(BitmapFactory.decodeFile(path)));
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		assertArrayEquals(bytes, Base64.decode(qr.getBase64QRCode(data), Base64.DEFAULT));
	}

	// Legacy graphics, which this test asks for on every machine, draws no pixels for this call; a device does.
	@Implements(Canvas.class)
	public static class DrawingCanvas extends ShadowLegacyCanvas {
		@Implementation
		protected void drawBitmap(Bitmap b, Rect src, Rect dst, Paint paint) {
			// targetBitmap is the shadow canvas's own field, the bitmap the canvas was made over.
			Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
			// This is nearest-neighbour scaling with integer division: with a 48-pixel-wide source
			// drawn 24 wide, target column dst.left + 10 reads source column src.left + 10 * 48 /
			// 24 = src.left + 20.
			for (int y = dst.top; y < dst.bottom; y++)
				for (int x = dst.left; x < dst.right; x++)
					target.setPixel(x, y, b.getPixel(src.left + (x - dst.left) * src.width() / dst.width(),
							src.top + (y - dst.top) * src.height() / dst.height()));
		}
	}

	/**
	 * Legacy graphics with the drawing shadow above is what puts the head image's pixels into the
	 * saved code.
	 */
	@Test
	@Config(shadows = DrawingCanvas.class)
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void qqsxQrCodeTakesTheHeadImageWhenItsFileExists() throws Exception {
		QQSXPkg qqsx = qqsx();
		String data = "http://game.example/card/7";
		Bitmap withIcon = BitmapFactory.decodeFile(qqsx.getQRCode("7", data));
		assertEquals(data, qrText(withIcon));

		// The head image path lies under external storage; the file is created here so the second
		// code can take it.
		File head = new File(qqsx.getHeadImgPath("7"));
		assertTrue(head.getPath().startsWith(Environment.getExternalStorageDirectory().getPath() + "/"));
		head.getParentFile().mkdirs();
		Bitmap blue = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		blue.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(head)) {
			blue.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap withHead = BitmapFactory.decodeFile(qqsx.getQRCode("7", data));
		assertEquals(data, qrText(withHead));
		int c = withHead.getWidth() / 2;
		// Once its file exists, the code's centre is the head image; without it the centre has a
		// fixed colour of its own, and both codes still decode to the data.
		assertEquals(Color.BLUE, withHead.getPixel(c, c));
		assertEquals(0xffe6781e, withIcon.getPixel(c, c));
	}

	@Test
	public void qqsxUuidIsFirstGetOnlyOnce() throws Exception {
		QQSXPkg qqsx = qqsx();
		JSONObject first = new JSONObject(qqsx.getUUID());
		JSONObject second = new JSONObject(qqsx.getUUID());
		assertTrue(first.getBoolean("isFirstGet"));
		// Only the first call reports a first get, and both calls give the same UUID.
		assertFalse(second.getBoolean("isFirstGet"));
		assertEquals(first.getString("uuid"), second.getString("uuid"));
	}

	@Test
	public void dynamicRegJsAddsThePackagesForItsUrl() throws Exception {
		// Registers four packages for pages under the url prefix; a package not listed, such as
		// QRCode, is absent, and another host gets none.
		qqsx().dynamicRegJS("[{\"url\":\"http://reg.example/sx/\",\"pkg\":[\"MircoMsg\",\"Dialog\",\"Util\",\"QQSX\"]}]");
		WebView page = show("http://reg.example/sx/index.html");
		assertTrue(shadowOf(page).getJavascriptInterface("MircoMsg") instanceof MMsgPkg);
		assertTrue(shadowOf(page).getJavascriptInterface("Dialog") instanceof DialogPkg);
		assertTrue(shadowOf(page).getJavascriptInterface("Util") instanceof UtilPkg);
		assertTrue(shadowOf(page).getJavascriptInterface("QQSX") instanceof QQSXPkg);
		assertNull(shadowOf(page).getJavascriptInterface("QRCode"));
		assertNull(shadowOf(show("http://other.example/sx/index.html")).getJavascriptInterface("Dialog"));
	}

	@Test
	public void showSceneWithParamOpensChatOrReachesTheEngine() throws Exception {
		QQSXPkg qqsx = qqsx();
		// A private chat scene starts the chat activity with the uin and name from the JSON,
		// passed as strings.
		qqsx.showSceneWithParam("EChartPrivateScene", "{\"uin\":\"42\",\"uinName\":\"Ann\"}");
		Intent chat = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("42", chat.getStringExtra("uin"));
		assertEquals("Ann", chat.getStringExtra("uinName"));

		qqsx.showSceneWithParam("EShopScene", "{\"tab\":\"2\"}");
		// Other scenes start no activity and reach the engine instead, logged with the JSON's
		// fields plus the scene id; waiting for frames lets the render thread log it.
		GameHost.waitForFrames(3);
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertTrue(ShadowGLThread.log().stream().anyMatch(e -> e.startsWith("scene EShopScene ")
				&& e.contains("tab=2") && e.contains("sceneId=EShopScene")));
	}
}
