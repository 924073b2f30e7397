/*
 * The host's part of the start, which Android does on a device: run in Robolectric by README's
 * start command. It launches ActivityMain as the game hall does, hands the GL view its surface,
 * lets frames run, sends a touch and a key, pauses and resumes, ends the activity and prints what
 * reached the engine's stand-in.
 */
package com.tencent.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gles.GLSurfaceView;
import com.tencent.gles.ShadowGLThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameHost {

	// the launch intent of the game hall, with a signed-in account
	public static Intent hallIntent() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.putExtra("KEY_START_FROM_HALL", true);
		intent.putExtra("KEY_CURACCOUNT", 123456789L);
		intent.putExtra("KEY_CUR_PWD", new byte[] { 1, 2, 3, 4 });
		intent.putExtra("sid", "hall-sid");
		intent.putExtra("a2_a2key", new byte[] { 5, 6, 7 });
		intent.putExtra("KEY_REPORT_CHID", "chid-1");
		intent.putExtra("KEY_REPORT_STATCHANNEL", "channel-1");
		return intent;
	}

	// starts the activity and hands its GL view a surface of the display's size
	public static ActivityController<ActivityMain> launch(Intent intent) {
		ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
		GLSurfaceView view = glView(controller.get());
		Point size = new Point();
		controller.get().getWindowManager().getDefaultDisplay().getSize(size);
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
			callback.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, size.x, size.y);
		}
		controller.windowFocusChanged(true);
		waitForFrames(3);
		return controller;
	}

	public static GLSurfaceView glView(ActivityMain activity) {
		ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
		return (GLSurfaceView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
	}

	// lets the render loop run the given number of frames more, the main looper idling
	public static void waitForFrames(int count) {
		int target = ShadowGLThread.frames + count;
		long deadline = SystemClock.uptimeMillis() + 5000;
		while (ShadowGLThread.frames < target && SystemClock.uptimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	// gives the render loop time to see a pause: it renders no frames while paused
	public static void waitForPause() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void touch(View view, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void start() {
		ActivityController<ActivityMain> controller = launch(hallIntent());
		ActivityMain activity = controller.get();
		touch(glView(activity), MotionEvent.ACTION_DOWN, 40, 60);
		touch(glView(activity), MotionEvent.ACTION_UP, 40, 60);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		controller.pause();
		waitForPause();
		controller.resume();
		waitForFrames(3);
		controller.pause().stop().destroy();
		System.out.println("The engine's stand-in ran " + ShadowGLThread.frames + " frames and was handed:");
		for (String entry : ShadowGLThread.log()) {
			System.out.println("  " + entry);
		}
	}
}
