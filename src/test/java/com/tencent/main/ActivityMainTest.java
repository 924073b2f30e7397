/*
 * Starts the activity's GL thread under a shadow that logs what reaches the engine, then checks
 * rendering across pause and destroy. It also checks the order in which touches, keys, scene
 * messages, surface sizes and lifecycle events reach that log, and that queued events run on the
 * render thread. Assertions read the shadow's static log, frames, width and height, and
 * GameHost.waitForFrames lets the thread render before each check.
 */
package com.tencent.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.gles.GLThread;
import com.tencent.gles.ShadowGLThread;
import com.tencent.jni.SNSBusiness;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
	private ActivityController<ActivityMain> controller;
	private GLThread thread;

	@Before
	public void launch() {
		// The reset comes before launch, so the static state the assertions read starts with this
		// test's engine.
		ShadowGLThread.reset();
		controller = GameHost.launch(GameHost.hallIntent());
		thread = GameHost.glView(controller.get()).getGLThread();
	}

	@After
	public void end() {
		// startRendersUntilTheActivityEnds destroys the activity itself and checks that the thread
		// has ended, so teardown is skipped then.
		if (thread.isAlive()) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void startRendersUntilTheActivityEnds() throws Exception {
		assertTrue(thread.hasEngineInited());
		assertSame(thread.getJNIInterface(), ShadowGLThread.jniInterface);
		assertTrue(ShadowGLThread.log().contains("size 320x470"));
		// With the handle kept on pause, the thread keeps rendering while paused: at least three
		// more frames pass after pause.
		thread.getJNIInterface().ufoSetKeepHandleOnPause(true);
		controller.pause();
		int frames = ShadowGLThread.frames;
		GameHost.waitForFrames(3);
		assertTrue(ShadowGLThread.frames >= frames + 3);
		controller.resume();
		controller.pause().stop().destroy();
		assertFalse(thread.isAlive());
		List<String> log = ShadowGLThread.log();
		// Destroying the activity ends the thread, and "finish" is the last entry in the log.
		assertEquals("finish", log.get(log.size() - 1));
	}

	@Test
	public void touchesAndKeysReachTheEngine() {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			props[i].id = i + 4;
			coords[i].x = 10 * (i + 1);
			coords[i].y = 20 * (i + 1);
		}
		// Puts pointer index 1 into the action's index bits, so the pointer-down and pointer-up
		// events refer to the second pointer, id 5 at 20,40.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP };
		int[] counts = { 1, 2, 2, 2, 1 };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(0, 0, actions[i], counts[i], props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			GameHost.glView(controller.get()).dispatchTouchEvent(event);
		}
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		List<String> log = ShadowGLThread.log();
		// The log also holds entries from startup, so the slice starts at the first touch; a move
		// reports every pointer, while pointer up reports only index 1.
		int first = log.indexOf("touch down 4 10,20");
		assertEquals(List.of("touch down 4 10,20", "touch down 5 20,40", "touch move 4 10,20", "touch move 5 20,40",
				"touch up 5 20,40", "touch up 4 10,20", "key down 82", "key up 82"), log.subList(first, first + 8));
	}

	@Test
	public void javaMessagesAndQueuedEventsReachTheRenderThread() {
		Map params = new HashMap();
		params.put("uin", "42");
		SNSBusiness.showSceneWithParam("EFriendScene", params);
		GameHost.waitForFrames(2);
		SNSBusiness.setWebviewTitle("ENoticeDetailScene", "News");
		GameHost.waitForFrames(2);
		List<String> log = ShadowGLThread.log();
		assertTrue(log.contains("scene EFriendScene " + params));
		// The map passed in is changed to carry the scene id, and the logged text equals its
		// string with that entry, so the change happens before the engine logs it.
		assertEquals("EFriendScene", params.get("sceneId"));
		assertTrue(log.contains("title ENoticeDetailScene News"));
		assertEquals("hall-sid", SNSBusiness.getHouseSid());

		List<Thread> ran = new CopyOnWriteArrayList<Thread>();
		// The list is written on the render thread and read here, hence the copy-on-write list;
		// exactly one entry, the GL thread itself, shows that the event ran once on that thread.
		thread.queueEvent(() -> ran.add(Thread.currentThread()));
		GameHost.waitForFrames(2);
		assertEquals(List.of(thread), ran);
	}

	@Test
	public void surfaceSizeFollowsTheRequestedOrientation() {
		// 0 requests landscape, so 480 by 800 reaches the engine as 800 wide and 480 high; 1
		// requests portrait, and the smaller side becomes the width.
		controller.get().setRequestedOrientation(0);
		thread.surfaceChanged(480, 800);
		GameHost.waitForFrames(2);
		assertEquals(800, ShadowGLThread.width);
		assertEquals(480, ShadowGLThread.height);
		controller.get().setRequestedOrientation(1);
		thread.surfaceChanged(800, 480);
		GameHost.waitForFrames(2);
		assertEquals(480, ShadowGLThread.width);
		assertEquals(800, ShadowGLThread.height);
	}

	@Test
	public void pauseResumeAndFocusKeepTheirOrder() {
		controller.pause();
		GameHost.waitForPause();
		int frames = ShadowGLThread.frames;
		// A second wait with the frame count unchanged shows that nothing renders while paused
		// when the handle is not kept.
		GameHost.waitForPause();
		assertEquals(frames, ShadowGLThread.frames);
		controller.resume();
		GameHost.waitForFrames(2);
		List<String> log = ShadowGLThread.log();
		int pause = log.lastIndexOf("pause");
		// Resume reports the surface size again, right after the pause and resume entries.
		assertEquals(List.of("pause", "resume", "size 320x470"), log.subList(pause, pause + 3));

		thread.onWindowFocusChanged(false);
		thread.onWindowFocusChanged(true);
		GameHost.waitForFrames(2);
		log = ShadowGLThread.log();
		assertTrue(log.lastIndexOf("focus lost") < log.lastIndexOf("focus gained"));
		// The focus events come after the last pause and keep the order in which they were sent.
		assertTrue(log.lastIndexOf("focus lost") > pause);
	}
}
