/*
 * Stand-in for the game's native engine, which is not here and is not rebuilt: a Robolectric
 * shadow that answers GLThread's native methods. It keeps what it is handed and answers from it,
 * and logs the calls that reach the engine.
 */
package com.tencent.gles;

import com.tencent.app.AppInfo;
import com.tencent.jni.JNIInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GLThread.class)
public class ShadowGLThread {
	// one opaque colour for the engine's pixels
	public static final int PIXEL = 0xff2060a0;

	public static final List<String> log = new ArrayList<String>();
	public static volatile JNIInterface jniInterface;
	public static volatile int width;
	public static volatile int height;
	public static volatile int frames;

	static void log(String entry) {
		synchronized (log) {
			log.add(entry);
		}
	}

	public static List<String> log() {
		synchronized (log) {
			return new ArrayList<String>(log);
		}
	}

	@Resetter
	public static void reset() {
		synchronized (log) {
			log.clear();
		}
		jniInterface = null;
		width = 0;
		height = 0;
		frames = 0;
	}

	@Implementation
	protected static void ufoInit(JNIInterface jni) {
		jniInterface = jni;
		log("init");
	}

	@Implementation
	protected static void ufoOnSizeChanged(int w, int h) {
		width = w;
		height = h;
		log("size " + w + "x" + h);
	}

	// counts frames at about 60 a second
	@Implementation
	protected static int ufoRender() {
		frames++;
		try {
			Thread.sleep(16);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return 1;
	}

	@Implementation
	protected static int[] getGlPixels() {
		int[] pixels = new int[width * height];
		Arrays.fill(pixels, PIXEL);
		return pixels;
	}

	@Implementation
	protected static String getHouseSid() {
		return jniInterface.getMSID();
	}

	@Implementation
	protected static String ufoFileRootExt() {
		return "/" + AppInfo.appDirName;
	}

	@Implementation
	protected static void ufoOnTouchDown(int id, int x, int y) {
		log("touch down " + id + " " + x + "," + y);
	}

	@Implementation
	protected static void ufoOnTouchMove(int id, int x, int y) {
		log("touch move " + id + " " + x + "," + y);
	}

	@Implementation
	protected static void ufoOnTouchUp(int id, int x, int y) {
		log("touch up " + id + " " + x + "," + y);
	}

	@Implementation
	protected static void ufoOnKeysDown(int keyCode) {
		log("key down " + keyCode);
	}

	@Implementation
	protected static void ufoOnKeysUp(int keyCode) {
		log("key up " + keyCode);
	}

	@Implementation
	protected static void ufoGetFocus() {
		log("focus gained");
	}

	@Implementation
	protected static void ufoLostFocus() {
		log("focus lost");
	}

	@Implementation
	protected static void ufoPause() {
		log("pause");
	}

	@Implementation
	protected static void ufoResume() {
		log("resume");
	}

	@Implementation
	protected static void ufoContextCreated() {
		log("context created");
	}

	@Implementation
	protected static void ufoContextDestroy() {
		log("context destroyed");
	}

	@Implementation
	protected static void ufoFinish() {
		log("finish");
	}

	@Implementation
	protected static void showSceneWithParam(String url, Map params) {
		log("scene " + url + " " + params);
	}

	@Implementation
	protected static void setWebviewTitle(String url, String title) {
		log("title " + url + " " + title);
	}

	@Implementation
	protected static void notifyReloadProfile() {
		log("reload profile");
	}
}
