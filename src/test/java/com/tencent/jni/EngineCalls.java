package com.tencent.jni;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// Calls the bridge from another thread, as the engine does, while this thread idles the main looper,
// then runs what the call left to the main thread.
public class EngineCalls {
	/**
	 * A single engine thread runs calls one after another, in the order they were made.
	 */
	private static final ExecutorService engine = Executors.newSingleThreadExecutor();

	public static <T> T call(Callable<T> call) throws Exception {
		Future<T> result = engine.submit(call);
		while (!result.isDone()) {
			// The call may wait on work it posted to the main thread; idling here lets that work
			// run so the call can finish.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(2);
		}
		// Runs whatever the call posted after the last idle, before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		return result.get();
	}
}
